/*
 * Decodes an image file at a target size and writes bitmaps to disk. decodeScaled first reads only
 * the image bounds, picks a sample size from them, decodes at that reduced size and then scales to
 * the exact size. saveBitmap picks the format from the file name and logs failures instead of
 * throwing. save is another name for saveBitmap.
 */
package app.core.sdk.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;

import app.base.util.Logger;
import lib.common.app.ui.util.ScreenUtils;

public class BitmapUtils {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return ScreenUtils.getDisplayMetrics(context);
    }

    /**
     * Decodes the image file at path at width x height pixels. It is decoded with the largest
     * power-of-two sample size that still leaves it at least that big, then scaled. Null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight. An unreadable
        // file leaves them non-positive, which the next check rejects.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        // Example, a 4000x3000 file with a 900x600 target: 2000>=900 and 1500>=600 gives 2;
        // 1000>=900 and 750>=600 gives 4; 500<900 stops. The file is decoded at 1000x750 and then
        // scaled.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // A fresh Options object clears inJustDecodeBounds, so this second decode returns pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        if (decoded == null) {
            return null;
        }
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        // The aspect ratio is not kept: the result is always exactly width x height.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // createScaledBitmap can return the same object, and recycling it then would free the
        // result.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Writes bmp to path, as PNG when the name ends in ".png" and as JPEG (quality 90) otherwise,
     * creating the parent directories. True when the file was written.
     */
    public static boolean saveBitmap(Bitmap bmp, String path) {
        if (bmp == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        // The extension check ignores case, so .PNG also writes PNG. The quality value of 90
        // affects only JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bmp.compress(format, 90, out);
            // Flushed before reporting the result; the finally block closes the stream whether or
            // not the write succeeded.
            out.flush();
            return ok;
        } catch (Exception e) {
            // Every exception, including a parent folder that mkdirs could not create, ends here
            // as false.
            Logger.e("BitmapUtils", "save bitmap failed: " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    public static boolean save(Bitmap bmp, String path) {
        return saveBitmap(bmp, path);
    }
}
