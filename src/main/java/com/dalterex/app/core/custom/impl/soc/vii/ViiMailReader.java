/*
 * Holds one socket per reader, created with the object and closed when the reader ends, so a
 * reader is not reused after close. start() registers on EventBus and starts a daemon thread.
 * read() connects and loops over lines. close() is shared by the thread's finally block, the
 * disconnect event and ViiApiSender.
 */
package com.dalterex.app.core.custom.impl.soc.vii;

import app.base.util.Logger;
import app.sdk.core.main.api.handler.ApiHandler;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.detect.NetworkConstants;

/**
 * Reads the messages a JSON "app" camera pushes on its mail socket (TCP, the port it announced),
 * one JSON object a line, and hands each known one (ViiMailMsg) to every handler. It stops when
 * the camera closes the socket or the device is disconnected (263426).
 */
public class ViiMailReader {

    private static final String TAG = "ViiMailReader";

    public final Device device;
    public final ApiHandler[] handlers;
    /**
     * Created once, so a closed reader cannot connect again; a new reader is made for each logon.
     */
    public final Socket socket = new Socket();

    public ViiMailReader(Device device, ApiHandler... handlers) {
        this.device = device;
        this.handlers = handlers;
    }

    public void start(final int port) {
        EventBus.getDefault().register(this);
        Thread thread = new Thread(() -> read(port), "vii-mail");
        thread.setDaemon(true);
        thread.start();
    }

    private void read(int port) {
        String host = device.ipAddrStr;
        // the address may carry the HTTP port ("host:port")
        if (host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        try {
            socket.connect(new InetSocketAddress(host, port), NetworkConstants.MAIL_SOCKET_CONN_TIME_OUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Ends when the camera closes the stream, or when close() shuts the socket from
            // another thread, which surfaces as an IOException.
            while ((line = in.readLine()) != null) {
                onLine(line);
            }
        } catch (IOException e) {
            Logger.d(TAG, "mail socket ends: " + e.getMessage());
        } finally {
            close();
        }
    }

    public void onLine(String line) {
        JSONObject json = ViiApiSender.parse(line);
        // Lines that are not JSON objects are dropped silently.
        if (json == null) {
            return;
        }
        // optString gives an empty string when msgid is missing, and that matches no constant.
        ViiMailMsg type = ViiMailMsg.of(json.optString("msgid"));
        if (type == null) {
            return;
        }
        // Every dispatcher sees every known message, in the order given to the constructor, on
        // this reader thread.
        for (ApiHandler handler : handlers) {
            handler.onMailMsg(device, type, json);
        }
    }

    /**
     * May run more than once: unregistering is guarded, and closing an already closed socket does
     * nothing.
     */
    public void close() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg msg) {
        // The Device is matched by reference, so only this reader's own device stops it.
        if (msg.msgId == 263426 && msg.param == device) {
            close();
        }
    }
}
