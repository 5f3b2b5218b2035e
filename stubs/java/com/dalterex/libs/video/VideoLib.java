// Stand-in for the maker's native video library (JNI), not the real library: only the MStar GPS
// reader the app calls. It reads the video it is given as a sequence of MP4 boxes (32-bit
// big-endian size, 4-character type) and hands the payload of each "gps0" box to the listener in
// 32-byte GPS blocks (channel 1) and of each "gsen" box in 12-byte G-sensor blocks (channel 2), in
// file order.
package com.dalterex.libs.video;

import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoLib {

    public interface DataBlockListener {
        void onRevDataBlock(int channel, byte[] block);
    }

    private static final VideoLib INSTANCE = new VideoLib();

    public static VideoLib getInstance() {
        return INSTANCE;
    }

    /** The number of blocks handed over, or -1 when the file cannot be read as boxes. */
    public int phraseSocVideoGpsInfoMStar(String path, DataBlockListener listener) {
        int blocks = 0;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long pos = 0;
            long end = f.length();
            byte[] head = new byte[8];
            while (pos + 8 <= end) {
                f.seek(pos);
                f.readFully(head);
                long size = ((head[0] & 0xffL) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                int headLen = 8;
                if (size == 1) {
                    size = f.readLong();
                    headLen = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < headLen || pos + size > end) {
                    return -1;
                }
                String type = new String(head, 4, 4, "ISO-8859-1");
                int blockLen = "gps0".equals(type) ? 32 : "gsen".equals(type) ? 12 : 0;
                if (blockLen > 0) {
                    int channel = blockLen == 32 ? 1 : 2;
                    for (long p = pos + headLen; p + blockLen <= pos + size; p += blockLen) {
                        byte[] block = new byte[blockLen];
                        f.seek(p);
                        f.readFully(block);
                        listener.onRevDataBlock(channel, block);
                        blocks++;
                    }
                }
                pos += size;
            }
        } catch (IOException e) {
            return -1;
        }
        return blocks;
    }
}
