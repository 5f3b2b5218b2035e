/*
 * Fixed addresses, ports, URL templates and path fragments for reaching each device family. Values
 * holding %s are templates that the caller fills with a host. Others are built once at class load
 * with String.format from the default address beside them. A few fields are non-final statics that
 * other code can reassign.
 */
package app.detect;

import generalplus.com.GPCamLib.CamWrapper;

public class NetworkConstants {
    public static final String DEFAULT_DEV_IP = "192.168.1.1";


    // hisilicon
    public static final String DFT_IPADDR_Hisilicon = "192.168.0.1";
    /**
     * Template with %s for the host.
     */
    public static final String DETECTOR_URL_HISILICON = "http://%s/cgi-bin/hisnet/getwifi.cgi?";
    public static final String HTTP_URL_PRE_HISILICON = "/cgi-bin/hisnet/";
    public static final int MAIL_SOCKET_SERVER_PORT_SPORT_CAMERA_HISILICON = 9000;
    public static final int MAIL_SOCKET_SERVER_PORT_DRIVING_RECORD_HISILICON = 9002;


    public static final String DFT_IPADDR_NVT = "192.168.1.254";
    public static final String DFT_WIFI_PWD_NVT = "1234567890";
    /**
     * Formatted at class load, so it keeps the value DFT_IPADDR_NVT has then; the logout URL below
     * is built the same way.
     */
    public static final String DETECTOR_URL_NVT = String.format("http://%s/?custom=1&cmd=3029", DFT_IPADDR_NVT);
    public static final String DETECTOR_URL_NVT_LOGINOUT = String.format("http://%s/?custom=1&cmd=3035", DFT_IPADDR_NVT);
    //allwin
    public static final String DFT_IPADDR_ALLWIN = "192.168.10.1";
    public static final int DFT_HTTP_PORT_ALLWIN=8082;
    /**
     * The int port is formatted through %s, giving host:8082 in the URL.
     */
    public static final String DETECTOR_URL_ALLWIN = String.format("http://%s:%s/api/getdeviceinfo/?custom=1&cmd=2001",DFT_IPADDR_ALLWIN,DFT_HTTP_PORT_ALLWIN);
    public static final String DFT_IPADDR_EEASY = "192.168.169.1";
    /**
     * Unlike the NVT detector URL, this is left as a template with %s for the host.
     */
    public static final String DETECTOR_URL_EEASY = "http://%s/app/getdeviceattr";
    public static final String RTSP_URL_SUFFIX_EEASY = ":554";
    public static final String HTTP_URL_PRE_EEASY = "/app/";

    //huiying
    public static final String DFT_IPADDR_HUIYING = "192.168.201.1";
    public static final String DETECTOR_URL_HUIYING = String.format("http://%s/?cmd=302&param=network_ap",DFT_IPADDR_HUIYING);
    public static final String HTTP_URL_PRE_HUIYING = "/?cmd=";
    public static final String RTSP_URL_SUFFIX_HUIYING = "/live/ch00_";

    //mstar
    public static String dft_ipaddr_mstar = "192.72.1.1";
    public static String getMstarWifiSsidUrl() {
        return "http://" + dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Net.WIFI_AP.SSID";
    }
    public static final String HTTP_URL_PRE_MSTAR= "/cgi-bin/Config.cgi?action=";
    public static final String RTSP_URL_SUFFIX_MSTAR = "/liveRTSP/av4";
    public static final String RTSP_URL_SUFFIX_MSTAR_V1 = "/liveRTSP/v1";
    public static final String RTSP_URL_SUFFIX_MSTAR_HP_V3 = "/liveRTSP/v3";

    public static final int CMD_SOCKET_PORT_JIELI = 3333;
    public static final String RTSP_URL_SUFFIX_JIELI = "/264_pcm_rt/XXX.sd";
    public static final String DFT_IPADDR_JIELI = "192.168.1.1";
    public static final String DFT_HTTP_PORT_JIELI = "8080";
    //nomal
    public static final int MAIL_SOCKET_CONN_TIME_OUT = 10000;
    public static final int MAIL_SOCKET_READ_TIME_OUT = 5000;

    public static final String DFT_IPADDR_ICATCH = "192.168.1.1";

    //GP
    public static final int CTP_TCP_PORT = 3333;
    /**
     * Taken from the CamWrapper class at class load rather than written as a literal.
     */
    public static final String DFT_IPADDR_GOPLUS = CamWrapper.COMMAND_URL;

    public static final String DFT_IPADDR_NELLO = "192.168.1.1";
    public static final int MAIL_SOCKET_PORT_NVT = 3333; // nvt
    public static final String HTTP_URL_PRE_NELLO = "/ini.htm?cmd=";
    public static final String RTSP_URL_SUFFIX_NELLO = "/livesubstream.h264";
    /**
     * Both NPD addresses are non-final, so they can be reassigned at run time.
     */
    public static String DFT_IPADDR_NPD_1 = "192.72.1.1";
    public static String DFT_IPADDR_NPD_2 = "192.168.1.1";
    /**
     * Template with %s for the host.
     */
    public static final String UPDATE_URI_NPD = "http://%s/cgf-bin/FWupload.cgi";
    public static final String UPDATE_URI_NVT = "http://%s/FW96655A.bin";//nvt dv升级路径
    public static final String HTTP_URL_PRE_NVT = "";
    public static final String RTSP_URL_SUFFIX_NVT = "/xxxx.mov";
    /**
     * These path fragments are mutable statics, unlike the final constants around them.
     */
    public static String NVT_VIDEO_PATH_FRAGMENT = "/CARDV/MOVIE/";
    public static String NVT_IMG_PATH_FRAGMENT = "/CARDV/PHOTO/";
    public static String VII_TRACK_TXT_PATH_FRAGMENT = "/GPSdata/";

    public static final int MAIL_SOCKET_PORT_ALLWIN = 9999;
}
