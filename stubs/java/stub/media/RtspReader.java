// Part of the stand-ins for the native stream decoders (not the real libraries): the RTSP client
// they share. Plays an rtsp:// URL over TCP (interleaved RTP, as the camera stand-in serves it)
// and returns H.264 access units in Annex B form. RTP payloads of one NAL unit and FU-A fragments
// are put together; an access unit ends at the RTP marker bit.
package stub.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class RtspReader {
    public final String url;
    /** Picture size, from the SDP's framesize or from an SPS; 0 until known. */
    public volatile int width;
    public volatile int height;
    /** Whether the last access unit read holds an IDR picture. */
    public boolean keyFrame;

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int cseq;
    private String session;
    private volatile boolean closed;

    public RtspReader(String url) {
        this.url = url;
    }

    /** Connects and runs OPTIONS, DESCRIBE, SETUP and PLAY; throws IOException on any refusal. */
    public void open(int timeoutMs) throws IOException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            throw new IOException("bad url: " + url);
        }
        if (!"rtsp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            throw new IOException("not an rtsp url: " + url);
        }
        int port = uri.getPort() > 0 ? uri.getPort() : 554;
        socket = new Socket();
        socket.connect(new InetSocketAddress(uri.getHost(), port), timeoutMs);
        socket.setSoTimeout(timeoutMs);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        request("OPTIONS", url, null);
        String sdp = request("DESCRIBE", url, "Accept: application/sdp\r\n");
        String control = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=framesize:")) {
                String[] wh = line.substring(line.indexOf(' ') + 1).trim().split("-");
                width = Integer.parseInt(wh[0].trim());
                height = Integer.parseInt(wh[1].trim());
            } else if (line.startsWith("a=control:") && control == null) {
                control = line.substring("a=control:".length()).trim();
            }
        }
        String track = control == null || control.equals("*") ? url
                : control.startsWith("rtsp:") ? control
                : (url.endsWith("/") ? url : url + "/") + control;
        request("SETUP", track, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
        request("PLAY", url, "Range: npt=0.000-\r\n");
    }

    /** Sends a request and returns the body of a 200 answer. */
    private String request(String method, String uri, String headers) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(uri).append(" RTSP/1.0\r\n");
        sb.append("CSeq: ").append(++cseq).append("\r\n");
        sb.append("User-Agent: stand-in\r\n");
        if (session != null) sb.append("Session: ").append(session).append("\r\n");
        if (headers != null) sb.append(headers);
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
        while (true) {
            int first = in.read();
            if (first < 0) throw new EOFException("rtsp connection closed");
            if (first == '$') {
                skipInterleaved();
                continue;
            }
            String head = readLines((char) first);
            String[] lines = head.split("\r\n");
            String[] status = lines[0].split(" ");
            int code = status.length > 1 ? Integer.parseInt(status[1]) : 0;
            int length = 0;
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
                if (name.equalsIgnoreCase("Session")) session = value.split(";")[0];
            }
            byte[] body = new byte[length];
            readFully(body);
            if (code != 200) throw new IOException(method + " " + uri + ": " + lines[0]);
            return new String(body, StandardCharsets.US_ASCII);
        }
    }

    private String readLines(char first) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        while (!(sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n"))) {
            int b = in.read();
            if (b < 0) throw new EOFException("rtsp connection closed");
            sb.append((char) b);
        }
        return sb.toString();
    }

    private void skipInterleaved() throws IOException {
        in.read();
        int len = (in.read() << 8) | in.read();
        readFully(new byte[len]);
    }

    private void readFully(byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            int n = in.read(b, off, b.length - off);
            if (n < 0) throw new EOFException("rtsp connection closed");
            off += n;
        }
    }

    /** The next access unit (Annex B); blocks; throws at the end of the stream or on close(). */
    public byte[] readAccessUnit() throws IOException {
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        ByteArrayOutputStream fu = null;
        keyFrame = false;
        while (true) {
            int first = in.read();
            if (first < 0) throw new EOFException("stream ended");
            if (first != '$') {
                // a late RTSP answer (e.g. to a keep-alive): read and drop
                String head = readLines((char) first);
                int length = 0;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                readFully(new byte[length]);
                continue;
            }
            int channel = in.read();
            int len = (in.read() << 8) | in.read();
            if (len < 0) throw new EOFException("stream ended");
            byte[] p = new byte[len];
            readFully(p);
            if (channel != 0 || len < 13) continue;
            int cc = p[0] & 0x0f;
            int off = 12 + 4 * cc;
            if ((p[0] & 0x10) != 0 && len >= off + 4) {
                off += 4 + (((p[off + 2] & 0xff) << 8) | (p[off + 3] & 0xff)) * 4;
            }
            boolean marker = (p[1] & 0x80) != 0;
            int type = p[off] & 0x1f;
            if (type == 28 && len > off + 1) {
                // FU-A
                int fuHeader = p[off + 1] & 0xff;
                if ((fuHeader & 0x80) != 0) {
                    fu = new ByteArrayOutputStream();
                    fu.write((p[off] & 0xe0) | (fuHeader & 0x1f));
                }
                if (fu != null) fu.write(p, off + 2, len - off - 2);
                if ((fuHeader & 0x40) != 0 && fu != null) {
                    addNal(au, fu.toByteArray());
                    fu = null;
                }
            } else if (type >= 1 && type <= 23) {
                byte[] nal = new byte[len - off];
                System.arraycopy(p, off, nal, 0, nal.length);
                addNal(au, nal);
            }
            if (marker && au.size() > 0) return au.toByteArray();
        }
    }

    private void addNal(ByteArrayOutputStream au, byte[] nal) {
        int type = nal[0] & 0x1f;
        if (type == 5) keyFrame = true;
        if (type == 7) {
            int[] wh = H264.spsSize(nal);
            if (wh != null) {
                width = wh[0];
                height = wh[1];
            }
        }
        au.write(0);
        au.write(0);
        au.write(0);
        au.write(1);
        au.write(nal, 0, nal.length);
    }

    /** Sends TEARDOWN (best effort) and closes the connection; a blocked read then throws. */
    public void close() {
        if (closed) return;
        closed = true;
        try {
            if (out != null) {
                String req = "TEARDOWN " + url + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n"
                        + (session != null ? "Session: " + session + "\r\n" : "") + "\r\n";
                out.write(req.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
