/*
 * Unlike BitmapUtils.saveBitmap, it always writes JPEG at quality 90 whatever the file name, and
 * it reports an I/O failure as false without logging.
 */
package app.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file as a JPEG.
 */
public class BitmapWriter {

    /** True when the file was written; its folder is made when missing. */
    public static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails, and the stream is closed in either case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
