/*
 * Static file helpers. getFileName hands off to UrlUtils. roundToCapacity turns a raw byte total
 * into a capacity label. requestDelete asks the system to remove a media file through its
 * MediaStore entry, since on Android 11 and later an app asks the user to confirm such a delete
 * instead of deleting the file itself.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.Collections;

import app.base.util.Logger;
import app.base.util.UrlUtils;

public class FileUtils {
    /**
     * A binary gigabyte, 1,073,741,824 bytes; both the start value and every doubling step are
     * built on it.
     */
    public static final long GB = 1024L * 1024L * 1024L;

    /** The last path segment. */
    public static String getFileName(String path) {
        return UrlUtils.getFileName(path);
    }

    /**
     * Rounds a card size in bytes (used + free) up to the nearest card capacity, a power of two of
     * GB: 29.7 GB of space gives 32 GB. Sizes of 0 or less give 0; anything up to 1 GB gives 1 GB.
     */
    public static long roundToCapacity(long bytes) {
        // Zero or negative sizes are reported as 0, not rounded up to 1 GB.
        if (bytes <= 0) {
            return 0;
        }
        long capacity = GB;
        // Doubles until capacity reaches bytes: 5 GB passes 1, 2 and 4 and stops at 8. A size of
        // exactly 16 GB stays 16 GB.
        while (capacity < bytes) {
            capacity *= 2;
        }
        return capacity;
    }

    /**
     * On Android 11 and later, asks the system to delete the media file at path: it looks up the
     * file's MediaStore entry (type 2 video, otherwise image) and starts the system confirmation
     * with MediaStore.createDeleteRequest, whose result comes to the activity's onActivityResult
     * under requestCode. True when that request was started; false when it could not be (older
     * Android, file not in MediaStore, or an error).
     */
    public static boolean requestDelete(Activity activity, int requestCode, String path, int type) {
        // createDeleteRequest exists only from API 30, so older systems return false at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || activity == null || path == null) {
            return false;
        }
        try {
            // Only type 2 searches the video collection; every other type is looked up as an
            // image.
            Uri collection = type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = activity.getContentResolver();
            Uri item = null;
            // The file is found by matching its absolute path in the DATA column, and only its _ID
            // is fetched to build the content Uri.
            Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is used.
                        item = ContentUris.withAppendedId(collection, cursor.getLong(0));
                    }
                } finally {
                    // The cursor is closed in finally, even when reading the row throws.
                    cursor.close();
                }
            }
            if (item == null) {
                return false;
            }
            // The request covers just this one Uri, so the confirmation dialog lists one file.
            PendingIntent pi = MediaStore.createDeleteRequest(resolver, Collections.singletonList(item));
            // The system's confirmation result later reaches onActivityResult with requestCode;
            // true here only means the dialog was started.
            activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            // Any failure, including a SecurityException or an IntentSender error, is logged with
            // the path and reported as false.
            Logger.e("FileUtils", "requestDelete failed: " + path, e);
            return false;
        }
    }
}
