/*
 * toUri and toICatchFile are inverses for type, handle, size and path. The path comes last and the
 * split is limited to four parts, so a path that contains colons survives the round trip. Example:
 * type 2, handle 7, size 1024 and path /DCIM/a:b.mp4 give icatch:2:7:1024:/DCIM/a:b.mp4, which
 * splits back into 2, 7, 1024 and /DCIM/a:b.mp4.
 */
package app.camera.settings.util;

import com.icatchtek.reliant.customer.type.ICatchFile;

/**
 * A camera file as a text uri, "icatch:<type>:<handle>:<size>:<path>", and back. The handle is what
 * the SDK finds the file by; type 1 is an image, 2 a video.
 */
public class FileUriUtil {

    public static final String SCHEME = "icatch:";

    public static String toUri(ICatchFile file) {
        return SCHEME + file.getFileType() + ":" + file.getFileHandle() + ":" + file.getFileSize() + ":"
                + file.getFilePath();
    }

    /** The file the uri names (no date, duration or size in pixels); null when it is not such a uri. */
    public static ICatchFile toICatchFile(String uri) {
        String[] parts = split(uri);
        if (parts == null) {
            return null;
        }
        try {
            // The constructor takes the handle before the type, hence parts[1] comes before
            // parts[0]. A type, handle or size that is not a number makes the method return null.
            return new ICatchFile(Integer.parseInt(parts[1]), Integer.parseInt(parts[0]), parts[3],
                    Long.parseLong(parts[2]), "not set", 0, 0, 0, 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isImageUri(String uri) {
        String[] parts = split(uri);
        return parts != null && String.valueOf(ICatchFile.TYPE_IMAGE).equals(parts[0]);
    }

    public static boolean isVideoUri(String uri) {
        String[] parts = split(uri);
        return parts != null && String.valueOf(ICatchFile.TYPE_VIDEO).equals(parts[0]);
    }

    private static String[] split(String uri) {
        if (uri == null || !uri.startsWith(SCHEME)) {
            return null;
        }
        String[] parts = uri.substring(SCHEME.length()).split(":", 4);
        // Anything with fewer than four fields, such as icatch:1:7, is rejected as null.
        return parts.length == 4 ? parts : null;
    }
}
