/*
 * Pulls GPS track data out of recorded video files, either local or read over HTTP, and writes it
 * as one text line per point into a gps txt file. The two public entry points try vendor parsers
 * in a fixed order and stop at the first one that reports success. Parser objects are created
 * lazily and kept in fields for reuse by later calls. Local parsing uses a sibling file with the
 * "_pd" suffix as a marker. The mstar paths search the file tail for a "gsen"/"gsea" tag, then
 * walk backward in 32-byte records to a "gps0" tag.
 */
package com.dalterex.app.core.modules.album.handler;

import lib.common.base.kit.util.DeviceInfo;
import app.shared.core.base.util.IoUtils;
import app.base.util.Logger;
import lib.common.base.network.http.SegmentReader;
import app.kit.sdk.main.location.gps.model.GpsStatusInfo;
import app.detect.GpsSupport;
import lib.common.business.core.util.ByteUtils;
import app.util.FileUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.album.handler.parser.BotaiSpGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.MstarSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.NvtSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.TsFileGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.ViiSocGpsParser;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 解析gps 信息的入口类
 */
public class GpsDataPhraseHandler{

    /**
     * Used as the log tag by every Logger call in this class.
     */
    public static String TAG = GpsDataPhraseHandler.class.getSimpleName();

    public static final int BLOCK_SIZE = 188;
    public static final int BLOCK_BUFFER_SIZE = 128;
    public static final int TS_FLAG_COUNT = 3;
    public static final int TS_DATA_COUNT = 112;
    /**
     * Minimum number of GPS lines for a parse to count as successful; phraseMstarFile,
     * phaserMstarHttpVideoFile and phraseBytesData all compare against it.
     */
    public static final int VALID_GPS_COUNT = 5;

    /**
     * 解析后的GPS holdfile 后缀名
     */
    public static final String GPS_HOLD_SUFFIX = "_pd";

    /**
     * getInt converts only the first 4 bytes of whatever buffer it fills, so a 4-byte buffer reads
     * exactly one value.
     */
    public byte[] size4ByteBuffer = new byte[4];
    public byte[] dataHeadBuffer = new byte[20];
    public byte[] dataBlockBuffer = new byte[BLOCK_BUFFER_SIZE];
    public byte[] tsFlagBuffer = new byte[TS_FLAG_COUNT];
    public byte[] tsDataBuffer = new byte[TS_DATA_COUNT];

    // 每个解析类单例化
    public TsFileGpsParser tsFileGpsParser;
    /**
     * Each parser is null until the first call that needs it creates it; after that the same
     * instance is reused.
     */
    public ViiSocGpsParser viiSocGpsParser;
    public BotaiSpGpsParser botaiSpGpsParser;
    public NvtSocGpsParser nvtSocGpsParser;
    public MstarSocGpsParser mstarSocGpsParser;

    /**
     * Loose range check: 0 passes for both month and day, so only clearly impossible values fail,
     * such as month 13 or day 32.
     */
    public static boolean isLineDataValid(int month, int day){
        if (day < 0 || day > 31 || month < 0 || month > 12){
            return false;
        }
        return true;
    }

    /**
     * Returns the index of the first zero byte at or after start, or buf.length if there is none,
     * so buf[start, pos) is the string; if start is already at or past the end, start is returned.
     */
    public static int findStringEndPos(byte[] buf, int start){
        int pos = start;
        for(; pos < buf.length; pos++){
            if (buf[pos] == 0){
                break;
            }
        }
        return pos;
    }

    /**
     * Big-endian decode of four bytes; masking with 0xff stops sign extension, e.g. bytes 00 00 01
     * 02 give 258. index+3 must be inside the array.
     */
    public static int byteArrayToInt(byte[] b, int index) {
        return   (((int)b[index] & 0xff) << 24)
                | (((int)b[index+1] & 0xff) << 16)
                | (((int)b[index+2] & 0xff) << 8)
                | (b[index+3] & 0xff);
    }

    /**
     * Returns -1 when the read fills fewer bytes than the buffer holds; otherwise decodes the
     * first 4 bytes as a big-endian int.
     */
    public static long getInt(RandomAccessFile raf, byte[] readBuffer) throws IOException{
        long ret = -1;
        int rst = raf.read(readBuffer);
        if (rst == readBuffer.length){
            ret = byteArrayToInt(readBuffer, 0);
        }
        return ret;
    }

