/*
 * Static helpers around ConfigHolder sessions and camera replies. probe compares devices by
 * identity, getInt and getString read reply values with a default for missing keys, cancel
 * interrupts a session's thread, and saveThumbnail writes raw image bytes to disk.
 */
package app.detect.session;

import app.base.util.Logger;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Checks a camera against the session that was opened for it, and small helpers of the camera
 * sessions: a reply's values, the end of a session's task, a thumbnail saved.
 */
public class DeviceProbe {

    private static final String TAG = "DeviceProbe";

    /**
     * The session when it belongs to the device (status 0), else a session with status -1.
     */
    public static ConfigHolder.Session probe(Device device, ConfigHolder.Session session) {
        // This compares object identity, so an equal-looking Device that is a different object
        // counts as another device.
        if (session.device == device) {
            return session;
        }
        // The new session is fresh, so its mode is 0 and only status marks the mismatch.
        ConfigHolder.Session other = new ConfigHolder.Session(device);
        other.status = -1;
        return other;
    }

    /** The value as a number, -1 when it is missing or no number. */
    public static int getInt(Map<String, String> params, String key) {
        return getInt(params, key, -1);
    }

    public static int getInt(Map<String, String> params, String key, int defaultValue) {
        // params must not be null; only a missing key falls back to defaultValue.
        String value = params.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 12 " gives 12, while "12a" gives
            // defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The value, null when it is missing. */
    public static String getString(Map<String, String> params, String key) {
        return params.get(key);
    }

    /** Stops the task (interrupts its thread); null is ignored. */
    public static void cancel(Thread task) {
        if (task != null) {
            // An interrupt only asks the thread to stop; the thread ends when its code checks the
            // flag or is woken from a blocking call.
            task.interrupt();
        }
    }

    /** Writes the image as the file's thumbnail at path; the path, or null when it failed. */
    public static String saveThumbnail(RemoteFile rf, byte[] bytes, String path) {
        File target = new File(path);
        target.getParentFile().mkdirs();
        // try-with-resources closes the stream, and an existing file at path is overwritten.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
            return path;
        } catch (IOException e) {
            // rf is used only in this log message.
            Logger.e(TAG, "thumbnail of " + rf.remoteUrl + " not saved", e);
            return null;
        }
    }
}
