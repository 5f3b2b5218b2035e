package app.media;

import android.os.Environment;

public class PlayerConfig {

    public static final int PLAY_SUPPORT = 1;
    public static final int PLAY_UNSUPPORT = 0;
    public static final int PLAY_UNKNOW = -1;

    public static final int MDCODEC_PLAY_SUPPORT = 1;
    public static final int MDCODEC_PLAY_UNSUPPORT = 0;
    public static final int MDCODEC_PLAY_UNKNOW = -1;

    public static PlayerConfig instance;

    /**
     * Both support flags start at -1, meaning unknown, until something assigns them.
     */
    public static int isSupportCurPlayer = PLAY_UNKNOW;

    public static int isSupportMdCodec = MDCODEC_PLAY_UNKNOW;

    public static boolean isPlaybackSoftDecode = false;
    public static boolean isForceDropProfff3 = false;
    public static boolean isSavePriviewH264 = false;
    public static boolean isUseUdpReceicePreviewData = false;

    public static boolean isShowDropFrameNum = false;
    public static boolean IS_SHOW_DECODER_LOG = false;
    public static boolean IS_DEV_MOD = false;

    /**
     * Computed once at class load, in the app's own folder on external storage. CACHE_DIR copies
     * this value at load time, so a later change to TMP_DIR does not move CACHE_DIR.
     */
    public static String TMP_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Android/data/com.dalterex.app/tmp/";
    public static String CACHE_DIR = TMP_DIR + "cache/";

    public static String getCacheDir() {
        return CACHE_DIR;
    }
}