    /**
     * A short read yields ""; otherwise the text runs up to the first zero byte, decoded with the
     * platform default charset.
     */
    public static String getString(RandomAccessFile raf, byte[] readBuffer) throws IOException {
        String ret = "";
        int rst = raf.read(readBuffer);
        if (rst == readBuffer.length){
            ret = new String(readBuffer, 0, findStringEndPos(readBuffer, 0));
        }
        return ret;
    }

    /**
     * Altitudes are accepted only in the range 0 to 9999 inclusive.
     */
    public static boolean isHeightInvalid(float alt){
        return alt > 9999 || alt < 0;
    }

    /**
     * True once any of the first three lines gives a GpsStatusInfo marked valid; blank lines still
     * use up one of the three checks. A missing path, a directory or any exception yields false.
     */
    public static boolean isGpsTxtValid(String fullPath){
        File hgpTxtFile = new File(fullPath);
        boolean ret = false;
        InputStreamReader isr = null;
        try {
            if(!hgpTxtFile.isFile() || !hgpTxtFile.exists()){
                return ret;
            }
            isr = new InputStreamReader(new FileInputStream(hgpTxtFile));
            BufferedReader br =new BufferedReader(isr);
            int checkedLineCount = 0;
            String fileLine;
            // 检测前3行有效数据
            while(((fileLine = br.readLine()) != null && checkedLineCount < 3)){
                if (!StringUtils.isEmpty(fileLine.trim())){
                    GpsStatusInfo info = new GpsStatusInfo(fileLine);
                    if (info.valid){
                        ret = true;
                        break;
                    }
                }
                ++checkedLineCount;
            }
        }catch(Exception e){
            ret = false;
        }finally{
            IoUtils.closeQuietly(isr);
        }
        return ret;
    }

    /**
     * 尝试解析http视频文件
     */
    public boolean phaserHttpVideoFile(Device deviceInfo, String fullPathFile, String fullPathTxt){
        Logger.debug(TAG, " start phaserHttpVideoFile for:" + fullPathFile);

        // Unsupported devices return false before anything is read, and any existing txt file is
        // left untouched.
        if(!GpsSupport.isVideoGpsSupported(deviceInfo)){
            Logger.debug(TAG, "end phaserHttpVideoFile for: unsupport video pharse gps data.");
            return false;
        }
        // 根据不同的厂家进行解析
        boolean phrased = false;

        /**
         * mstar 解析 
         */
        if (deviceInfo.devType == 2){ // mstar
            // Only devType 2 tries the mstar HTTP layout first; every other device starts with the
            // Vii parser.
            phrased = phaserMstarHttpVideoFile(fullPathFile, fullPathTxt);
        }
        /**
         * Vii 解析
         */
        if (!phrased){
            if (viiSocGpsParser == null){
                viiSocGpsParser = new ViiSocGpsParser();
            }
            phrased = viiSocGpsParser.phaserHttpFile(fullPathFile, fullPathTxt);
        }

        // fhisilic 解析
        if (!phrased){
            // The fh trailer format is the last fallback for HTTP files.
            phrased = phaserFhHttpFile(fullPathFile, fullPathTxt);
        }

        Logger.debug(TAG, "end phaserHttpVideoFile for:" + fullPathFile + ", gps path:" + fullPathTxt +",ret;"+phrased);
        // On failure the txt file a parser may have partly written is removed, so a failed attempt
        // leaves no txt file behind.
        if (!phrased){
            // 删除错误的gps.txt文件
            File f = new File(fullPathTxt);
            if (f.exists()){
                f.delete();

            }
        }
        return phrased;
    }

