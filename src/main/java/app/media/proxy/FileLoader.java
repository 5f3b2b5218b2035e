/*
 * Fills a temp file from one upstream url on a background thread while MediaProxyServer serves
 * from that file. create registers the file with CacheManager and starts run, which publishes
 * header and length, then appends bytes and advances downloaded. Readers poll isDataReady until
 * the bytes they need are on disk or the loader has completed or stopped. stop() only sets a flag,
 * which the copy loop checks between chunks. eventListener is copied into a local before each
 * call, so another thread may swap or clear it at any time.
 */
package app.media.proxy;

import app.base.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads one url into a temp file for MediaProxyServer, from byte 0 to the end, indexed by
 * the resource's own offsets. header holds the upstream answer's status line and headers (one a
 * line) once they have arrived, and getLength() then gives the resource's length; before that it
 * is -1. A failed download leaves the upstream status (or 502) in header with a length of 0.
 */
public class FileLoader implements Runnable {
    public static final String TAG = "FileLoader";

    public final String url;
    public final String tmpPath;
    public final MediaProxyServer.LoadCallback callback;
    public volatile MediaProxyServer.EventListener eventListener;
    public StringBuffer header = new StringBuffer();
    /**
     * -1 until the upstream headers arrive; 0 after a failure.
     */
    public volatile long length = -1;
    /** Bytes on disk, from offset 0. */
    public volatile long downloaded = 0;
    public volatile boolean complete;
    public volatile boolean stopped;
    public volatile boolean rangeSupported = true;
    public CacheEntry entry = new CacheEntry();
    public Thread thread;

    public FileLoader(String url, String tmpPath, MediaProxyServer.LoadCallback callback) {
        this.url = url;
        this.tmpPath = tmpPath;
        this.callback = callback;
    }

    /** Starts the download on its own thread; the file is registered with CacheManager. */
    public static FileLoader create(String url, String tmpPath, MediaProxyServer.LoadCallback callback) {
        // The entry is added and made current under the manager's lock before the thread starts,
        // so the cache knows the file from its first byte.
        FileLoader loader = new FileLoader(url, tmpPath, callback);
        loader.entry.file = new File(tmpPath);
        loader.entry.downloading = true;
        CacheManager manager = CacheManager.getInstance();
        synchronized (manager) {
            manager.entries.add(loader.entry);
            manager.currentEntry = loader.entry;
        }
        loader.thread = new Thread(loader, "proxy-file-loader");
        loader.thread.start();
        return loader;
    }

    public long getLength() {
        return length;
    }

    /** Whether the chunk bytes after rangeStart + written are on disk, or nothing more will come. */
    public boolean isDataReady(long rangeStart, long written, int chunk) {
        if (complete || stopped) {
            return true;
        }
        // The target is clamped to the resource length. For example, rangeStart 1000, written 500
        // and chunk 8192 on a 5000-byte resource need downloaded ≥ 5000, not 9692.
        long need = Math.min(rangeStart + written + chunk, length);
        return downloaded >= need;
    }

    public void setRangeSupported(boolean supported) {
        this.rangeSupported = supported;
    }

    public void setEventListener(MediaProxyServer.EventListener listener) {
        this.eventListener = listener;
    }

    /** Stops a running download; the temp file stays as the cache of what was read. */
    public void stop(boolean cacheComplete, long totalLength, boolean rangeSupported) {
        if (!complete) {
            stopped = true;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (rangeSupported) {
                // Asking for bytes=0- lets a server that supports ranges answer 206 with a
                // Content-Range carrying the full length.
                conn.setRequestProperty("Range", "bytes=0-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                fail(conn.getHeaderField(0), code);
                return;
            }
            // Content-Length may cover only the part sent, so a Content-Range such as "bytes
            // 0-999/5000" overrides it with the whole length, 5000.
            long total = conn.getContentLengthLong();
            String range = conn.getHeaderField("Content-Range");
            if (range != null && range.contains("/")) {
                total = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
            }
            StringBuffer head = new StringBuffer();
            head.append(conn.getHeaderField(0)).append('\n');
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() == null) {
                    continue;
                }
                for (String v : h.getValue()) {
                    head.append(canonical(h.getKey())).append(": ").append(v).append('\n');
                }
            }
            out = new RandomAccessFile(tmpPath, "rw");
            // Truncating clears any earlier content, so downloaded, which counts from 0, matches
            // the file size.
            out.setLength(0);
            // header is assigned before the volatile write of length, so a thread that sees length
            // ≥ 0 and then reads header sees the complete header block.
            header = head;
            length = total;
            MediaProxyServer.EventListener l = eventListener;
            if (l != null) {
                l.onStart(url);
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[64 * 1024];
            int n;
            while (!stopped && (n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                downloaded += n;
                l = eventListener;
                if (l != null) {
                    l.onProgress(url, downloaded);
                }
            }
            // A stop ends the download here, without onComplete or onLoaded, and complete stays
            // false.
            if (stopped) {
                l = eventListener;
                if (l != null) {
                    l.onStop(url);
                }
                return;
            }
            complete = true;
            l = eventListener;
            if (l != null) {
                l.onComplete(url, tmpPath, false);
            }
            if (callback != null) {
                callback.onLoaded();
            }
        } catch (IOException e) {
            Logger.error(TAG, "load failed: " + url + " " + e);
            // A failure before the headers were published gives readers a 502 with an empty body.
            // After that point, stopped lets readers waiting in isDataReady stop waiting for bytes
            // that will not come.
            if (length < 0) {
                fail("HTTP/1.1 502 Bad Gateway", -1);
            } else {
                stopped = true;
            }
        } finally {
            // Runs on every exit, so the cache entry never stays marked as downloading.
            entry.downloading = false;
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** A header name in its usual spelling ("content-length" gives "Content-Length"). */
    public static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        boolean up = true;
        for (char c : name.toCharArray()) {
            sb.append(up ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only the letter right after a '-' is upper-cased, so "x-FOO-bar" gives "X-Foo-Bar".
            up = c == '-';
        }
        return sb.toString();
    }

    private void fail(String status, long code) {
        // Any earlier header is replaced. Length 0 together with stopped makes isDataReady return
        // true at once, so a waiting reader stops waiting.
        header = new StringBuffer().append(status).append('\n').append("Content-Length: 0\n");
        length = 0;
        stopped = true;
        MediaProxyServer.EventListener l = eventListener;
        if (l != null) {
            l.onFailure(url, code);
        }
    }
}
