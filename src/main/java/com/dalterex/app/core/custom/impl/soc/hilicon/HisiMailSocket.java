/*
 * Runs one daemon reader thread per connected device and links it to EventBus so that a disconnect
 * event stops it. start() registers before the thread runs. close() is the single shutdown path,
 * used by the thread's finally block, by the event and by outside callers. The volatile closed
 * flag and socket reference let close() on another thread stop a blocking connect or read by
 * closing the socket.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import app.base.util.Logger;
import app.detect.NetworkConstants;
import app.kit.sdk.main.api.spi.ApiHandler;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The HiSilicon camera's mail socket: a TCP connection to the camera's mail port
 * (device.mailSocketPort) on which the camera pushes one message a line. Each line is decoded to
 * a HisiMailMsg and handed to the handler's onEvent. It ends when the camera closes it, on close(),
 * or when the device is disconnected (event 263426).
 */
public class HisiMailSocket {

    public static final String TAG = "HisiMailSocket";

    public final Device device;
    public final ApiHandler handler;
    /**
     * Set by the reader thread before it connects, so close() from another thread can close it and
     * break a blocked connect or readLine.
     */
    public volatile Socket socket;
    /**
     * Once true it stays true; the reader checks it before connecting and before each line.
     */
    public volatile boolean closed;

    public HisiMailSocket(Device device, ApiHandler handler) {
        this.device = device;
        this.handler = handler;
    }

    public void start() {
        EventBus.getDefault().register(this);
        Thread thread = new Thread(this::run, "hisi-mail");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Socket s = new Socket();
        // Published before the closed check. If close() ran earlier, the reader returns here; if
        // close() runs later, it finds this socket and closes it.
        socket = s;
        try {
            if (closed) {
                return;
            }
            // Uses the host only, since the address may carry an HTTP port; the connect is bounded
            // by the mail connect timeout.
            s.connect(new InetSocketAddress(hostOf(device.ipAddrStr), device.mailSocketPort),
                    NetworkConstants.MAIL_SOCKET_CONN_TIME_OUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // A null line means the camera closed the stream. Closing the socket from close() ends
            // a blocked readLine with an IOException.
            while (!closed && (line = in.readLine()) != null) {
                onLine(line);
            }
        } catch (IOException e) {
            Logger.d(TAG, "mail socket ended: " + e.getMessage());
        } finally {
            // Every exit, including a failed connect, unregisters from EventBus and closes the
            // socket.
            close();
        }
    }

    /** One pushed line; a line of no known message is skipped. */
    public void onLine(String line) {
        HisiMailMsg msg = HisiMailMsg.decode(line);
        if (msg != null) {
            // onEvent runs on this reader thread, not on the main thread.
            handler.onEvent(device, msg, HisiMailMsg.dataOf(line));
        }
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg msg) {
        // The comparison is by reference, so only the event for this very Device object closes
        // this socket.
        if (msg.msgId == 263426 && msg.param == device) {
            close();
        }
    }

    /**
     * Synchronized and repeatable: it may be called from the reader's finally block, the EventBus
     * callback and the router. Later calls find nothing left to do beyond closing an already
     * closed socket.
     */
    public synchronized void close() {
        closed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The host of "host" or "host:port". */
    public static String hostOf(String address) {
        int colon = address.indexOf(':');
        // "cam:80" gives "cam"; an address with no colon is returned as is.
        return colon < 0 ? address : address.substring(0, colon);
    }
}