    public boolean phraseLocalVideoFile(String fullPathFile, String fullPathTxt, int devType){
    	
    	Logger.debug(TAG, "start tp phrase gps info from :" + fullPathFile);
    	// 检测是否为非gps 文件
    	String fileName = FileUtils.getFileName(fullPathFile);
    	// Names starting with "video_" in any case are treated as having no GPS. Returning true
    	// makes the caller treat them as done.
    	if(fileName.toLowerCase().startsWith("video_")){ // video_-xxxxxcxc
    		Logger.debug(TAG, "end tp phrase gps info from :" + fullPathFile + ", rst: unsupport.");
    		return true;
    	}
    	
        // The marker file records an attempt. If it already exists, the method returns true
        // without parsing.
        File placeFile = new File(fullPathTxt + GPS_HOLD_SUFFIX);
        if (placeFile.exists()){
            Logger.debug(TAG, "end tp phrase gps info from :" + fullPathFile + ", rst: placeHold exist.");
            // 已经解析过了
            return true;
        }else{
            try{
                // A failure to create the marker is only logged and parsing continues, so the next
                // call will not see a marker.
                placeFile.createNewFile();
                Logger.debug(TAG, "tp phrase gps info from :" + fullPathFile + ", failed. create hold place.");
            }catch(IOException ioe){
                Logger.error(TAG, ioe);
            }
        }
        // 根据不同的厂家进行解析
        boolean phrased = false;
        // 解析 ts 文件
        if (fullPathFile.toLowerCase().endsWith("ts")){
            // Only names ending in "ts", in any case, try the ts parser first; the other parsers
            // run only while phrased is still false.
            if (tsFileGpsParser == null){
                tsFileGpsParser = new TsFileGpsParser();
            }
            phrased = tsFileGpsParser.phaserLocalFile(fullPathFile, fullPathTxt, devType);
        }

        // 解析vii
        if (!phrased){
            if (viiSocGpsParser == null){
                viiSocGpsParser = new ViiSocGpsParser();
            }
            phrased = viiSocGpsParser.phaserLocalFile(fullPathFile, fullPathTxt, devType);
        }

        // 解析普安
        
        if (!phrased){
            if (botaiSpGpsParser == null){
                botaiSpGpsParser = new BotaiSpGpsParser();
            }
            phrased = botaiSpGpsParser.phaserLocalFile(fullPathFile, fullPathTxt, devType);
        }
        
        // novatak 
        if (!phrased){
            if (nvtSocGpsParser == null){
                nvtSocGpsParser = new NvtSocGpsParser();
            }
            // the third argument is the clip's duration (s); 0 takes the parser's default
            phrased = nvtSocGpsParser.phaserLocalFile(fullPathFile, fullPathTxt, 0);
        }

        // mstar 解析
        if (!phrased){
            // The in-class mstar tail scan runs before the MstarSocGpsParser fallback.
            phrased = phraseMstarFile(fullPathFile, fullPathTxt);
        }
        if (!phrased){
            if (mstarSocGpsParser == null){
                mstarSocGpsParser = new MstarSocGpsParser();
            }
            phrased = mstarSocGpsParser.phaserLocalFile(fullPathFile, fullPathTxt, devType);
        }

        // Success removes the marker, while failure keeps it and deletes the txt file. A file that
        // failed once therefore returns true at the marker check on later calls, without a retry.
        if (!phrased){
            File gpsFile = new File(fullPathTxt);
            if (gpsFile.exists()) {
            	gpsFile.delete();
            }
        }else{
            placeFile.delete();
        }
        Logger.debug(TAG, "end tp phrase gps info from :" + fullPathFile + ", rst:" + phrased);
        return phrased;
    }

    /**
     * 解析fh 的http 视频文件
     */
    private boolean phaserFhHttpFile(String videoFullPath, String gpsFilePath){
        // Expected tail layout: the last 8 bytes are "&&&&" plus a 4-byte length, and the GPS
        // block is the last gpsLen bytes of the file. For example, with a size of 1,000,000 and a
        // length of 5,000, the block is read from offset 995,000.
        boolean ret = false;
        FileWriter gpsWriter = null;
        SegmentReader reader = new SegmentReader();
        int fileSize = reader.length(videoFullPath);
        // -1 from SegmentReader.length means the size could not be found, so nothing is attempted.
        if (fileSize == -1){
            return ret;
        }

        // get the flag len
        byte[] flag = reader.readBytes(videoFullPath, true, fileSize - 8, 8);
        if (flag == null || flag.length != 8){
            return ret;
        }
        String flagStr = new String(flag, 0 , 4);
        // check the flag
        if (!flagStr.equalsIgnoreCase("&&&&")){
            return ret;
        }
        int gpsLen = (int)ByteUtils.readInt(flag, 4);
        // Lengths outside 1 to 102,399 bytes are rejected before any block is fetched.
        if (gpsLen <= 0 || gpsLen >= 100 * 1024){
            return ret;
        }
        byte[] gpsData = reader.readBytes(videoFullPath, true, fileSize - gpsLen, gpsLen);
        if (gpsData == null || gpsData.length != gpsLen){
            return ret;
        }
        // write to gps.txt file
        try {
            gpsWriter = new FileWriter(gpsFilePath);
            ret = phraseBytesData(gpsData, gpsWriter, gpsLen);
        }catch(IOException ioe){
            Logger.error(TAG, ioe);
            ret = false;
        }finally {
            IoUtils.closeQuietly(gpsWriter);

            File f = new File(gpsFilePath);
            // After writing, a txt file shorter than 100 bytes is deleted whatever ret holds.
            if (f.exists() && f.length() < 100){
                f.delete();
            }
        }
        return ret;
    }

