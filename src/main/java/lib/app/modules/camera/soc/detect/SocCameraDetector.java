package lib.app.modules.camera.soc.detect;

import android.content.Context;

import app.camera.param.NvtApiSender;
import app.detect.NetworkConstants;
import app.detect.SocDetectInfo;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Finds which family of camera the phone's Wi-Fi leads to, by the family's probe request that the
 * camera answers, and builds that family's sender and router.
 * <p>
 * The cameras sit at their families' fixed addresses (NetworkConstants). The system property
 * {@value #HOST_PROPERTY} ("host" or "host:port") puts every family at that address instead, and
 * {@value #MAIL_PORT_PROPERTY} their message socket at that port: a camera on another machine.
 */
public class SocCameraDetector {

    public static final String HOST_PROPERTY = "dalterex.camera.host";
    public static final String MAIL_PORT_PROPERTY = "dalterex.camera.mailport";

    /**
     * The families in the order they are probed.
     */
    public static final int[] PROBE_ORDER = {1};

    /**
     * The family whose probe the camera answers, -1 when none does.
     */
    public int detectDevType(String gatewayIp) {
        for (int type : PROBE_ORDER) {
            if (probe(type) != null) {
                return type;
            }
        }
        return -1;
    }

    /**
     * What the camera of this family tells of itself; devType -1 when it does not answer.
     */
    public SocDetectInfo detectByType(int devType) {
        SocDetectInfo info = probe(devType);
        return info != null ? info : new SocDetectInfo();
    }

    /**
     * The known camera's own family first, then every family.
     */
    public SocDetectInfo detect(Device dev) {
        SocDetectInfo info = probe(dev.devType);
        return info != null ? info : detectByType(detectDevType(null));
    }

    public SocDetectInfo probe(int devType) {
        String host = getIpAddr(devType);
        switch (devType) {
            case 1: {
                Document doc = NvtApiSender.parse(String.valueOf(AbsDevApiSender.httpGet("http://" + host + "/?custom=1&cmd=3029")));
                if (doc == null || NvtApiSender.statusOf(doc) != 0) {
                    return null;
                }
                SocDetectInfo info = new SocDetectInfo();
                info.devType = 1;
                info.ipaddr = host;
                info.ssid = text(doc, "SSID");
                info.password = text(doc, "PASSPHRASE");
                return info;
            }
            default:
                return null;
        }
    }

    private static String text(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    public int getSocketPort(int devType) {
        String port = System.getProperty(MAIL_PORT_PROPERTY);
        if (port != null) {
            return Integer.parseInt(port);
        }
        switch (devType) {
            case 1:
                return NetworkConstants.MAIL_SOCKET_PORT_NVT;
            case 3:
                return NetworkConstants.MAIL_SOCKET_SERVER_PORT_DRIVING_RECORD_HISILICON;
            case 4:
                return NetworkConstants.CMD_SOCKET_PORT_JIELI;
            case 7:
                return NetworkConstants.CTP_TCP_PORT;
            default:
                return 0;
        }
    }

    public String getIpAddr(int devType) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            return host;
        }
        switch (devType) {
            case 1:
                return NetworkConstants.DFT_IPADDR_NVT;
            case 2:
                return NetworkConstants.dft_ipaddr_mstar;
            case 3:
                return NetworkConstants.DFT_IPADDR_Hisilicon;
            case 4:
                return NetworkConstants.DFT_IPADDR_JIELI;
            case 8:
                return NetworkConstants.DFT_IPADDR_ICATCH;
            case 10:
                return NetworkConstants.DFT_IPADDR_EEASY;
            default:
                return NetworkConstants.DEFAULT_DEV_IP;
        }
    }

    /**
     * The sender of the camera's family, null for a family the app cannot drive.
     */
    public AbsDevApiSender createApiSender(Device dev) {
        switch (dev.devApiType) {
            case 1:
                return new NvtApiSender();
            default:
                return null;
        }
    }

    /**
     * The router of the camera's family; null for a family the app cannot drive.
     */
    public AbsDeviceRouter createRouter(Context context, Device dev) {
        switch (dev.devApiType) {
            case 1:
                return new AbsDeviceRouter(context);
            default:
                return null;
        }
    }
}
