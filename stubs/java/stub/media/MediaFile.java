// Part of the stand-ins for the native media players (not the real libraries): what they read
// from a media file instead of decoding it. Opens a local path, file:// or http:// url (HTTP with
// Range requests, so a camera or proxy serves it as it would serve a real player) and finds the
// length, duration and picture size of an MP4/MOV file from its boxes.
package stub.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaFile {
    public final String url;
    public long length = -1;
    public long durationMs;
    public int width;
    public int height;
    /** Range requests sent so far (HTTP only). */
    public int requests;

    public MediaFile(String url) {
        this.url = url;
    }

    public boolean isHttp() {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private String path() {
        return url.startsWith("file://") ? url.substring(7) : url;
    }

    /** Reads the length and the MP4 boxes; throws when the source cannot be read or is no MP4. */
    public void readInfo() throws IOException {
        long offset = 0;
        boolean moov = false;
        while (true) {
            byte[] h = read(offset, 16);
            if (h.length < 8) break;
            long size = u32(h, 0);
            String type = new String(h, 4, 4, "ISO-8859-1");
            int headerSize = 8;
            if (size == 1 && h.length >= 16) {
                size = (u32(h, 8) << 32) | u32(h, 12);
                headerSize = 16;
            } else if (size == 0) {
                size = length - offset;
            }
            if (offset == 0 && !type.equals("ftyp") && !type.equals("moov") && !type.equals("mdat")
                    && !type.equals("free") && !type.equals("wide")) {
                throw new IOException("not an MP4 file: " + url);
            }
            if (size < headerSize) throw new IOException("bad MP4 box at " + offset);
            if (type.equals("moov")) {
                byte[] box = read(offset, (int) size);
                parse(box, headerSize, box.length);
                moov = true;
                break;
            }
            offset += size;
            if (length >= 0 && offset >= length) break;
        }
        if (!moov) throw new IOException("no moov box: " + url);
    }

    /** Reads duration and size from a whole file held in memory; false when it is no MP4. */
    public boolean readInfo(byte[] data) {
        length = data.length;
        int p = 0;
        while (p + 8 <= data.length) {
            long size = u32(data, p);
            String type = new String(data, p + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (size < 8 || p + size > data.length) return false;
            if (type.equals("moov")) {
                parse(data, p + 8, (int) (p + size));
                return true;
            }
            p += (int) size;
        }
        return false;
    }

    private void parse(byte[] b, int from, int to) {
        int p = from;
        while (p + 8 <= to) {
            int size = (int) u32(b, p);
            String type = new String(b, p + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (size < 8 || p + size > to) break;
            int body = p + 8;
            if (type.equals("trak") || type.equals("mdia")) {
                parse(b, body, p + size);
            } else if (type.equals("mvhd")) {
                int version = b[body] & 0xff;
                long timescale = version == 1 ? u32(b, body + 20) : u32(b, body + 12);
                long duration = version == 1 ? (u32(b, body + 24) << 32) | u32(b, body + 28)
                        : u32(b, body + 16);
                if (timescale > 0) durationMs = duration * 1000 / timescale;
            } else if (type.equals("tkhd") && width == 0) {
                int version = b[body] & 0xff;
                int at = body + (version == 1 ? 88 : 76);
                if (at + 8 <= p + size) {
                    width = (int) (u32(b, at) >> 16);
                    height = (int) (u32(b, at + 4) >> 16);
                }
            }
            p += size;
        }
    }

    /** Up to len bytes at offset (fewer at the end of the file). */
    public byte[] read(long offset, int len) throws IOException {
        if (isHttp()) {
            HttpURLConnection c = connect(offset, offset + len - 1);
            try {
                InputStream in = c.getInputStream();
                if (c.getResponseCode() == 200 && offset > 0) skip(in, offset);
                return readUpTo(in, len);
            } finally {
                c.disconnect();
            }
        }
        RandomAccessFile f = new RandomAccessFile(path(), "r");
        try {
            length = f.length();
            if (offset >= length) return new byte[0];
            byte[] b = new byte[(int) Math.min(len, length - offset)];
            f.seek(offset);
            f.readFully(b);
            return b;
        } finally {
            f.close();
        }
    }

    /** A stream of the source's bytes from offset to its end. */
    public InputStream open(long offset) throws IOException {
        if (isHttp()) {
            final HttpURLConnection c = connect(offset, -1);
            InputStream in = c.getInputStream();
            if (c.getResponseCode() == 200 && offset > 0) skip(in, offset);
            return in;
        }
        File f = new File(path());
        if (!f.isFile()) throw new IOException("no such file: " + url);
        length = f.length();
        FileInputStream in = new FileInputStream(f);
        skip(in, offset);
        return in;
    }

    private HttpURLConnection connect(long from, long to) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        c.setRequestProperty("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : ""));
        requests++;
        int code = c.getResponseCode();
        if (code >= 400) {
            c.disconnect();
            throw new IOException("HTTP " + code + ": " + url);
        }
        String range = c.getHeaderField("Content-Range");
        if (range != null && range.contains("/")) {
            String total = range.substring(range.indexOf('/') + 1).trim();
            if (!total.equals("*")) length = Long.parseLong(total);
        } else if (code == 200 && c.getContentLengthLong() >= 0) {
            length = c.getContentLengthLong();
        }
        return c;
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) return;
                s = 1;
            }
            n -= s;
        }
    }

    private static byte[] readUpTo(InputStream in, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (out.size() < len) {
            int n = in.read(buf, 0, Math.min(buf.length, len - out.size()));
            if (n < 0) break;
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static long u32(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8)
                | (b[at + 3] & 0xffL);
    }
}