    /**
     * The writer is opened first, so the txt file is created or truncated even when the method
     * returns false early. The method searches backward through up to five 100 KB blocks from the
     * end for "gsen" or "gsea". The offset of the tag's 'g' is length - (blockCount-1)*L - (L -
     * (pos-3)), where L is the block size. For block 1 this is length - L + (pos-3), which is the
     * block start plus the index of 'g'. "gsea" adds 29 to that offset.
     */
    private boolean phraseMstarFile(String fullPathFile, String fullPathTxt){
        long startTime = System.currentTimeMillis();
        RandomAccessFile raf = null;
        FileWriter fw = null;
        int gpsCount = 0;
        try {
            fw = new FileWriter(fullPathTxt);
            raf = new RandomAccessFile(fullPathFile, "r");
            if (raf.length() <= 8){
                return false;
            }
            long gpsOffSetStart = 0;
            // 解析尾部
            byte[] tmpBuffer = new byte[1024*100];
            boolean gpsFound = false;
            int blockCount = 1;
            while(blockCount <= 5 && !gpsFound){
                // 开始读取
                // 10 w
                if (tmpBuffer.length * blockCount < raf.length()){
                    raf.seek(raf.length() - tmpBuffer.length*blockCount);
                    raf.read(tmpBuffer);
                    // 开始分析
                    for(int pos = tmpBuffer.length - 1; pos >= 3; --pos){
                        if (
                                (
                                        tmpBuffer[pos] == 'n' && tmpBuffer[pos-1] == 'e' && tmpBuffer[pos-2] == 's' && tmpBuffer[pos-3] == 'g'
                                )
                                ){
                            // 找到了 先找出gps 的数据位置
                            gpsOffSetStart = raf.length() - ((blockCount - 1)*tmpBuffer.length + (tmpBuffer.length - (pos - 3)));
                            gpsFound = true;
                            break;
                        }else if(
                                (
                                        tmpBuffer[pos] == 'a' && tmpBuffer[pos-1] == 'e' && tmpBuffer[pos-2] == 's' && tmpBuffer[pos-3] == 'g'
                                )
                                ){
                            gpsOffSetStart = raf.length() - ((blockCount - 1)*tmpBuffer.length + (tmpBuffer.length - (pos - 3))) + 29;
                            gpsFound = true;
                            break;
                        }
                    }
                    ++blockCount;
                }else{
                    break;
                }
            }
            // 尝试找第一个gpst
            int len = 32;
            long baseFirstGpsStart = (gpsOffSetStart - len);
            int valideCount = 1;
            long validGpsStartOffset = 0;
            for(int gpsLineNo = 1; gpsLineNo <= 10000; ++gpsLineNo) {
                // 开始 进行 gpst 的查找，找到gpsOffSetStart
                long offset = baseFirstGpsStart - (gpsLineNo*32 + 4);
                if (offset <= 0){
                    break;
                }else{
                    byte[] gpsBuffer = new byte[4];
                    raf.seek(offset);
                    raf.read(gpsBuffer);
                    if (gpsBuffer[0] == 'g' && gpsBuffer[1] == 'p' && gpsBuffer[2] == 's' && gpsBuffer[3] == '0'){
                        validGpsStartOffset = baseFirstGpsStart - gpsLineNo * 32;
                        break;
                    }
                }
                ++valideCount;
            }
            // Fewer than VALID_GPS_COUNT candidate records means no lines are written and the
            // method returns false.
            if (valideCount >= VALID_GPS_COUNT){
                // 开始解析 validCount 个数据
                // 开时读取到 buffer
                byte[] gpsData = new byte[valideCount * len];
                raf.seek(validGpsStartOffset);
                raf.read(gpsData);
                int currentPos = 0;
                for(int index = 0; index < valideCount; ++index){
                    // Records that fail validation are skipped. Success at the end depends on at
                    // least five lines actually written, not on the record count.
                    String gpsTxt = phaserMstarGpsLine(gpsData, currentPos);
                    if (gpsTxt != null){
                        fw.write(gpsTxt);
                        fw.write("\n");
                        gpsCount += 1;
                    }
                    currentPos += len;
                }
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }finally{
            IoUtils.closeQuietly(raf);
            IoUtils.closeQuietly(fw);
        }
        Logger.debug(TAG, "phraseMstarFile cost:" + (System.currentTimeMillis() - startTime)+",count:"+gpsCount);
        return gpsCount >= VALID_GPS_COUNT;
    }

    /**
     * Reads 31 bytes of a 32-byte record in this order: a latitude double, a longitude double, an
     * altitude float, a speed short, and then single signed bytes for year, month, day, hour,
     * minute, second, accuracy and a valid flag, followed by one more byte.
     */
    private String phaserMstarGpsLine(byte[] buffer, int currentPos){
        String result = null;
        int offset = currentPos;
        double lat = DeviceInfo.readDouble(buffer, offset);
        offset += 8;
        // The hemisphere letter comes from the sign, but the signed value is still printed. For
        // example, a latitude of -33.5 gives "S:-33.500000".
        char latFlag = lat < 0 ? 'S' : 'N';
        double lng = DeviceInfo.readDouble(buffer, offset);
        offset += 8;
        char lngFlag = lng < 0 ? 'W' : 'E';
        double alt = DeviceInfo.readFloat(buffer, offset);
        offset += 4;
        int speed = DeviceInfo.readShort(buffer, offset);
        offset += 2;
        int year = buffer[offset];
        ++offset;
        int month = buffer[offset];
        ++offset;
        int day = buffer[offset];
        ++offset;
        int hour = buffer[offset];
        ++offset;
        int min = buffer[offset];
        ++offset;
        int sec = buffer[offset];
        ++offset;
        int accuracy = buffer[offset];
        ++offset;
        int validFlag = buffer[offset];
        ++offset;
        int b = buffer[offset];

        // A record yields a line only when its flag byte is exactly 1 and its month and day pass
        // the range check; otherwise null is returned.
        if (validFlag != 1 || !isLineDataValid(month, day)){
            return result;
        }
        // The year byte is two digits after "20".
        result = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d km/h - - - A:%d H:%.1f -",
                year, month, day, hour, min, sec, latFlag, lat, lngFlag, lng
                , speed, accuracy, alt);
        return result;
    }

