/*
 * Pulls GPS records out of a recorded video stream and writes each one as a text line to a GPS
 * file. The stream is walked in 188-byte blocks. A block whose first three bytes are 'G','C',0
 * holds a binary record, and one starting 'G',1,-28 holds a text sentence. The local scan picks a
 * record layout from the first usable block, keeps it in dataType, and may swap between two
 * layouts when one fails. The handle methods each decode one layout and share errCount, so too
 * many invalid dates stop the scan; both file scans report success only with at least five lines
 * written.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import lib.common.base.network.http.SegmentReader;
import app.base.util.Logger;
import lib.common.app.util.tool.ByteUtil;
import lib.common.app.util.tool.CloseHelper;
import app.core.util.TextUtil;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;

/**
 * Per-scan state lives in instance fields: the read buffers, the detected layout and the line and
 * error counters. Calls on one instance therefore share it, and phaserLocalFile resets it before
 * it starts.
 */
public class TsFileGpsParser implements IGpsParser
{
    public final static String TAG = "TsFileGpsParser";
    /**
     * Length of the marker at the start of each 188-byte block.
     */
    public static final int TS_FLAG_COUNT = 3;
    /**
     * Bytes read after the marker. Because this equals BLOCK_SIZE, a local read runs three bytes
     * into the following block.
     */
    public static final int TS_DATA_COUNT = 188;
    public static final int BLOCK_SIZE = 188;
    public final byte[] tsFlagBuffer = new byte[TS_FLAG_COUNT];
    public final byte[] tsDataBuffer = new byte[TS_DATA_COUNT];
    /**
     * Receives the 74 bytes that follow a 'G',1,-28 marker and one skipped byte; they are decoded
     * as text.
     */
    public final byte[] tsMstar844XDataBuffer = new byte[74];


    /**
     * Layout codes kept in dataType. MEIXIN uses single-byte date fields, JINGUANG is found by a
     * "gps_v" tag, and YUACHANG and LIANZHONGXIN are the two layouts tried against each other.
     */
    public final int dataType_MEIXIN = 0x01;
    public final int dataType_JINGUANG = 0x02;
    public final int dataType_YUACHANG = 0x03;
    public final int dataType_LIANZHONGXIN = 0x4;

    //-1 表示尚未识别数据类型，其他值为已识别的数据类型
    public int dataType = -1;

    /** 成功解析GPS数据的总行数 */
    public int count = 0;
    /**
     * Count of invalid-date records seen by the handlers; once it passes 5, a handler throws
     * IOException and the scan ends. Only handleLianZhongXinData sets it back to 0 on a valid
     * record, and phaserLocalFile clears it at start.
     */
    public int errCount = 0;
    /**
     * Reads the stream over HTTP in byte ranges and decodes every 'GC' block with the LIANZHONGXIN
     * layout only. Unlike the local scan, it stops at the first block with any other marker. The
     * record starts 10 bytes into the block, the same place the local scan reaches with handler
     * offset 7 after its 3-byte marker read.
     */
    @Deprecated
    @Override
    public boolean phaserHttpFile(String httpUrl, String gpsFile)
    {
        FileWriter fileWriter = null;
        SegmentReader reader = new SegmentReader();

        int fileSize = reader.length(httpUrl);
        //如果获取文件大小失败，设置文件大小默认为10M
        if (fileSize <= 0)
        {
            // With this fallback the scan can run past the real end of the file. It is then
            // bounded by the first block without the "GC" flag or whose flag cannot be read.
            fileSize = 10000000;
        }
        // Local counter, separate from the count field, which this method leaves unchanged.
        int count = 0;
        try
        {
            int blockCount = 0;
            //上一次读取的位置
            int startPosition = 0;

            byte[] flagBuffer = null;
            byte[] dataBuffer = null;
            //只解析以"GC"标志开头的数据块，遇到其他数据块即停止
            fileWriter = new FileWriter(gpsFile);
            do {
                // startPosition still holds the previous block's start, plus 10 after a GC block,
                // so this tests that the prior block ended before fileSize.
                if (startPosition + BLOCK_SIZE < fileSize) {
                    startPosition = blockCount * BLOCK_SIZE;
                    flagBuffer = reader.readBytes(httpUrl, true, startPosition, TS_FLAG_COUNT);
                    if (flagBuffer == null || flagBuffer.length != TS_FLAG_COUNT) {
                        break;
                    }

                    // Counted before the flag test so that a failed data read, which continues,
                    // moves on to the next block instead of retrying this one.
                    blockCount++;
                    if (flagBuffer[0] == 'G' && flagBuffer[1] == 'C' && flagBuffer[2] == 0) {
                        startPosition += 10;
                        dataBuffer = reader.readBytes(httpUrl, true, startPosition, TS_DATA_COUNT);
                        if (dataBuffer == null || TS_DATA_COUNT != dataBuffer.length) {
                            continue;
                        }

                        String gpsPhraseString = handleLianZhongXinData(dataBuffer, 0);
                        if (!TextUtil.isEmpty(gpsPhraseString)) {
                            fileWriter.write(gpsPhraseString);
                            fileWriter.write("\n");

                            count++;
                        }
                        continue;
                    }
                }
                // Reached for a block without the GC marker or once the size bound is hit, and
                // ends the scan.
                break;
            } while (true);
        }
        catch (Exception e)
        {
            // The IOException from too many invalid records lands here too; lines already written
            // stay in the file and still count toward the result.
            Logger.logException(TAG, e);
        }
        finally
        {
            CloseHelper.closeQuietly(fileWriter);
        }

        // At least five decoded lines are needed to report success.
        return count >= 5;
    }

