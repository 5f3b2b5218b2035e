/*
 * Gathers static helpers with no shared state: Android version checks against
 * Build.VERSION.SDK_INT, little-endian byte readers and a frame-type probe. The long, float and
 * double readers all rest on bytesToInt, and the read* methods are aliases, so any change to byte
 * order in bytesToInt changes every reader.
 */
package lib.common.base.kit.util;

import android.os.Build;

/**
 * Facts about the phone the app runs on, the NAL unit type of an H.264 frame, and little-endian
 * readers for the binary GPS records that cameras write (ints, shorts and IEEE 754 floats and
 * doubles at a byte offset).
 */
public class DeviceInfo {

    /**
     * From Android 11 on, a media file the app did not create itself is deleted through the
     * system's delete request (the user confirms it there).
     */
    public static boolean needsDeleteRequest() {
        // R is API level 30.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** The 4-byte little-endian int at offset. */
    public static int bytesToInt(byte[] b, int offset) {
        // Masking with 0xff stops sign extension of negative bytes: 01 02 03 04 gives 0x04030201,
        // and FF 00 00 00 gives 255, not -1.
        return (b[offset] & 0xff)
                | ((b[offset + 1] & 0xff) << 8)
                | ((b[offset + 2] & 0xff) << 16)
                | ((b[offset + 3] & 0xff) << 24);
    }

    /** The 2-byte little-endian signed short at offset. */
    public static short bytesToShort(byte[] b, int offset) {
        // The cast keeps the sign of the high byte: FF FF gives -1, FF 7F gives 32767.
        return (short) ((b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8));
    }

    /** The 8-byte little-endian long at offset. */
    public static long bytesToLong(byte[] b, int offset) {
        // The low half is masked to unsigned so that a low word such as 0x80000000 does not fill
        // the top 32 bits with ones; eight bytes from offset are needed.
        return (bytesToInt(b, offset) & 0xffffffffL) | ((long) bytesToInt(b, offset + 4) << 32);
    }

    /** The 4-byte little-endian IEEE 754 float at offset. */
    public static float bytesToFloat(byte[] b, int offset) {
        // intBitsToFloat reinterprets the bits without converting: bytes 00 00 80 3F give 1.0f.
        return Float.intBitsToFloat(bytesToInt(b, offset));
    }

    /** The 8-byte little-endian IEEE 754 double at offset. */
    public static double bytesToDouble(byte[] b, int offset) {
        return Double.longBitsToDouble(bytesToLong(b, offset));
    }

    public static double readDouble(byte[] b, int offset) {
        return bytesToDouble(b, offset);
    }

    public static float readFloat(byte[] b, int offset) {
        return bytesToFloat(b, offset);
    }

    public static short readShort(byte[] b, int offset) {
        return bytesToShort(b, offset);
    }

    /**
     * The H.264 NAL unit type (0-31) of a frame that starts with an Annex B start code
     * (00 00 01 or 00 00 00 01), or of its first byte when there is none; -1 for an empty frame.
     */
    public static int getFrameType(byte[] data) {
        if (data == null || data.length == 0) {
            return -1;
        }
        int i = 0;
        // The 4-byte start code needs a fifth byte to read: 00 00 00 01 65 gives 0x65 & 0x1f = 5.
        if (data.length > 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
            i = 4;
        } else if (data.length > 3 && data[0] == 0 && data[1] == 0 && data[2] == 1) {
            i = 3;
        }
        return data[i] & 0x1f;
    }

    /**
     * True from Android 10 (scoped storage) on, where the app keeps its media under DCIM rather
     * than in its own folder at the root of external storage.
     */
    public static boolean useDcimStorage() {
        // Q is API level 29, one below the delete-request check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