    /**
     * Uses the same tag and record search as phraseMstarFile, but each step is a ranged read
     * through SegmentReader. Here the txt file is created only once enough records are found.
     */
    private boolean phaserMstarHttpVideoFile(String videoFullPath, String gpsFilePath){
        long startTime = System.currentTimeMillis();
        SegmentReader reader = new SegmentReader();
        int fileSize = reader.length(videoFullPath);
        if (fileSize <= 0){
            Logger.warn(TAG, "can't get file length:"+videoFullPath);
            return false;
        }
        FileWriter fw = null;
        int gpsCount = 0;
        int HTTP_CACHE_SIZE = 1024*100;
        try {

            // 开始读取gpst
            long gpst = 0;
            int blockCount = 1;
            while(blockCount <= 5 && gpst == 0){
                int pos = (fileSize - blockCount*HTTP_CACHE_SIZE);
                // Block n starts at fileSize - n*100 KB. A start at or before 0 ends the search,
                // so the file must be larger than the block being read.
                if (pos <= 0){
                    break;
                }
                byte[] tmpBytes = reader.readBytes(videoFullPath, true, pos, HTTP_CACHE_SIZE);
                // A short or failed read skips only that block; the search goes on with the next
                // one, up to five blocks.
                if (tmpBytes == null || tmpBytes.length != HTTP_CACHE_SIZE){
                    ++blockCount;
                    continue;
                }
                for(int i = HTTP_CACHE_SIZE - 1; i >= 3; --i){
                    if (
                            (
                                    tmpBytes[i] == 'n' && tmpBytes[i-1] == 'e' && tmpBytes[i-2] == 's' && tmpBytes[i-3] == 'g'
                            )
                    ){
                        // 找到了 先找出gps 的数据位置
                        gpst = fileSize - ((blockCount - 1)*HTTP_CACHE_SIZE + (HTTP_CACHE_SIZE - (i - 3)));
                        break;
                    }else if(
                            (
                                    tmpBytes[i] == 'a' && tmpBytes[i-1] == 'e' && tmpBytes[i-2] == 's' && tmpBytes[i-3] == 'g'
                            )
                            ){
                        gpst = fileSize - ((blockCount - 1)*HTTP_CACHE_SIZE + (HTTP_CACHE_SIZE - (i - 3))) + 29;
                        break;
                    }
                }
                ++blockCount;
            }
            // gpst 的数据获取有效数据行数
            long gpsDataOffset = 0;
            int validBlockCount = 1;
            int recordSize = 32;
            long gpsStart = gpst - 32;
            // The backward "gps0" search is limited to 3000 steps and stops at the start of the
            // file. validBlockCount ends equal to the step at which the tag matched.
            for (int i = 1; i <= 3000; ++i){
                long pos = gpsStart - (32*i + 4);
                if (pos > 0){
                    byte[] tmpBytes = reader.readBytes(videoFullPath, true, pos, 4);
                    if (tmpBytes != null && tmpBytes.length == 4){
                        if (tmpBytes[0] == 'g' && tmpBytes[1] == 'p' &&
                                tmpBytes[2] == 's' && tmpBytes[3] == '0'
                        ){
                            gpsDataOffset = gpsStart - i*32;
                            break;
                        }
                    }
                    ++validBlockCount;
                }else{
                    break;
                }
            }
            if (validBlockCount >= VALID_GPS_COUNT){
                // 开始解析 validCount 个数据
                fw = new FileWriter(gpsFilePath);
                int totalBytes = validBlockCount * 32;
                // 开时读取到 buffer
                byte[] gpsData = reader.readBytes(videoFullPath, true, gpsDataOffset, totalBytes);
                if (gpsData != null && gpsData.length == totalBytes){
                    int currentPos = 0;
                    int prefixSize = 0;
                    // If bytes 2 and 3 are zero and byte 4 is not, parsing starts 4 bytes in. The
                    // fit check below then ends the loop before a record would run past the
                    // buffer.
                    if (gpsData[2] == 0 && gpsData[3] == 0 && gpsData[4] != 0){
                        prefixSize = 4;
                    }
                    currentPos += prefixSize;
                    for(int index = 0; index < validBlockCount; ++index){
                        String gpsTxt = phaserMstarGpsLine(gpsData, currentPos);
                        if (gpsTxt != null){
                            fw.write(gpsTxt);
                            fw.write("\n");
                            gpsCount += 1;
                        }
                        currentPos += recordSize;
                        if (currentPos + recordSize > gpsData.length){
                            break;
                        }
                    }
                }
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }finally{
            IoUtils.closeQuietly(fw);
        }
        Logger.debug(TAG, "phrase http MstarFile cost:" + (System.currentTimeMillis() - startTime)+",count:"+gpsCount);
        return gpsCount >= VALID_GPS_COUNT;
    }

    /**
     * Lines start at offset 92 and sit 128 bytes apart, each ending at a zero byte. The loop stops
     * before the final 8 bytes. For example, a gpsLen of 500 gives slots at 92, 220, 348 and 476.
     * A slot with no zero byte runs on to the buffer end, and blank lines are skipped.
     */
    private boolean phraseBytesData(byte[] buffer, FileWriter fw, int gpsLen) throws IOException{
        int validCount = 0;
        int offsetStart = 92;
        while(offsetStart < gpsLen - 8){
            int stringEndPos = findStringEndPos(buffer, offsetStart);
            String tempGpsLine = new String(buffer, offsetStart, stringEndPos - offsetStart);
            if (tempGpsLine.trim().length() > 0){
                Logger.debug(TAG, tempGpsLine);
                fw.write(tempGpsLine);
                fw.write("\n");
                ++validCount;
            }
            offsetStart += 128;
        }
        return validCount >= VALID_GPS_COUNT;

    }

}
