/*
 * Turns GPS data from a video file into text lines through a callback from VideoLib. The library
 * delivers data blocks to an anonymous listener: 12-byte blocks of type 2 replace the stored
 * g-sensor reading, and each 32-byte block is decoded into one line that carries the most recent
 * reading. Lines go straight to the output writer while the library call runs. The line total is
 * kept in a one-element array so the listener can update it. The HTTP methods always return false.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import lib.common.base.kit.util.DeviceInfo;
import app.shared.core.base.util.IoUtils;
import app.base.util.Logger;
import app.util.StringUtils;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.video.VideoLib;

import java.io.FileWriter;

public class MstarSocGpsParser implements IGpsParser {

    public static String TAG = "MstarSocGpsParser";

    /**
     * 解析一个32字节的GPS数据块，并附上最近一次的G-sensor数据
     */
    private String phraseOneBlockGps(byte[] block, byte[] lastGsensor) {
        char ns = 'N';
        char we = 'E';
        // Block layout: latitude double at bytes 0-7, longitude double at 8-15, height int at 16,
        // speed short at 20, and date and time bytes at 22-27. The sign of each coordinate picks
        // the hemisphere letter.
        double lat = DeviceInfo.bytesToDouble(block, 0);
        if (lat < 0) {
            ns = 'S';
        }
        double lon = DeviceInfo.bytesToDouble(block, 8);
        if (lon < 0) {
            we = 'W';
        }
        int height = DeviceInfo.bytesToInt(block, 16);
        int vel = DeviceInfo.bytesToShort(block, 20);

        // The year is stored as an unsigned offset from 1900 and the month is zero-based, so bytes
        // 124 and 0 give 2024/01.
        int year = (block[22] & 0xFF) + 1900;
        int month = block[23] + 1;
        int day = block[24];
        int hour = block[25];
        int minute = block[26];
        int second = block[27];

        // Sensor ints are scaled by 1/10000, so 15000 prints as 1.500.
        int x = DeviceInfo.bytesToInt(lastGsensor, 0);
        int y = DeviceInfo.bytesToInt(lastGsensor, 4);
        int z = DeviceInfo.bytesToInt(lastGsensor, 8);

        float fx = (float) x / 10000;
        float fy = (float) y / 10000;
        float fz = (float) z / 10000;
        // A null result for a rejected month or day makes the caller skip the block.
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            return String.format("%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d km/h x:%.3f y:%.3f z:%.3f - H:%d -", year, month, day, hour, minute, second, ns, lat, we, lon, vel, fx, fy, fz, height);
        }
        return null;
    }

    @Override
    public boolean phaserLocalFile(String sourceDat, final String outGps, int devType) {

        FileWriter fw = null;
        // A one-element array lets the anonymous listener change the count from inside its
        // callback.
        final int[] count = {0};//总计数
        try {
            fw = new FileWriter(outGps);
            final FileWriter finalGpsWriter = fw;
            int ret = VideoLib.getInstance().phraseSocVideoGpsInfoMStar(sourceDat, new VideoLib.DataBlockListener() {
                // This buffer lives on the listener across callbacks, so each GPS line uses the
                // 12-byte block received most recently before it.
                public byte[] lastGsensor = new byte[12];

                @Override
                public void onRevDataBlock(int i, byte[] bytes) {
                    // An exception while decoding or writing a block is caught here, and only that
                    // block is dropped.
                    if (bytes.length == 32) {
                        try {
                            String gps = phraseOneBlockGps(bytes, lastGsensor);
                            if (!StringUtils.isEmpty(gps)) {
                                finalGpsWriter.write(gps);
                                finalGpsWriter.write("\n");
                                count[0] += 1;
                            }
                        } catch (Exception e) {
                        }
                    } else if (i == 2 && bytes.length == 12) {
                        // The values are copied into the listener's own buffer, not held by
                        // reference.
                        System.arraycopy(bytes, 0, lastGsensor, 0, lastGsensor.length);
                    }
                }
            });
            Logger.debug(TAG, "phraseSocVideoGpsInfoMStar ret:" + ret + ",path:" + sourceDat + ", valid count:" + count[0]);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        } finally {
            IoUtils.closeQuietly(fw);
        }
        // Success needs more than five written lines.
        return count[0] > 5;
    }

    @Override
    public boolean phaserHttpFile(String sourceURL, String outGps) {
        return false;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrack) {
        return false;
    }
}
