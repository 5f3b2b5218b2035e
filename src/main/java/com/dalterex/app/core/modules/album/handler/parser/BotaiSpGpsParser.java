/*
 * Reads GPS text lines from a trailer of fixed 132-byte blocks at the end of a local file and
 * copies them to a text file. The first int of the final block is the record count; that many
 * blocks, ending at the file end, are then read in order. Each block holds an index int and a
 * zero-terminated string from byte 4. Strings starting with "20" are written as lines prefixed
 * "SP:BOTAI ". phaserHttpFile fetches only the final block, and the HTTP methods return false on
 * every path.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import lib.common.base.kit.util.DeviceInfo;
import app.shared.core.base.util.IoUtils;
import app.base.util.Logger;
import lib.common.base.network.http.SegmentReader;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.RandomAccessFile;

public class BotaiSpGpsParser implements IGpsParser {
    public static final int BLOCK_SIZE = 132;

    /**
     * Returns the index of the first zero byte at or after start, or aData.length when there is
     * none, so the string length nameEnd - 4 never runs past the block.
     */
    private int findStringEndPos(byte[] aData, int start) {
        for (int i = start; i < aData.length; i++) {
            if (aData[i] == 0) {
                return i;
            }
        }
        return aData.length;
    }

    @Override
    public boolean phaserHttpFile(String downurl, String outPath) {
        SegmentReader fetcher = new SegmentReader();
        int localFileSize = fetcher.length(downurl);
        if (localFileSize == -1) {
            return false;
        }

        // Range read of the last BLOCK_SIZE bytes, starting at length minus 132.
        byte[] block = fetcher.readBytes(downurl, false, localFileSize - BLOCK_SIZE, BLOCK_SIZE);
        if (block == null || block.length != BLOCK_SIZE) return false;
        int offset = 0;
        int count = DeviceInfo.bytesToInt(block, offset);

        return false;
    }

    @Override
    public boolean phaserLocalFile(String sourcePath, String outPath, int devType) {
        RandomAccessFile fis = null;
        FileWriter fw = null;

        int validCount = 0;//获取的有效条数
        try {
            fis = new RandomAccessFile(sourcePath, "r");
            long fileSize = fis.length();
            if (fileSize <= 8) {
                return false;
            }
            byte[] block = new byte[BLOCK_SIZE];
            // The final block carries the record count in its first four bytes.
            long offset = fileSize - BLOCK_SIZE;
            fis.seek(offset);

            if (fis.read(block) != BLOCK_SIZE) {
                return false;
            }
            int count = DeviceInfo.bytesToInt(block, 0);
            // Counts outside 4..999 reject the file before the output file is created.
            if (count <= 3 || count >= 1000) {
                return false;
            }

            fw = new FileWriter(outPath);
            // The records fill the last count blocks, so a count of 10 starts the reads 1320 bytes
            // before the end, and the count-holding block is the last one read.
            offset = fileSize - BLOCK_SIZE * count;
            fis.seek(offset);
            for (int i = 0; i < count; i++) {
                int n = fis.read(block);

                int index = DeviceInfo.bytesToInt(block, 0);
                //数据错误
                if (index < i || index > count) {
                    break;
                }
                if (n == BLOCK_SIZE) {
                    int nameEnd = findStringEndPos(block, 4);
                    String item = new String(block, 4, nameEnd - 4);
                    // Only strings that begin with "20" after trimming are kept, and blank strings
                    // are dropped.
                    if (item.trim().length() > 0 && item.trim().startsWith("20")) {
                        validCount++;
                        fw.write("SP:BOTAI " + item);
                        fw.write("\n");
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fw);
        }

        // At least four lines must be written; after an exception the result still depends on the
        // lines written before it.
        return validCount > 3;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrack) {
        return false;
    }
}
