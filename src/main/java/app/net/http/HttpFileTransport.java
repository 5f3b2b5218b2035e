/*
 * Downloads one camera file over plain HTTP into a local file, reporting progress to an optional
 * TransferListener. cancel() from another thread sets a flag that the copy loop checks between
 * reads. Each download call clears that flag first, so a cancel issued before download starts has
 * no effect.
 */
package app.net.http;

import app.net.exception.TransferException;
import app.net.listener.TransferListener;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceTransport;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The file transport of a camera that serves its files over HTTP: a camera path ("/SD/x.MP4") is
 * fetched from http://<the camera's address><path>.
 */
public class HttpFileTransport implements DeviceTransport {

    public final Device device;
    /** Set by cancel(); the running download stops at its next read. */
    public volatile boolean cancelled;

    public HttpFileTransport(Device device) {
        this.device = device;
    }

    /**
     * A file the camera answers with an HTTP error (it has no such file) is reported to the
     * listener and leaves no file; a failed connection or write is reported and thrown.
     */
    @Override
    public void download(String remotePath, File dest, TransferListener listener, boolean overwrite)
            throws TransferException {
        // An existing file with overwrite false returns at once, without calling the listener.
        if (!overwrite && dest.exists()) {
            return;
        }
        cancelled = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + device.ipAddrStr + remotePath).openConnection();
            conn.setConnectTimeout(AbsDevApiSender.CONNECT_TIMEOUT);
            conn.setReadTimeout(AbsDevApiSender.READ_TIMEOUT);
            int status = conn.getResponseCode();
            // Any non-2xx status, such as 404, ends the call without throwing and without creating
            // dest.
            if (status / 100 != 2) {
                if (listener != null) {
                    listener.onDownError(new TransferException("HTTP " + status + ": " + remotePath), dest.getAbsolutePath());
                }
                return;
            }
            // This is -1 when the camera sends no length, and then no percent is ever reported.
            long total = conn.getContentLengthLong();
            if (listener != null) {
                listener.onStart(total);
            }
            dest.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                int percent = -1;
                int n;
                while (!cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // A percent is reported only when its whole value changes. With a total of
                    // 1,000,000, the first 65,536-byte chunk reports 6, and later chunks within
                    // the same percent report nothing.
                    if (listener != null && total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        listener.onDownloadPercent(percent);
                    }
                }
            }
            // A cancelled download removes its partial file, so a later download without overwrite
            // does not take it as complete.
            if (cancelled) {
                dest.delete();
                if (listener != null) {
                    listener.onStopped(remotePath, dest.getAbsolutePath());
                }
                return;
            }
            if (listener != null) {
                listener.onFinish(dest.getAbsolutePath());
            }
        } catch (IOException e) {
            // The partial file is removed before the error is reported and rethrown as a
            // TransferException that names the path.
            dest.delete();
            if (listener != null) {
                listener.onDownError(e, dest.getAbsolutePath());
            }
            throw new TransferException(remotePath + ": " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
