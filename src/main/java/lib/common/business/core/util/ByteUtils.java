package lib.common.business.core.util;

import app.shared.core.base.util.DeviceInfo2;

public class ByteUtils {
    /** The 4-byte little-endian int at offset, read as unsigned. */
    public static long readInt(byte[] b, int offset) {
        return DeviceInfo2.bytesToInt(b, offset) & 0xffffffffL;
    }
}
