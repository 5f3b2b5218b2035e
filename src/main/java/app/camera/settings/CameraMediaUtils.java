/*
 * Static helpers that turn camera data into display material: image bytes are decoded at a reduced
 * power-of-two sample size and then fitted to a target box, and device-reported video and image
 * size strings become short labels such as "4K" or "12M". decodeSampledBitmap chains a bounds-only
 * decode, calculateInSampleSize and zoomBitmap in that order. The label helpers expect video sizes
 * as two space-separated tokens and image sizes as "WxH". When input does not fit, they return
 * null or the raw text. No state is kept between calls.
 */
package app.camera.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.base.util.Logger;
import app.util.StringUtils;

import com.icatchtek.control.customer.ICatchCameraUtil;
import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class CameraMediaUtils {
    public static final String ICATCH_DFT_DEV_NAME_HEAD = "IC_";

    public static Bitmap decodeSampledBitmap(final byte[] array, final int reqWidth, final int reqHeight) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first decode fills only outWidth and outHeight, which calculateInSampleSize needs
        // before the real decode can pick a sample size.
        BitmapFactory.decodeByteArray(array, 0, array.length, opts);
        // Must be reset, otherwise the second decode would also return no pixels.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        // Sampling only gets near the requested size, so zoomBitmap enlarges the result when it
        // came out smaller in both dimensions; a failed decode yields null, which zoomBitmap
        // passes through.
        return zoomBitmap(BitmapFactory.decodeByteArray(array, 0, array.length, opts), reqWidth, reqHeight);
    }

    public static String[] toStringArray(List<Integer> list)
    {
        String[] strings = new String[list.size()];
        // Stops once i reaches the list size, so an empty list returns an empty array; each
        // element becomes its decimal text, e.g. [60, 180] gives {"60", "180"}.
        for (int i = 0;; i++)
        {
            if (i >= list.size()) {
                return strings;
            }
            strings[i] = String.valueOf(list.get(i));
        }
    }

    public static boolean isEmergencyFile(final String s) {
        // "emr" is matched case-sensitively and "event" in any case, so "EVENT_01.MP4" counts but
        // "EMR_01.MP4" does not; null or empty names are never emergency files.
        return !StringUtils.isEmpty(s) && (s.contains("emr") || s.toLowerCase().contains("event"));
    }

    public static String formatFullVideoSize(String s) {
        if (s == null) {
            Logger.debug("ICatchUtils", "getFullName videoSize is null!");
            s = null;
        }
        else {
            // Exactly two tokens are required: "1920x1080 30" becomes "1920x1080 30fps", while a
            // missing frame rate or a double space gives a different token count and returns null.
            final String[] array = s.split(" ");
            if (array == null || array.length != 2) {
                Logger.debug("ICatchUtils", "getFullName videoSize formate error!");
                s = null;
            }
            else {
                final String fullName = array[0] + " " + array[1] + "fps";
                Logger.debug("ICatchUtils", "getFullName fullName=" + fullName);
                s = fullName;
            }
        }
        return s;
    }
    
    public static Bitmap zoomBitmap(final Bitmap bitmap, final float maxWidth, final float maxHeight) {
        Bitmap result;
        if (bitmap == null) {
            result = bitmap;
        }
        else {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            float scale = 1.0f;
            // Only bitmaps smaller than the target in both dimensions are scaled
            if (width < maxWidth && height < maxHeight) {
                // Compares aspect ratios without dividing; a relatively taller bitmap is scaled by
                // height, e.g. 100x200 in a 400x400 box gives scale 2 and a 200x400 result,
                // otherwise it is scaled by width.
                if (bitmap.getHeight() * maxWidth > bitmap.getWidth() * maxHeight) {
                    scale = maxHeight / bitmap.getHeight();
                }
                else if (bitmap.getHeight() * maxWidth <= bitmap.getWidth() * maxHeight) {
                    scale = maxWidth / bitmap.getWidth();
                }
            }
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            try {
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (OutOfMemoryError outOfMemoryError) {
                Logger.error("ICatchUtils", "zoomBitmap OutOfMemoryError");
                System.gc();
                // On allocation failure the unscaled input is returned, so a caller that passed a
                // bitmap still gets one back.
                result = bitmap;
            }
        }
        return result;
    }
    
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int sampleSize;
        // Doubles the sample size until both sampled dimensions fit: 4000x3000 against 1000x1000
        // goes 1, 2, 4 and stops at 4, because 3000/4 = 750 and 4000/4 = 1000 no longer exceed the
        // request. The options must already hold bounds from a bounds-only decode.
        for (int i = sampleSize = 1; outHeight / i > reqHeight || outWidth / i > reqWidth; i *= 2, sampleSize = i) {}
        // Keep the decoded ARGB bitmap within 10 MB
        int j = sampleSize;
        // Continuing the example, 4000*3000/16*4 = 3,000,000 bytes, under 10485760, so 4 is kept;
        // each doubling quarters the estimate.
        while (outHeight * outWidth / (j * j) * 4 > 10485760L) {
            j *= 2;
        }
        return j;
    }
    
    public static String getResolutionLabel(String s) {
        if (s == null) {
            Logger.debug("ICatchUtils", "getFullName videoSize is null!");
            s = null;
        }
        else {
            // Same two-token rule as formatFullVideoSize, but only the size token is used and the
            // frame rate is dropped.
            final String[] array = s.split(" ");
            if (array == null || array.length != 2) {
                Logger.debug("ICatchUtils", "getFullName videoSize formate error!");
                s = null;
            }
            else {
                final String size = array[0];
                String label = size;
                if (size.contains("x")) {
                    final String[] split = size.split("x");
                    if (split.length == 2) {
                        try {
                            final int width = Integer.valueOf(split[0]);
                            final int height = Integer.valueOf(split[1]);
                            // Width alone decides the K classes, so 3840x2160 gives "4K" and
                            // 2560x1440 gives "2K". 1080P and 720P need the exact pair. Any other
                            // size, such as 1280x960, keeps its raw "WxH" text.
                            if (width > 7000) {
                                label = "8K";
                            }
                            else if (width > 3000) {
                                label = "4K";
                            }
                            else if (width > 1920) {
                                label = "2K";
                            }
                            else if (width == 1920 && height == 1080) {
                                label = "1080P";
                            }
                            else if (width == 1280 && height == 720) {
                                label = "720P";
                            }
                        }
                        catch (Exception ex) {
                            // Non-numeric sizes keep the raw label
                        }
                    }
                }
                Logger.debug("ICatchUtils", "getFullName fullName=" + label);
                s = label;
            }
        }
        return s;
    }
    
    public static List<String> getImageSizeLabels(final List<String> list) {
        final List<String> labels = new ArrayList<String>(list.size());
        List<Integer> convertImageSizes = null;
        try {
            // The SDK result is read by the same index as the input, so it is expected to hold one
            // entry per size; on an invalid-argument error every size falls back to local
            // computation.
            convertImageSizes = ICatchCameraUtil.convertImageSizes(list);
        }
        catch (IchInvalidArgumentException ex) {}
        for (int i = 0; i < list.size(); ++i) {
            // A zero from the SDK is treated as unknown and also takes the local fallback.
            if (convertImageSizes != null && convertImageSizes.get(i) != 0) {
                labels.add(convertImageSizes.get(i) + "M");
            }
            else {
                final String s = list.get(i);
                // Lower-casing also accepts "X" as separator. Megapixels are truncated, e.g.
                // "4000x3000" gives "12M" and "1920x1080" gives "2M". Text that does not parse
                // stays as given, so there is always one label per input.
                final String[] split = s.toLowerCase().split("x");
                if (split.length == 2) {
                    try {
                        labels.add(Integer.valueOf(split[0]) * Integer.valueOf(split[1]) / 1000L / 1000L + "M");
                    }
                    catch (Exception ex2) {
                        labels.add(s);
                    }
                }
                else {
                    labels.add(s);
                }
            }
        }
        return labels;
    }
}
