/*
 * start binds the port and runs a daemon reader thread. pause and resume toggle whether received
 * datagrams reach the listener, and close ends the thread by closing the socket, which makes the
 * blocked receive throw.
 */
package app.net.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Listens on a UDP port for the messages a camera sends, and hands each to a listener unless paused.
 */
public class UdpSocketHandler {

    public interface Listener {
        void onReceive(byte[] data);
    }

    public DatagramSocket socket;
    public volatile boolean paused;

    public void start(int port, Listener listener) {
        try {
            // If the port cannot be bound, start returns silently and no reader thread runs.
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            return;
        }
        final DatagramSocket s = socket;
        Thread t = new Thread(() -> {
            // One 2048-byte buffer is reused, so each payload is copied before it is handed on; a
            // longer datagram is cut to the buffer size.
            byte[] buf = new byte[2048];
            while (!s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (Exception e) {
                    break;
                }
                // While paused, datagrams are still read and then dropped, not queued for later.
                if (!paused) {
                    listener.onReceive(Arrays.copyOf(packet.getData(), packet.getLength()));
                }
            }
        }, "udp-" + port);
        t.setDaemon(true);
        t.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
