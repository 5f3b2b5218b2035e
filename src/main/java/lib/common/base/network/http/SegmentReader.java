/*
 * Fetches a file's size with a HEAD request and byte ranges with ranged GETs over
 * HttpURLConnection; each call opens its own connection through open and disconnects it in
 * finally. Failures come back as -1 or null rather than as exceptions, so callers must check the
 * result.
 */
package lib.common.base.network.http;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads parts of a file served over HTTP (a video on the camera) with Range requests, so that a
 * GPS block at its end is read without fetching the whole file.
 */
public class SegmentReader {

    /** The file's size (HEAD Content-Length), or -1 when it cannot be had. */
    public int length(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, true);
            conn.setRequestMethod("HEAD");
            // Any non-2xx status, and an unknown or zero Content-Length, both give -1, so an empty
            // file cannot be told apart from a failure.
            if (conn.getResponseCode() / 100 != 2) {
                return -1;
            }
            long len = conn.getContentLengthLong();
            return len > 0 ? (int) len : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * len bytes from offset (GET with Range: bytes=offset-(offset+len-1)); fewer when the file
     * ends first, null when the request fails. keepAlive false closes the connection after it.
     */
    public byte[] readBytes(String url, boolean keepAlive, long offset, int len) {
        if (offset < 0 || len <= 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = open(url, keepAlive);
            // The Range end is inclusive: offset 100 and len 16 ask for bytes=100-115.
            conn.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + len - 1));
            int code = conn.getResponseCode();
            // a server that ignores Range sends the whole file: no part of it can be had
            if (code / 100 != 2 || (code == HttpURLConnection.HTTP_OK && offset > 0)) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(len);
            try (InputStream in = conn.getInputStream()) {
                // The buffer is capped at 64 KiB: len 200000 is read as three 65536-byte chunks
                // and one of 3392.
                byte[] buf = new byte[Math.min(len, 64 * 1024)];
                int n;
                // Stops at len bytes or at the end of the stream, so a short file returns fewer
                // bytes instead of failing.
                while (out.size() < len && (n = in.read(buf, 0, Math.min(buf.length, len - out.size()))) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, boolean keepAlive) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(AbsDevApiSender.CONNECT_TIMEOUT);
        conn.setReadTimeout(AbsDevApiSender.READ_TIMEOUT);
        // keepAlive only changes this header; the connection is still disconnected after every
        // call.
        if (!keepAlive) {
            conn.setRequestProperty("Connection", "close");
        }
        return conn;
    }
}
