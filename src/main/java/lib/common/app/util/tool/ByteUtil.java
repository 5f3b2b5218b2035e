package lib.common.app.util.tool;

import app.shared.core.base.util.DeviceInfo2;

/** The little-endian readers of DeviceInfo2 under the name some callers use. */
public class ByteUtil {
    public static int bytesToInt(byte[] b, int offset) {
        return DeviceInfo2.bytesToInt(b, offset);
    }

    public static short bytesToShort(byte[] b, int offset) {
        return DeviceInfo2.bytesToShort(b, offset);
    }

    public static float bytesToFloat(byte[] b, int offset) {
        return DeviceInfo2.bytesToFloat(b, offset);
    }

    public static double bytesToDouble(byte[] b, int offset) {
        return DeviceInfo2.bytesToDouble(b, offset);
    }
}
