// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control, a vendor SDK that is not served), not the
// vendor's code: plain Java with only the members the app calls. The command connection to the
// camera: a TCP socket on its command port carrying one CmdInfo line each way. The camera answers a
// request with a message of the same topic; the messages it sends on its own go to the listener.
package com.jieli.lib.dv.control;

import com.jieli.lib.dv.control.json.bean.CmdInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceClient {

    public interface OnNotifyListener {
        void onNotify(CmdInfo info);
    }

    /** Put in the reply queue when the connection ends, so a waiting request returns at once. */
    private static final CmdInfo CLOSED = new CmdInfo("", "", null);

    private Socket socket;
    private volatile OnNotifyListener listener;
    private volatile String pendingTopic;
    private final BlockingQueue<CmdInfo> replies = new LinkedBlockingQueue<CmdInfo>();

    public void setOnNotifyListener(OnNotifyListener listener) {
        this.listener = listener;
    }

    /** Connects to the camera's command port; false when it does not answer. */
    public boolean create(String host, int port, int timeoutMs) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeoutMs);
        } catch (IOException e) {
            close(s);
            return false;
        }
        socket = s;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "jieli-client");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Sends the request and waits for the camera's message of the same topic; null when it does
     * not come within timeoutMs or the connection is gone.
     */
    public synchronized CmdInfo request(CmdInfo request, int timeoutMs) {
        if (!isConnected()) {
            return null;
        }
        replies.clear();
        pendingTopic = request.getTopic();
        try {
            OutputStream out = socket.getOutputStream();
            out.write((request.toLine() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            CmdInfo reply = replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
            return reply == CLOSED ? null : reply;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            pendingTopic = null;
        }
    }

    public void close() {
        close(socket);
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                CmdInfo info = CmdInfo.parse(line);
                if (info == null) {
                    continue;
                }
                if (info.getTopic().equals(pendingTopic)) {
                    pendingTopic = null;
                    replies.offer(info);
                } else if (listener != null) {
                    listener.onNotify(info);
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            close(s);
            replies.offer(CLOSED);
        }
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
