/*
 * Two static helpers: a name test that picks out parking recordings, and a thumbnail download
 * through the device's file transport into the local path the RemoteFile names.
 */
package app.album.router;

import app.net.exception.TransferException;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The names and thumbnails of an MStar camera's files.
 */
public class FileNameFilter {

    /**
     * A recording of the parking monitor (its name holds "PARK"), listed apart from the loop videos.
     */
    public static boolean matches(String name) {
        // Case is ignored with a fixed locale, so "park_001.mp4" matches; null never matches.
        return name != null && name.toUpperCase(Locale.ROOT).contains("PARK");
    }

    /**
     * Fetches the thumbnail the camera makes of the file (served at "/thumb" + its path) into the
     * file's local thumbnail path; false when the camera has none.
     */
    public static boolean downloadThumbnail(Device device, RemoteFile rf) throws IOException {
        File target = new File(rf.getThumbnailLocalPath());
        try {
            device.getTransportLayer(Device.FILE_TP).download("/thumb" + rf.remoteUrl, target, null, true);
        } catch (TransferException e) {
            // Callers see only IOException, which keeps the transfer error's message.
            throw new IOException(e.getMessage());
        }
        return target.isFile();
    }
}
