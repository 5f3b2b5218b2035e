/*
 * Forwards each little-endian read to DeviceInfo unchanged, so both share one byte order and the
 * same bounds rules.
 */
package lib.common.app.util.tool;

import lib.common.base.kit.util.DeviceInfo;

/** The little-endian readers of DeviceInfo under the name some callers use. */
public class ByteUtil {
    /**
     * Needs four bytes from offset; with fewer, DeviceInfo throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] b, int offset) {
        return DeviceInfo.bytesToInt(b, offset);
    }

    public static short bytesToShort(byte[] b, int offset) {
        return DeviceInfo.bytesToShort(b, offset);
    }

    public static float bytesToFloat(byte[] b, int offset) {
        return DeviceInfo.bytesToFloat(b, offset);
    }

    public static double bytesToDouble(byte[] b, int offset) {
        return DeviceInfo.bytesToDouble(b, offset);
    }
}
