/*
 * Writes small video files whose only content is GPS data, laid out the way each camera format
 * stores it, so parsers can be tested against known fixes. Every writer starts from a zero-filled
 * little-endian buffer made by le. It places tags and records at fixed offsets and then writes the
 * whole buffer to the file, replacing its contents. Gaps between records stay zero. Only
 * mstarBoxes writes anything big-endian, and only the box sizes, through box.
 */
package com.dalterex.app.core.modules.album.handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small videos carrying GPS fixes the way each kind of camera writes them (little-endian binary
 * records). Every fix is 2024/03/15 (UTC), minute 30, second = its index, speed 36 km/h; the hour is
 * 4 UTC (12:30 UTC+8) unless given.
 */
public class GpsVideos {

    /**
     * Most writers store this as a float; putDouble(LAT) widens the float, so the stored double is
     * the float's value rather than exactly 22.5432.
     */
    public static final float LAT = 22.5432f;
    public static final float LON = 114.0578f;

    /**
     * 188-byte TS packets "GC\0" holding one record each at byte 10, then a null packet; a JINGUANG
     * camera puts "gps_v" and 32 bytes before the record.
     */
    public static void tsPackets(File f, int count, int utcHour, boolean jinguang) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            // Each packet is a fresh 188-byte zero buffer, so bytes 3–9 and everything past the
            // record stay zero.
            ByteBuffer b = le(188);
            b.put((byte) 'G').put((byte) 'C').put((byte) 0);
            b.position(10);
            if (jinguang) {
                // The tag fills bytes 10–14 and the record then starts at byte 42, which is 32
                // bytes after byte 10.
                b.put("gps_v".getBytes(StandardCharsets.US_ASCII)).position(42);
            }
            // The record is 48 bytes: six ints (hour, minute, second, then the date), four bytes
            // of status and hemisphere letters, and five floats. From byte 10 it ends at 58, or at
            // 90 with the prefix, well inside the packet.
            b.putInt(utcHour).putInt(30).putInt(i).putInt(24).putInt(3).putInt(15);
            b.put((byte) 'A').put((byte) 'N').put((byte) 'E').put((byte) 0);
            b.putFloat(LAT).putFloat(LON).putFloat(36f).putFloat(90f).putFloat(12f);
            out.write(b.array());
        }
        // The trailing packet is all zeros, so it carries no GC tag.
        out.write(new byte[188]);
        Files.write(f.toPath(), out.toByteArray());
    }

    /** TS packets "GC\0" holding a record of ints and doubles (date before time) at byte 10, then a null packet. */
    public static void tsDoublePackets(File f, int count, int utcHour) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            ByteBuffer b = le(188);
            b.put((byte) 'G').put((byte) 'C').put((byte) 0);
            b.position(10);
            // Here the date ints come before the time, the reverse of tsPackets.
            b.putInt(24).putInt(3).putInt(15).putInt(utcHour).putInt(30).putInt(i);
            // Each hemisphere letter is widened to an 8-byte long before its double. With the 24
            // bytes of ints, these 56 bytes and the 32 below, the record runs from byte 10 to byte
            // 122.
            b.putLong('N').putDouble(LAT).putLong('E').putDouble(LON).putDouble(36).putDouble(90).putDouble(12);
            b.putLong('A').putDouble(0.01).putDouble(0.02).putDouble(0.98);
            out.write(b.array());
        }
        out.write(new byte[188]);
        Files.write(f.toPath(), out.toByteArray());
    }

    /** TS packets "G 01 E4" holding NMEA RMC sentences from byte 4. */
    public static void tsRmcPackets(File f, String... sentences) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String s : sentences) {
            byte[] p = new byte[188];
            p[0] = 'G';
            p[1] = 1;
            p[2] = (byte) 0xE4;
            byte[] text = s.getBytes(StandardCharsets.US_ASCII);
            // Byte 3 stays zero and at most 74 bytes of text are copied from byte 4, so a longer
            // sentence is cut. With no sentences, only the null packet is written.
            System.arraycopy(text, 0, p, 4, Math.min(74, text.length));
            out.write(p);
        }
        out.write(new byte[188]);
        Files.write(f.toPath(), out.toByteArray());
    }

    /**
     * A Novatek video of 1.2 MB: a "freeGPS" box every 16 KiB, each holding one record; a YOUQING
     * camera's record is tagged "YOU" and starts with two floats 24 bytes on.
     */
    public static void novatek(File f, int utcHour, boolean youqing) throws IOException {
        ByteBuffer b = le(1200000);
        int i = 0;
        // Boxes start at byte 1000 and repeat every 16,384 bytes while 100 bytes still fit. That
        // gives 74 boxes, the last at 1,197,032, and i counts them.
        for (int pos = 1000; pos + 100 < b.capacity(); pos += 16384, i++) {
            b.position(pos);
            b.put("freeGPS".getBytes(StandardCharsets.US_ASCII));
            // The tag is 7 bytes; the record starts 12 bytes into the box.
            b.position(pos + 12);
            if (youqing) {
                // With the tag, the two floats sit at pos+36 and the usual record follows at
                // pos+44.
                b.put("YOU".getBytes(StandardCharsets.US_ASCII)).position(pos + 36);
                b.putFloat(LAT).putFloat(LON);
            }
            // i % 60 keeps the second in 0–59, so box 60 repeats box 0's second. The record is 44
            // bytes and ends by pos+88, inside the 100 bytes the loop keeps free.
            b.putInt(utcHour).putInt(30).putInt(i % 60).putInt(24).putInt(3).putInt(15);
            b.put((byte) 'A').put((byte) 'N').put((byte) 'E').put((byte) 0);
            b.putFloat(LAT).putFloat(LON).putFloat(36f).putFloat(90f);
        }
        Files.write(f.toPath(), b.array());
    }

    /**
     * A Novatek video of 1.2 MB whose "freeGPS" boxes hold ten 36-byte records of local time each
     * (second = index), the first of them with month 13.
     */
    public static void novatekTenFixes(File f) throws IOException {
        ByteBuffer b = le(1200000);
        // Each box needs 372 bytes (12 + 10 × 36), so the loop keeps 400 free; this again gives 74
        // boxes.
        for (int pos = 1000; pos + 400 < b.capacity(); pos += 16384) {
            b.position(pos);
            b.put("freeGPS".getBytes(StandardCharsets.US_ASCII));
            b.position(pos + 12);
            for (int i = 0; i < 10; i++) {
                // In these 16 bytes, byte 2 is the month (13 only in the first record) and byte 6
                // is the record index used as the second. The five ints below bring each record to
                // 36 bytes.
                b.put(new byte[]{1, 24, (byte) (i == 0 ? 13 : 3), 15, 12, 30, (byte) i, 0, 0, 'N', 'E', 36, 0, 0, 8, 0});
                // 225432 and 1140578 are LAT and LON multiplied by 10,000.
                b.putInt(225432).putInt(1140578).putInt(0).putInt(90).putInt(0);
            }
        }
        Files.write(f.toPath(), b.array());
    }

    /**
     * An MStar video of 150 KB with its GPS at the tail: "gps0", the 32-byte records, 32 bytes,
     * "gsen"; lat/lon as given (a southern or western fix is negative).
     */
    public static void mstarTail(File f, int count, double lat, double lon) throws IOException {
        ByteBuffer b = le(150000);
        b.position(100000);
        b.put("gps0".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < count; i++) {
            // Each record is 32 bytes: two doubles, a float, a short, then ten bytes whose sixth
            // is the record index.
            b.putDouble(lat).putDouble(lon).putFloat(12.5f).putShort((short) 36);
            b.put(new byte[]{24, 3, 15, 12, 30, (byte) i, 3, 1, 0, 0});
        }
        // This leaves a 32-byte zero gap before the end tag; for example, count 3 puts "gsen" at
        // 100,132. A count above 1,561 no longer fits in 150,000 bytes, and put throws
        // BufferOverflowException.
        b.position(b.position() + 32);
        b.put("gsen".getBytes(StandardCharsets.US_ASCII));
        Files.write(f.toPath(), b.array());
    }

    /** A video ending in a table of 132-byte records: index (1..count), then the text of a fix. */
    public static void botai(File f, int count) throws IOException {
        // The buffer ends exactly at the last slot, after 4,096 leading zero bytes; count 0 gives
        // only those zeros.
        ByteBuffer b = le(4096 + 132 * count);
        for (int i = 0; i < count; i++) {
            b.position(4096 + 132 * i);
            // A 1-based index as a little-endian int, then 55 bytes of text (56 once the second
            // passes 99); the rest of the 132-byte slot stays zero.
            b.putInt(i + 1);
            b.put(String.format("2024/03/15 12:30:%02d N:22.543200 E:114.057800 36.00 km/h", i)
                    .getBytes(StandardCharsets.US_ASCII));
        }
        Files.write(f.toPath(), b.array());
    }

    /**
     * An MStar video as boxes: per fix a "gsen" box (x, y, z ×10000) and a "gps0" box (lat, lon,
     * height, speed, year-1900, month-1, day, time), then a "free" box; its fixes are of the year given.
     */
    public static void mstarBoxes(File f, int count, int year) throws IOException {
        // The sizes add up exactly: 8 for the header-only ftyp box, 20 + 40 per fix, and 140 for
        // free. For example, count 2 gives 268 bytes.
        ByteBuffer b = le(8 + count * (20 + 40) + 140);
        box(b, 8, "ftyp");
        for (int i = 0; i < count; i++) {
            box(b, 20, "gsen");
            b.putInt(100).putInt(200).putInt(9800);
            box(b, 40, "gps0");
            // The doubles, int and short take 22 bytes; with the ten bytes below and the 8-byte
            // header, the box is 40 bytes.
            b.putDouble(LAT).putDouble(LON).putInt(35).putShort((short) 36);
            // The cast keeps the low 8 bits: year 2000 gives 100, and any year above 2027 wraps to
            // a negative signed byte.
            b.put(new byte[]{(byte) (year - 1900), 2, 15, 12, 30, (byte) i, 0, 0, 0, 0});
        }
        // Only the free box's header is written; its remaining 132 bytes stay zero.
        box(b, 140, "free");
        Files.write(f.toPath(), b.array());
    }

    /**
     * A video ending in a GPS block: 92 bytes, text lines in 128-byte slots, "&&&&" and the
     * block's length.
     */
    public static void fhTrailer(File f, int count) throws IOException {
        // The block is a 92-byte head, one 128-byte slot per line and an 8-byte trailer, and it
        // fills the file from byte 50,000 to the end. For example, count 2 gives gpsLen 356, a
        // file of 50,356 bytes, and lines at 50,092 and 50,220.
        int gpsLen = 92 + 128 * count + 8;
        ByteBuffer b = le(50000 + gpsLen);
        for (int i = 0; i < count; i++) {
            b.position(50000 + 92 + 128 * i);
            // Each line is 77 bytes, so the rest of its 128-byte slot stays zero.
            b.put(String.format("2024/03/15 12:30:%02d N:22.543200 E:114.057800 36.00 km/h - - - A:90.0 H:12.0 -", i)
                    .getBytes(StandardCharsets.US_ASCII));
        }
        b.position(b.capacity() - 8);
        // The last 8 bytes are the tag and then gpsLen as a little-endian int. Stepping back
        // gpsLen bytes from the end lands on byte 50,000, where the block starts.
        b.put("&&&&".getBytes(StandardCharsets.US_ASCII)).putInt(gpsLen);
        Files.write(f.toPath(), b.array());
    }

    private static void box(ByteBuffer b, int size, String type) {
        // Box sizes are big-endian and count the 8-byte header. The order is switched back to
        // little-endian so the box contents stay little-endian.
        b.order(ByteOrder.BIG_ENDIAN).putInt(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(type.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Every writer starts from this zero-filled little-endian buffer.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
