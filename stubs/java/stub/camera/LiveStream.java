// Stand-in for the dash camera (a device), not the real firmware: its live stream. Just enough
// RTSP over TCP for the app's stream readers: OPTIONS, DESCRIBE (an SDP with the frame size),
// SETUP (interleaved RTP over the RTSP connection only), PLAY and TEARDOWN. After PLAY it sends
// H.264 access units as RTP (one NAL unit per packet, marker bit on an access unit's last one):
// SPS and PPS before each IDR frame, one IDR frame a second, P frames between. The frames are not
// real pictures: each VCL NAL unit carries the picture's colour (R, G, B) after its header, then
// the frame number, which the decoder stand-ins turn into plain frames of that colour. A
// connection that is no RTSP goes on to the camera's web server (webPort), so that one port
// answers both, as the app's RTSP address is its HTTP address.
package stub.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveStream {

    /** Paths served (a request path must start with one of them); anything else is 404. */
    public final List<String> paths = new CopyOnWriteArrayList<String>(new String[] {
            "/liveRTSP/", "/H264", "/264_pcm_rt/", "/livesubstream", "/xxxx.mov"});
    public volatile int width = 320;
    public volatile int height = 180;
    public volatile int fps = 25;
    /** The pictures' colour, 0xRRGGBB. */
    public volatile int color = 0x3366CC;
    /** PLAY requests answered so far. */
    public final AtomicInteger plays = new AtomicInteger();
    /** Clients that are being sent frames now. */
    public final AtomicInteger streaming = new AtomicInteger();

    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private ExecutorService executor;
    /** The port of the web server that takes the connections that are no RTSP, 0 for none. */
    private int webPort;

    public void start(InetAddress address, int port, int webPort, ExecutorService executor) throws IOException {
        this.executor = executor;
        this.webPort = webPort;
        server = new ServerSocket(port, 8, address);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        clients.add(s);
                        LiveStream.this.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the listening socket and every client connection (their streams end). */
    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) close(s);
        clients.clear();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- one RTSP connection ----

    private class Connection {
        final Socket socket;
        final OutputStream out;
        final String session = Long.toHexString(System.nanoTime() & 0xffffffffL).toUpperCase();
        volatile boolean setUp;
        volatile Thread sender;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void write(byte[] b) throws IOException {
            out.write(b);
            out.flush();
        }

        void reply(int code, String reason, String cseq, String headers, String body)
                throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append("RTSP/1.0 ").append(code).append(' ').append(reason).append("\r\n");
            sb.append("CSeq: ").append(cseq == null ? "0" : cseq).append("\r\n");
            if (headers != null) sb.append(headers);
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.US_ASCII);
            if (b.length > 0) sb.append("Content-Length: ").append(b.length).append("\r\n");
            sb.append("\r\n");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            bo.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
            bo.write(b);
            write(bo.toByteArray());
        }
    }

    private void serve(Socket s) {
        Connection c = null;
        try {
            c = new Connection(s);
            InputStream in = s.getInputStream();
            while (true) {
                int first = in.read();
                if (first < 0) break;
                if (first == '$') {
                    // interleaved data from the client (RTCP): skipped
                    in.read();
                    int len = (in.read() << 8) | in.read();
                    for (int i = 0; i < len; i++) in.read();
                    continue;
                }
                String head = readHead(in, (char) first);
                if (head == null) break;
                if (webPort > 0 && !head.split("\r\n", 2)[0].endsWith("RTSP/1.0")) {
                    forward(s, head);
                    break;
                }
                if (!answer(c, head)) break;
            }
        } catch (IOException e) {
            // client gone
        } finally {
            if (c != null && c.sender != null) c.sender.interrupt();
            clients.remove(s);
            close(s);
        }
    }

    /** Hands an HTTP connection (its head read) to the web server and copies both ways until one ends. */
    private void forward(final Socket s, String head) throws IOException {
        final Socket web = new Socket(server.getInetAddress(), webPort);
        clients.add(web);
        try {
            web.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        copy(web.getInputStream(), s.getOutputStream());
                    } catch (IOException e) {
                        // either side gone
                    } finally {
                        close(s);
                    }
                }
            });
            copy(s.getInputStream(), web.getOutputStream());
        } finally {
            clients.remove(web);
            close(web);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    /** Reads request lines up to the blank line; null at end of input. */
    private static String readHead(InputStream in, char first) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        while (true) {
            int b = in.read();
            if (b < 0) return null;
            sb.append((char) b);
            int n = sb.length();
            if (n >= 4 && sb.charAt(n - 1) == '\n' && sb.charAt(n - 2) == '\r'
                    && sb.charAt(n - 3) == '\n' && sb.charAt(n - 4) == '\r') {
                return sb.toString();
            }
        }
    }

    /** Answers one request; false closes the connection. */
    private boolean answer(final Connection c, String head) throws IOException {
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        String method = first[0];
        String uri = first.length > 1 ? first[1] : "";
        String cseq = header(lines, "CSeq");
        String path;
        try {
            path = new URI(uri).getPath();
        } catch (Exception e) {
            path = null;
        }
        if ("OPTIONS".equals(method)) {
            c.reply(200, "OK", cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n", null);
            return true;
        }
        if (path == null || !served(path)) {
            c.reply(404, "Not Found", cseq, null, null);
            return true;
        }
        if ("DESCRIBE".equals(method)) {
            String base = uri.endsWith("/") ? uri : uri + "/";
            String sdp = "v=0\r\n"
                    + "o=- 0 0 IN IP4 " + CameraStandIn.HOST + "\r\n"
                    + "s=live\r\n"
                    + "c=IN IP4 0.0.0.0\r\n"
                    + "t=0 0\r\n"
                    + "m=video 0 RTP/AVP 96\r\n"
                    + "a=rtpmap:96 H264/90000\r\n"
                    + "a=framesize:96 " + width + "-" + height + "\r\n"
                    + "a=framerate:" + fps + "\r\n"
                    + "a=control:track1\r\n";
            c.reply(200, "OK", cseq, "Content-Base: " + base + "\r\nContent-Type: application/sdp\r\n",
                    sdp);
        } else if ("SETUP".equals(method)) {
            String transport = header(lines, "Transport");
            if (transport == null || !transport.toUpperCase(Locale.ROOT).contains("RTP/AVP/TCP")) {
                c.reply(461, "Unsupported Transport", cseq, null, null);
                return true;
            }
            c.setUp = true;
            c.reply(200, "OK", cseq, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"
                    + "Session: " + c.session + ";timeout=60\r\n", null);
        } else if ("PLAY".equals(method)) {
            if (!c.setUp) {
                c.reply(455, "Method Not Valid in This State", cseq, null, null);
                return true;
            }
            c.reply(200, "OK", cseq, "Session: " + c.session + "\r\nRange: npt=0.000-\r\n", null);
            plays.incrementAndGet();
            if (c.sender == null) {
                c.sender = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        send(c);
                    }
                }, "camera-stand-in-rtp");
                c.sender.setDaemon(true);
                c.sender.start();
            }
        } else if ("TEARDOWN".equals(method)) {
            if (c.sender != null) c.sender.interrupt();
            c.reply(200, "OK", cseq, "Session: " + c.session + "\r\n", null);
            return false;
        } else {
            c.reply(405, "Method Not Allowed", cseq, null, null);
        }
        return true;
    }

    private boolean served(String path) {
        for (String p : paths) {
            if (path.startsWith(p)) return true;
        }
        return false;
    }

    private static String header(String[] lines, String name) {
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
                return lines[i].substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---- the stream ----

    private void send(Connection c) {
        streaming.incrementAndGet();
        int seq = 0;
        int ssrc = 0x5354414e;
        long start = System.currentTimeMillis();
        try {
            for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
                int rate = Math.max(1, fps);
                long due = start + n * 1000L / rate;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
                long ts = n * 90000L / rate;
                boolean idr = n % rate == 0;
                if (idr) {
                    c.write(rtp(seq++, ts, ssrc, false, sps(width, height)));
                    c.write(rtp(seq++, ts, ssrc, false, new byte[] {0x68, (byte) 0xce, 0x38, (byte) 0x80}));
                }
                c.write(rtp(seq++, ts, ssrc, true, picture(idr, n, color)));
            }
        } catch (InterruptedException e) {
            // TEARDOWN or the connection ended
        } catch (IOException e) {
            // client gone
        } finally {
            streaming.decrementAndGet();
        }
    }

    /** A VCL NAL unit: header (5 IDR / 1 non-IDR), R, G, B, the frame number, then filler. */
    static byte[] picture(boolean idr, int n, int color) {
        byte[] b = new byte[64];
        b[0] = (byte) (idr ? 0x65 : 0x41);
        b[1] = (byte) (color >> 16);
        b[2] = (byte) (color >> 8);
        b[3] = (byte) color;
        b[4] = (byte) (n >> 24);
        b[5] = (byte) (n >> 16);
        b[6] = (byte) (n >> 8);
        b[7] = (byte) n;
        for (int i = 8; i < b.length; i++) b[i] = (byte) 0x5a;
        return b;
    }

    /** One interleaved RTP packet (channel 0) carrying one NAL unit. */
    static byte[] rtp(int seq, long ts, int ssrc, boolean marker, byte[] nal) {
        int len = 12 + nal.length;
        byte[] p = new byte[4 + len];
        p[0] = '$';
        p[1] = 0;
        p[2] = (byte) (len >> 8);
        p[3] = (byte) len;
        p[4] = (byte) 0x80;
        p[5] = (byte) ((marker ? 0x80 : 0) | 96);
        p[6] = (byte) (seq >> 8);
        p[7] = (byte) seq;
        p[8] = (byte) (ts >> 24);
        p[9] = (byte) (ts >> 16);
        p[10] = (byte) (ts >> 8);
        p[11] = (byte) ts;
        p[12] = (byte) (ssrc >> 24);
        p[13] = (byte) (ssrc >> 16);
        p[14] = (byte) (ssrc >> 8);
        p[15] = (byte) ssrc;
        System.arraycopy(nal, 0, p, 16, nal.length);
        return p;
    }

    /** A baseline-profile SPS for a width x height picture (cropped from whole macroblocks). */
    public static byte[] sps(int width, int height) {
        Bits w = new Bits();
        w.u(8, 66);   // profile_idc: baseline
        w.u(8, 0xc0); // constraint flags
        w.u(8, 30);   // level_idc
        w.ue(0);      // seq_parameter_set_id
        w.ue(0);      // log2_max_frame_num_minus4
        w.ue(2);      // pic_order_cnt_type
        w.ue(1);      // max_num_ref_frames
        w.u(1, 0);    // gaps_in_frame_num_value_allowed_flag
        int mbw = (width + 15) / 16;
        int mbh = (height + 15) / 16;
        w.ue(mbw - 1);
        w.ue(mbh - 1);
        w.u(1, 1);    // frame_mbs_only_flag
        w.u(1, 1);    // direct_8x8_inference_flag
        int cropRight = (mbw * 16 - width) / 2;
        int cropBottom = (mbh * 16 - height) / 2;
        if (cropRight != 0 || cropBottom != 0) {
            w.u(1, 1);
            w.ue(0);
            w.ue(cropRight);
            w.ue(0);
            w.ue(cropBottom);
        } else {
            w.u(1, 0);
        }
        w.u(1, 0);    // vui_parameters_present_flag
        w.u(1, 1);    // rbsp_stop_one_bit
        byte[] rbsp = w.bytes();
        // NAL header, then the payload with emulation prevention bytes
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x67);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur;
        private int n;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            u(len, v);
        }

        byte[] bytes() {
            if (n > 0) u(8 - n, 0);
            return out.toByteArray();
        }
    }
}
