/*
 * Describes one storage of a camera, with text fields as the camera reports them plus byte counts,
 * and sorts storages by their reported index.
 */
package com.dalterex.app.core.modules.camera.model;

/**
 * One storage of a camera with several (TF card, eMMC). Ordered by index.
 */
public class DeviceSdCard implements Comparable<DeviceSdCard> {
    /** The camera's driver (drive) name of the storage. */
    public String driver;
    /** The name shown, such as "TF Card" or "EMMC". */
    public String name;
    /** The camera's index of the storage, a number as text ("0", "1"). */
    public String index;
    /** The storage type as text: "1" TF card, "0" eMMC. */
    public String type;
    /** State, as DeviceStatus.sdcardState: 0 ok. */
    public int status;
    /** Capacity, free and used space, bytes. */
    public long sdCapacity;
    public long sdFree;
    public long sdUsed;

    @Override
    public int compareTo(DeviceSdCard o) {
        // When both indices are numeric they compare as numbers, so "2" sorts before "10".
        Integer a = number(index);
        Integer b = number(o.index);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        // Otherwise plain string order applies, with null read as empty so it sorts first; "1"
        // against "a" is compared as text.
        String x = index == null ? "" : index;
        String y = o.index == null ? "" : o.index;
        return x.compareTo(y);
    }

    /**
     * Trims first; null or a non-number gives null.
     */
    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
