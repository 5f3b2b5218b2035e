/*
 * Finds GPS records embedded in a large video file by scanning it in windows for the ASCII marker
 * "freeGPS". For each window only the first marker is decoded. The bytes 12 past the first marker
 * found in the file fix the record layout for the rest of the scan, and one of three handlers
 * formats the data as text lines. Instance fields hold the chosen layout, the count of written
 * lines and the count of records with bad dates. phaserLocalFile resets them on each call. A
 * handler throws after more than five bad dates, which ends the whole scan.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import lib.common.base.kit.util.DeviceInfo;
import app.shared.core.base.util.IoUtils;
import app.base.util.Logger;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;

public class NvtSocGpsParser implements IGpsParser {

    public static String TAG = "NvtSocGpsParser";

    //数据格式类型
    public final int dataType_MEIXIN = 1;
    /**
     * Layout codes stored in dataType. YUACHANG and JINGUANG both go through handleNvtData, and
     * only JINGUANG has extra handling there.
     */
    public final int dataType_JINGUANG = 2;
    public final int dataType_YUACHANG = 3;
    public final int dataType_YOUQING = 4;

    /**
     * -1 means the layout is not detected yet. It is set at the first marker and then stays fixed
     * for the rest of the file.
     */
    public int dataType = -1;
    /**
     * Lines written during the current scan, compared against 5 for the result.
     */
    public int count = 0;
    /**
     * Records with a rejected month or day, summed over all windows of one scan.
     */
    public int errCount = 0;

    /**
     * 处理数据，每次解析10条
     */
    private void handleMeixinXbData(FileWriter writer, byte[] gpsData, int index) throws IOException {
        // Each record is 36 bytes: an 8-byte date header plus 28 data bytes. Ten records span 360
        // bytes, which matches the margin added in phaserLocalFile.
        for (int i = 0; i < 10; i++) {
            String line = "";
            int ns = 'N';
            int we = 'E';
            int vel = 0;
            double lon = 0.0d;
            double lat = 0.0d;
            int vertical = 0;
            int satellites = 0;

            // Single bytes are read signed, so values above 127 come out negative.
            int gps_info = gpsData[index++];
            int gps_year = gpsData[index++];
            int gps_month = gpsData[index++];
            int gps_day = gpsData[index++];
            int gps_hour = gpsData[index++];
            int gps_min = gpsData[index++];
            int gps_sec = gpsData[index++];
            int gps_res = gpsData[index++];
            if (GpsDataPhraseHandler.isLineDataValid(gps_month, gps_day)) {
                int gps_dir = gpsData[index++];
                ns = gpsData[index++];
                we = gpsData[index++];
                int spd = gpsData[index++];
                int bias = DeviceInfo.bytesToShort(gpsData, index);
                index += 2;
                satellites = gpsData[index++];
                index++;


                // Coordinates are ints divided by 10000, so 225432 becomes 22.5432.
                lat = DeviceInfo.bytesToInt(gpsData, index) / 10000.0d;
                index += 4;
                lon = DeviceInfo.bytesToInt(gpsData, index) / 10000.0d;
                index += 4;
                vertical = DeviceInfo.bytesToInt(gpsData, index);
                index += 4;
                int direction = DeviceInfo.bytesToInt(gpsData, index);
                index += 4;
                vel = DeviceInfo.bytesToShort(gpsData, index) * 100;
                index += 2;
                int volt = DeviceInfo.bytesToShort(gpsData, index);
                index += 2;

                // The year byte is a two-digit value printed after "20", so 24 gives 2024.
                line = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d", gps_year, gps_month, gps_day, gps_hour, gps_min, gps_sec, ns, lat, we, lon, spd, (double) direction, bias / 100.0, (double) vertical, gps_info, satellites, vel, volt);

                // Only records with the bytes 'N' and 'E' are written. Others are logged and
                // dropped without counting toward errCount.
                if (ns != 78 || we != 69) {//78->N;69->E
                    Logger.error(TAG, "latDouble error");
                } else {
                    writer.write(line);
                    writer.write("\n");
                    count++;
                }
            } else {
                // Skipping the data bytes keeps the 36-byte stride so the next record stays
                // aligned.
                index += 28;//跳过该条记录余下的28字节
            }
        }
    }

    /**
     * 处理nvt数据
     */
    private void handleNvtData(FileWriter writer, byte[] gpsData, int index) throws IOException {
        // Reads one record of six 4-byte time ints, fix and hemisphere bytes, then float
        // coordinates, speed and altitude. A bad date adds to errCount.
        String line = "";
        int ns = 'N';
        int we = 'E';
        float vel = 0.0f;
        float lon = 0.0f;
        float lat = 0.0f;
        float vertical = 0.0f;
        float high = 0.0f;
        if (dataType == dataType_JINGUANG) {
            index += 32;//此类型数据多出32字节，先跳过
        }

        // Time fields are 4-byte ints. The hour is shifted by +8; past midnight the date moves on a
        // day, so hour 20 of 03/15 becomes 4 of 03/16.
        int gps_hour = DeviceInfo.bytesToInt(gpsData, index) + 8;
        index += 4;
        int gps_min = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_sec = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_year = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_month = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_day = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        if (GpsDataPhraseHandler.isLineDataValid(gps_month, gps_day)) {
            int gpsFixType = gpsData[index++];
            ns = gpsData[index++];
            we = gpsData[index++];
            index += 1;//填充
            lat = DeviceInfo.bytesToFloat(gpsData, index);//浮点的
            index += 4;
            lon = DeviceInfo.bytesToFloat(gpsData, index);
            index += 4;
            vel = DeviceInfo.bytesToFloat(gpsData, index);
            if (dataType == dataType_JINGUANG) {
                // Speed in knots is converted to km/h, so 10 knots becomes 18.52.
                vel *= 1.852f;//节 -> km/h
            }
            index += 4;
            vertical = DeviceInfo.bytesToFloat(gpsData, index);
            index += 4;
            // The hour carry becomes an extra day. The calendar is lenient by default, so a day
            // past the month end rolls into the next month: day 32 of January gives February 1.
            GregorianCalendar gps_date = new GregorianCalendar(2000 + gps_year, gps_month - 1, gps_day + gps_hour / 24);
            if (dataType == dataType_JINGUANG) {
                // Height is read only for this layout, and isHeightInvalid values are written as
                // 0.
                high = DeviceInfo.bytesToFloat(gpsData, index);
                index += 4;
                if (GpsDataPhraseHandler.isHeightInvalid(high)) {
                    high = 0;
                }
                line = String.format("%tY/%<tm/%<td %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -", gps_date, gps_hour % 24, gps_min, gps_sec, ns, lat, we, lon, vel, vertical, high);
            } else {
                line = String.format("%tY/%<tm/%<td %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f - -", gps_date, gps_hour % 24, gps_min, gps_sec, ns, lat, we, lon, vel, vertical);
            }
            writer.write(line);
            writer.write("\n");
            count++;
        } else {
            errCount++;
            // The sixth bad date in one scan throws. phaserLocalFile catches it and stops, and the
            // lines already written stay in the output.
            if (errCount > 5) {//时间异常的数据超过5条认为数据有问题
                throw new IOException("the gps data error count > 5");
            }
        }
    }

    /**
     * 解析方式参考nvt
     */
    private void handleYouQINData(FileWriter writer, byte[] gpsData, int pos) throws IOException {
        String line = "";
        int ns = 'N';
        int we = 'E';
        float vel = 0.0f;
        float vertical = 0.0f;
        // This layout puts float latitude and longitude 24 bytes in, before the time ints.
        int index = pos + 24;
        float latitude = DeviceInfo.bytesToFloat(gpsData, index);
        index += 4;
        float longitude = DeviceInfo.bytesToFloat(gpsData, index);
        index += 4;
        int gps_hour = DeviceInfo.bytesToInt(gpsData, index) + 8;
        index += 4;
        int gps_min = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_sec = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_year = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_month = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        int gps_day = DeviceInfo.bytesToInt(gpsData, index);
        index += 4;
        if (GpsDataPhraseHandler.isLineDataValid(gps_month, gps_day)) {
            int gpsFixType = gpsData[index++];
            ns = gpsData[index++];
            we = gpsData[index++];
            index += 1;//填充
            index += 20;//跳过20字节
            float speed = DeviceInfo.bytesToFloat(gpsData, index);//浮点的
            // Speed is always treated as knots here, so 10 becomes 18.52 km/h.
            vel = 1.852f * speed;
            index += 4;
            vertical = DeviceInfo.bytesToFloat(gpsData, index);
            index += 4;
            // Skips five 4-byte fields to reach the accelerometer ints.
            index += 20;//4 + 4 + 4 + 4 + 4
            GregorianCalendar gps_date = new GregorianCalendar(2000 + gps_year, gps_month - 1, gps_day + gps_hour / 24);
            float accelerX = 0.0f;
            float accelerY = 0.0f;
            float accelerZ = 0.0f;
            // Accelerations are read only when 12 bytes remain in the buffer; otherwise they print
            // as 0.00.
            if (gpsData.length >= index + 12) {
                // Integer arithmetic runs before the float conversion, so 100 gives 1300 / 256 = 5
                // and prints 5.00.
                accelerX = DeviceInfo.bytesToInt(gpsData, index) * 13 / 256;
                index += 4;
                accelerY = DeviceInfo.bytesToInt(gpsData, index) * 13 / 256;
                index += 4;
                accelerZ = DeviceInfo.bytesToInt(gpsData, index) * 13 / 256;
            }
            line = String.format("%tY/%<tm/%<td %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.2f y:%.2f z:%.2f A:%.1f - -", gps_date, gps_hour % 24, gps_min, gps_sec, ns, latitude, we, longitude, vel, accelerX, accelerY, accelerZ, vertical);
            writer.write(line);
            writer.write("\n");
            count++;
        } else {
            errCount++;
            if (errCount > 5) {//时间异常的数据超过5条认为数据有问题
                throw new IOException("the gps data error count > 5");
            }
        }
    }

    @Override
    public boolean phaserLocalFile(String sourceDat, String outGps, int duration) {
        long start = System.currentTimeMillis();
        FileWriter fw = null;
        RandomAccessFile fis = null;
        // Resets the shared state so a reused instance starts each file clean.
        dataType = -1;
        count = 0;
        errCount = 0;
        try {
            // The writer opens before the size check, so outGps is created or truncated even when
            // the source is rejected.
            fw = new FileWriter(outGps);
            fis = new RandomAccessFile(sourceDat, "r");
            long fileSize = fis.length();
            // Sources of 1 MiB or less are rejected.
            if (fileSize <= 1024 * 1024) {
                return false;
            }
            int segment = duration;
            if (segment <= 0) segment = 60;
            // The stride is 90% of fileSize / segment. A 60,000,000-byte file with segment 60
            // gives 900,000, reads of 900,360 bytes and 66 windows. Each read reaches 360 bytes
            // past the next window's start.
            int reservedSize = (int) (0.9 * (fileSize / segment));
            int readOne = reservedSize + 360; // 留出偏差
            byte[] gpsData = new byte[readOne];
            int gpsLen = 0;

            int windowCount = (int) (fileSize / reservedSize);
            for (int window = 0; window < windowCount; window++) {
                fis.seek((long) window * reservedSize);
                gpsLen = fis.read(gpsData);
                //数据错误
                if (gpsLen < readOne / 2) {
                    continue;
                }
                // The gpsLen - 7 bound keeps i + 6 inside the bytes read.
                for (int i = 0; i < gpsLen - 7; i++) {
                    // find freeGPS keyword
                    if (gpsData[i] == 'f'
                            && gpsData[i + 1] == 'r'
                            && gpsData[i + 2] == 'e'
                            && gpsData[i + 3] == 'e'
                            && gpsData[i + 4] == 'G'
                            && gpsData[i + 5] == 'P'
                            && gpsData[i + 6] == 'S' ) {
                        // The layout bytes and record data begin 12 bytes after the marker start.
                        int index = i + 7;
                        index += 5;
                        //判断是哪一种数据

                        if (dataType == -1) {
                            // "gps" selects JINGUANG, "YOU" selects YOUQING, and one nonzero byte
                            // followed by three zeros selects YUACHANG. Anything else falls back
                            // to MEIXIN.
                            if (gpsData[index] == 'g'
                                    && gpsData[index + 1] == 'p'
                                    && gpsData[index + 2] == 's' ) {
                                dataType = dataType_JINGUANG;
                            } else if (gpsData[index] == 'Y'
                                    && gpsData[index + 1] == 'O'
                                    && gpsData[index + 2] == 'U'){
                                dataType = dataType_YOUQING;
                            } else if (gpsData[index] != 0
                                    && gpsData[index + 1] == 0
                                    && gpsData[index + 2] == 0
                                    && gpsData[index + 3] == 0) {
                                dataType = dataType_YUACHANG;
                            } else {
                                //暂不清楚是什么类型
                                dataType = dataType_MEIXIN;
                            }
                        }

                        //数据处理
                        if (dataType == dataType_MEIXIN) {
                            handleMeixinXbData(fw, gpsData, index);
                        } else if (dataType == dataType_YOUQING) {
                            handleYouQINData(fw, gpsData, index);
                        } else {
                            // Both JINGUANG and YUACHANG records go to handleNvtData.
                            handleNvtData(fw, gpsData, index);
                        }
                        //每段只处理第一个匹配
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including the bad-date limit, ends the scan. The finally block still
            // closes both files.
            Logger.exception(TAG, e);
        } finally {
            IoUtils.closeQuietly(fw);
            IoUtils.closeQuietly(fis);
        }
        Logger.debug(TAG, "cost:" + (System.currentTimeMillis() - start) + ",count:" + count);
        // Success needs at least five written lines.
        return count >= 5;
    }

    @Override
    public boolean phaserHttpFile(String downloadUrl, String outGps) {
        // The HTTP paths are not handled and always return false.
        return false;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrack) {
        return false;
    }
}