    /**
     * 解析以4字节整数和8字节双精度数存储的GPS数据
     * @param dataBuff 数据块
     * @param startIndex 数据起始位置
     * @return 解析出的GPS数据行，数据无效时返回null
     * @throws IOException 连续无效数据超过5次
     */
    private String handleLianZhongXinData(byte[] dataBuff, int startIndex) throws IOException
    {
        String gpsPhraseString = null;
        int offset = startIndex;
        // Six 4-byte ints come first: two-digit year, month, day, hour, minute and second, 24
        // bytes in all.
        int year2Digit = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int month = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int day = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int hour = ByteUtil.bytesToInt(dataBuff, offset);
        // Adds 8 hours; past midnight the date moves on a day: hour 20 of 03/15 becomes 4 of 03/16.
        hour = hour + 8;
        offset += 4;
        int minute = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int second = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        // A failed month/day check gives null and raises errCount; the failure that takes errCount
        // past 5 throws.
        if (GpsDataPhraseHandler.isLineDataValid(month, day))
        {
            // Each direction and the status byte sit in an 8-byte slot, so offset moves 8 even
            // though only 4 or 1 bytes are read. The record spans 112 bytes and ends at 119 when
            // started at 7.
            int latDirect = ByteUtil.bytesToInt(dataBuff, offset);
            offset += 8;
            double latDouble = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            int lonDirect = ByteUtil.bytesToInt(dataBuff, offset);
            offset += 8;
            double lonDouble = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            double speed = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            double angle = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            double height = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            byte status = dataBuff[offset];
            offset += 8;
            double x = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            double y = ByteUtil.bytesToDouble(dataBuff, offset);
            offset += 8;
            double z = ByteUtil.bytesToDouble(dataBuff, offset);
            // The days carried by the +8 hour shift are added to day; GregorianCalendar is lenient
            // by default, so a day past the month's end rolls into the next month.
            GregorianCalendar date = new GregorianCalendar(2000 + year2Digit, month - 1, day + hour / 24);
            // %<t reuses the date argument for month and day, so hour % 24 is the next argument
            // taken. The int directions are printed with %c as characters.
            gpsPhraseString = String.format("%tY/%<tm/%<td %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f H:%.1f -",
                    date, hour % 24, minute, second, latDirect, latDouble,lonDirect, lonDouble, speed, x, y,z, angle, height);
            // A valid record restarts the run of invalid records.
            errCount = 0;
        }
        else
        {
            errCount++;
            if (errCount > 5)
            {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsPhraseString;
    }


    /**
     * 解析以4字节整数和浮点数存储的GPS数据，年份前加"20"
     * @param dataBuff 数据块
     * @param startIndex 数据起始位置
     * @return 解析出的GPS数据行，数据无效时返回null
     */
    private String handleNvtData(byte[] dataBuff, int startIndex) throws IOException
    {
        String gpsPhraseString = null;
        //dataType_JINGUANG 类型的数据需跳过前面32个字节
        int offset = startIndex;
        if (dataType == dataType_JINGUANG)
        {
            offset += 32;
        }
        // The record needs 48 bytes from offset: six 4-byte ints, four single bytes and five
        // 4-byte floats. With a 188-byte buffer, any offset of 140 or more returns null without
        // touching errCount.
        if (offset >= dataBuff.length - 48)
        {
            return null;
        }

        // The time fields come first here, then year, month and day, the reverse of
        // handleLianZhongXinData.
        int hour = ByteUtil.bytesToInt(dataBuff, offset);
        hour = hour + 8;
        offset += 4;
        int minute = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int second = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int year2Digit = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int month = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int day = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day))
        {
            byte status = dataBuff[offset];
            offset += 1;
            byte latDirect = dataBuff[offset];
            offset += 1;
            byte lonDirect = dataBuff[offset];
            offset += 1;
            offset += 1;//跳过一个字节
            //这里开始取浮点数据
            float latDouble = ByteUtil.bytesToFloat(dataBuff, offset);
            offset += 4;
            float lonDouble = ByteUtil.bytesToFloat(dataBuff, offset);
            offset += 4;

            float speed = ByteUtil.bytesToFloat(dataBuff, offset);
            if (dataType == dataType_JINGUANG) {
                // Speed is multiplied by 1.852 only for the JINGUANG layout before it is printed
                // as km/h.
                speed = speed * 1.852f;
            }

            offset += 4;
            float angle = ByteUtil.bytesToFloat(dataBuff, offset);
            offset += 4;

            float height = ByteUtil.bytesToFloat(dataBuff, offset);
            // A height rejected by isHeightInvalid is printed as 0.0 and the line is kept.
            if (GpsDataPhraseHandler.isHeightInvalid(height)) {
                height = 0;
            }
            GregorianCalendar date = new GregorianCalendar(2000 + year2Digit, month - 1, day + hour / 24);
            // %tY prints a four-digit year; the three dashes fill the x, y and z columns that this
            // layout does not have.
            gpsPhraseString = String.format("%tY/%<tm/%<td %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -", date, hour % 24, minute, second, latDirect, latDouble,lonDirect, lonDouble, speed, angle, height);
        }
        else
        {
            errCount++;
            if (errCount > 5)
            {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsPhraseString;
    }

    /**
     * 与handleNvtData相同，但年份前不加"20"
     * @param dataBuff 数据块
     * @param startIndex 数据起始位置
     * @return 解析出的GPS数据行，数据无效时返回null
     */
    private String handleJinGuangData(byte[] dataBuff, int startIndex) throws IOException
    {
        String gpsPhraseString = null;
        //dataType_JINGUANG 类型的数据需跳过前面32个字节
        int offset = startIndex;
        if (dataType == dataType_JINGUANG)
        {
            // The caller passes the index of the "gps_v" tag, so the record starts 32 bytes after
            // the tag; for example, a tag at 5 puts hour at 37.
            offset += 32;
        }
        // A tag found at 108 or later gives an offset of 140 or more, so that block yields null.
        if (offset >= dataBuff.length - 48)
        {
            return null;
        }

        int hour = ByteUtil.bytesToInt(dataBuff, offset);
        hour = hour + 8;
        offset += 4;
        int minute = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int second = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int year2Digit = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int month = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        int day = ByteUtil.bytesToInt(dataBuff, offset);
        offset += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day))
        {
            byte status = dataBuff[offset];
            offset += 1;
            byte latDirect = dataBuff[offset];
            offset += 1;
            byte lonDirect = dataBuff[offset];
            offset += 1;
            offset += 1;
            //这里开始取浮点数据
            float latDouble = ByteUtil.bytesToFloat(dataBuff, offset);
            offset += 4;
            float lonDouble = ByteUtil.bytesToFloat(dataBuff, offset);
            offset += 4;

            float speed = ByteUtil.bytesToFloat(dataBuff, offset);
            if (dataType == dataType_JINGUANG) {
                speed = speed * 1.852f;
            }

            offset += 4;
            float angle = ByteUtil.bytesToFloat(dataBuff, offset);
            offset += 4;

            float height = ByteUtil.bytesToFloat(dataBuff, offset);
            if (GpsDataPhraseHandler.isHeightInvalid(height)) {
                height = 0;
            }
            GregorianCalendar date = new GregorianCalendar(2000 + year2Digit, month - 1, day + hour / 24);
            // %ty prints the year as two digits, the only output difference from handleNvtData.
            gpsPhraseString = String.format("%ty/%<tm/%<td %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -", date, hour % 24, minute, second, latDirect, latDouble,lonDirect, lonDouble, speed, angle, height);
        }
        else
        {
            errCount++;
            if (errCount > 5)
            {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsPhraseString;
    }

    /**
     * 解析以单字节日期时间存储的GPS数据
     * @param dataBuff 数据块
     * @param startIndex 数据起始位置
     */
    private String handleMeixinXbData(byte[] dataBuff, int startIndex) throws IOException
    {
        String gpsPhraseString = null;

        int offset = startIndex;
        // The date and time are single bytes after a gpsInfo byte, followed by one pad byte. No +8
        // hour shift is applied in this layout.
        byte gpsInfo = dataBuff[offset++];
        byte year2Digit = dataBuff[offset++];
        byte month = dataBuff[offset++];
        byte day = dataBuff[offset++];
        byte hour = dataBuff[offset++];
        byte minute = dataBuff[offset++];
        byte second = dataBuff[offset++];
        offset++;

        if (GpsDataPhraseHandler.isLineDataValid(month, day))
        {
            byte valid = dataBuff[offset++];
            byte latDirect = dataBuff[offset++];
            byte lonDirect = dataBuff[offset++];
            byte fixFlag = dataBuff[offset++];
            // Speed is a 2-byte value printed as speed/100 with one decimal.
            int speed = ByteUtil.bytesToShort(dataBuff, offset);
            offset += 2;
            byte justValue = dataBuff[offset++];
            offset++;

            // Latitude and longitude are ints in ten-thousandths, so 223456 prints as 22.345600.
            int latDouble = ByteUtil.bytesToInt(dataBuff, offset);
            offset += 4;
            int lonDouble = ByteUtil.bytesToInt(dataBuff, offset);
            offset += 4;
            int angle = ByteUtil.bytesToInt(dataBuff, offset);
            offset += 4;
            int height = ByteUtil.bytesToInt(dataBuff, offset);
            offset += 4;

            int upHeight = ByteUtil.bytesToShort(dataBuff, offset);
            // upHeight is multiplied by 100 and printed as an int; downHeight is printed as read.
            upHeight *= 100;
            offset += 2;

            int downHeight = ByteUtil.bytesToShort(dataBuff, offset);

            // The year follows a literal "20". After the position come the fix flag, height,
            // speed, three dashes, angle, gpsInfo, justValue and the two heights.
            gpsPhraseString = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d",
                    year2Digit, month, day, hour, minute, second,
                    latDirect, (double)latDouble/10000, lonDirect, (double)lonDouble/10000,
                    fixFlag, (double)height, (double)speed/100, (double)angle, gpsInfo, justValue, upHeight, downHeight);

            //方向不是北纬、东经时丢弃
            if (latDirect != 'N' || lonDirect != 'E')
            {
                // This discard leaves errCount unchanged, unlike an invalid date.
                Logger.e(TAG,"latDouble error");
                gpsPhraseString = null;
            }
        }
        else
        {
            errCount++;
            if (errCount > 5)
            {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsPhraseString;
    }



    /**
     * Scans a local file block by block and handles two markers. 'GC',0 blocks are decoded by the
     * layout handlers, and 'G',1,-28 blocks are passed as text to ParserUtils.parseVideoGPRMC.
     * Unlike phaserHttpFile, blocks with any other marker are skipped rather than ending the scan.
     */
    @Override
    public boolean phaserLocalFile(String tsFile, String gpsFile, int devType)
    {

        RandomAccessFile radomeFile = null;
        FileWriter fileWriter = null;
        // Resets the shared fields so layout detection and the counters start fresh on each call.
        dataType = -1;
        count = 0;
        errCount = 0;
        try
        {
            radomeFile = new RandomAccessFile(tsFile, "r");
            long fileLength = radomeFile.length();
            // A file no longer than one block returns false; the finally block still closes it.
            if (fileLength <= TS_DATA_COUNT)
            {
                //文件太小
                return false;
            }
            fileWriter = new FileWriter(gpsFile);

            int readCount = 0;
            int blockIndex = 0;
            //上一个数据块的起始位置
            int position = 0;
            String gpsParseData = null;
            // position holds the previous block's start, so every block whose start lies before
            // fileLength is visited. The length check above guarantees the first pass.
            while (position + BLOCK_SIZE < fileLength)
            {
                position = blockIndex * BLOCK_SIZE;
                radomeFile.seek(position);
                // Incremented before any continue, so a short read skips the block.
                blockIndex++;
                readCount = radomeFile.read(tsFlagBuffer);
                if (readCount != TS_FLAG_COUNT)
                {
                    continue;
                }

                if (tsFlagBuffer[0] == 'G' && tsFlagBuffer[1] == 'C' && tsFlagBuffer[2] == 0)
                {
                    // The buffer begins right after the marker, so buffer index 7 is block offset
                    // 10.
                    readCount = radomeFile.read(tsDataBuffer);
                    if (readCount != TS_DATA_COUNT)
                    {
                        continue;
                    }

                    //识别数据类型，"gps_v"所在位置作为数据起始位置
                    int dataOffset = 0;
                    // Detection runs again on each block while the layout is unknown or JINGUANG,
                    // so the "gps_v" offset is looked up per block. If a JINGUANG block lacks the
                    // tag, dataOffset stays 0.
                    if (dataType == -1 || dataType == dataType_JINGUANG) {
                        // size is the 188 bytes just read; the search stops at j = size - 6, so j
                        // + 4 stays inside the buffer.
                        int size = readCount;

                        //通过包含"gps_v"字符串确定类型
                        for (int j = 0; j < size - 5; j++) {
                            if (tsDataBuffer[j] == 'g' && tsDataBuffer[j+1] == 'p' && tsDataBuffer[j+2] == 's' &&  tsDataBuffer[j+3] == '_' &&  tsDataBuffer[j+4] == 'v' ) {
                                dataType = dataType_JINGUANG;
                                dataOffset = j;
                                break;
                            }
                        }

                        // Without the tag, zero bytes at 1 and 2 plus byte 8 being neither 'A' nor
                        // 'B' selects YUACHANG; anything else selects MEIXIN. LIANZHONGXIN is
                        // reached only through the fallback below.
                        if (dataType == -1) {
                            if (tsDataBuffer[1] == 0 && tsDataBuffer[2] == 0 && tsDataBuffer[8] != 'A' && tsDataBuffer[8] != 'B') {
                                dataType = dataType_YUACHANG;
                            } else {
                                dataType = dataType_MEIXIN;
                            }
                        }
                    }

                    if (dataType != -1) {
                        gpsParseData = "";
                        // LIANZHONGXIN and YUACHANG each try the other's handler when their own
                        // returns nothing, and switch dataType if that works. An invalid date then
                        // counts twice toward errCount.
                        if (dataType == dataType_LIANZHONGXIN) {
                            gpsParseData = handleLianZhongXinData(tsDataBuffer, 7);

                            if (TextUtil.isEmpty(gpsParseData))
                            {
                                gpsParseData = handleNvtData(tsDataBuffer, 7);
                                if (TextUtil.isNotEmpty(gpsParseData))
                                {
                                    dataType = dataType_YUACHANG;
                                }
                            }

                        } else if (dataType == dataType_YUACHANG) {
                            gpsParseData = handleNvtData(tsDataBuffer, 7);

                            if (TextUtil.isEmpty(gpsParseData))
                            {
                                gpsParseData = handleLianZhongXinData(tsDataBuffer, 7);
                                if (TextUtil.isNotEmpty(gpsParseData))
                                {
                                    dataType = dataType_LIANZHONGXIN;
                                }
                            }
                        } else if (dataType == dataType_JINGUANG) {
                            // dataOffset is the tag position found in this block's search.
                            gpsParseData = handleJinGuangData(tsDataBuffer,dataOffset);
                        } else if (dataType == dataType_MEIXIN) {
                            gpsParseData = handleMeixinXbData(tsDataBuffer,7);
                        }

                        if (!TextUtil.isEmpty(gpsParseData))
                        {
                            fileWriter.write(gpsParseData);
                            fileWriter.write("\n");
                            count++;
                        }
                    }
                }
                else if ((tsFlagBuffer[0] == 'G' && (tsFlagBuffer[1] == 1 &&  tsFlagBuffer[2] == -28)))
                {
                    //以文本形式存储的GPRMC数据
                    radomeFile.skipBytes(1);
                    // Reached for the 'G',1,-28 marker; one byte after it is skipped, then exactly
                    // 74 bytes must be read or the block is dropped.
                    readCount = radomeFile.read(tsMstar844XDataBuffer);
                    if (readCount != tsMstar844XDataBuffer.length)
                    {
                        continue;
                    }

                    // The bytes are decoded with the platform default charset before the sentence
                    // is parsed.
                    String data = new String(tsMstar844XDataBuffer);
                    if (data.length() > 0) {
                        Logger.d(TAG, data);
                        String gpsLine = ParserUtils.parseVideoGPRMC(data);
                        if (!TextUtil.isEmpty(gpsLine))
                        {
                            fileWriter.write(gpsLine);
                            fileWriter.write("\n");
                            count += 1;
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            // Any exception ends the scan, including the IOException from too many invalid
            // records; lines already written are kept and still counted.
            Logger.logException(TAG, e);
        }
        finally
        {
            CloseHelper.closeQuietly(radomeFile);
            CloseHelper.closeQuietly(fileWriter);
        }

        // Success needs at least five lines, counted from both marker types together.
        return count >= 5;
    }

    /**
     * This parser does not support the call and always returns false.
     */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrack)
    {
        return false;
    }
}
