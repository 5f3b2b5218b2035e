/*
 * Reads unsigned 32-bit values: FF FF FF FF gives 4294967295 rather than -1.
 */
package lib.common.business.core.util;

import lib.common.base.kit.util.DeviceInfo;

public class ByteUtils {
    /** The 4-byte little-endian int at offset, read as unsigned. */
    public static long readInt(byte[] b, int offset) {
        return DeviceInfo.bytesToInt(b, offset) & 0xffffffffL;
    }
}
