package lib.app.modules.camera.soc.detect;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.album.router.AlbumDeviceRouter;
import app.camera.msg.MstarApiSender;
import app.camera.msg.MstarCommandTable;
import app.camera.param.NvtApiSender;
import app.camera.settings.CommandSender;
import app.camera.settings.ICatchDeviceRouter;
import app.detect.NetworkConstants;
import app.detect.SocDetectInfo;
import app.net.http.HttpFileTransport;
import app.sdk.core.modules.camera.device.jieli.cmd.CmdSender;

import com.dalterex.app.core.custom.impl.soc.hilicon.HisiApiSender;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.vii.ViiApiSender;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

import org.json.JSONObject;

import java.util.Map;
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
    public static final int[] PROBE_ORDER = {1, 2, 3, 10, 4, 8};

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
            case 2: {
                String url = NetworkConstants.getMstarWifiSsidUrl().replace(NetworkConstants.dft_ipaddr_mstar, host);
                String body = AbsDevApiSender.httpGet(url);
                Map<String, String> wifi = MstarApiSender.parseValues(body);
                if (MstarApiSender.statusOf(body) != 0 || !wifi.containsKey("net.wifi_ap.ssid")) {
                    return null;
                }
                SocDetectInfo info = new SocDetectInfo();
                info.devType = 2;
                info.ipaddr = host;
                info.ssid = wifi.get("net.wifi_ap.ssid");
                return info;
            }
            case 3: {
                String body = AbsDevApiSender.httpGet(String.format(NetworkConstants.DETECTOR_URL_HISILICON, host));
                Map<String, String> wifi = body == null ? null : HisiApiSender.parse(body);
                if (wifi == null || HisiApiSender.codeOf(wifi) != 0 || !wifi.containsKey("wifissid")) {
                    return null;
                }
                SocDetectInfo info = new SocDetectInfo();
                info.devType = 3;
                info.ipaddr = host;
                info.ssid = wifi.get("wifissid");
                info.password = wifi.containsKey("wifikey") ? wifi.get("wifikey") : "";
                return info;
            }
            case 10: {
                JSONObject reply = ViiApiSender.parse(String.valueOf(AbsDevApiSender.httpGet(String.format(NetworkConstants.DETECTOR_URL_EEASY, host))));
                JSONObject attr = reply == null || reply.optInt("result", -1) != 0 ? null : reply.optJSONObject("info");
                if (attr == null) {
                    return null;
                }
                SocDetectInfo info = new SocDetectInfo();
                info.devType = 10;
                info.ipaddr = host;
                info.ssid = attr.optString("ssid");
                info.bssid = attr.optString("bssid");
                info.uuid = attr.optString("uuid");
                info.fwver = attr.optString("softver");
                return info;
            }
            case 4: {
                // The Jieli camera answers its UUID on its command port (other families listen on
                // the same port number, so a connect alone does not tell it).
                DeviceClient client = new DeviceClient();
                if (!client.create(CmdSender.hostOf(host), getSocketPort(4), AbsDevApiSender.CONNECT_TIMEOUT)) {
                    return null;
                }
                CmdInfo reply = client.request(new CmdInfo("UUID", CmdSender.GET, new ArrayMap<String, String>()), AbsDevApiSender.CONNECT_TIMEOUT);
                client.close();
                if (reply == null || reply.getErrorType() != 0) {
                    return null;
                }
                SocDetectInfo info = new SocDetectInfo();
                info.devType = 4;
                info.ipaddr = host;
                info.uuid = reply.getParams().get("uuid");
                return info;
            }
            case 8: {
                // An iCatch camera names its Wi-Fi "IC_..." and answers the SDK's transport.
                String ssid = ((PhoneService) DalterexSDK.getModule("module_phone")).netMgr.getValidConnectedSsid();
                if (!ssid.startsWith("IC_")) {
                    return null;
                }
                ICatchINETTransport transport = new ICatchINETTransport(host);
                try {
                    transport.prepareTransport();
                    transport.destroyTransport();
                } catch (IchTransportException e) {
                    return null;
                }
                SocDetectInfo info = new SocDetectInfo();
                info.devType = 8;
                info.ipaddr = host;
                info.ssid = ssid;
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
            case 2:
                // the camera model's command table: the sender and the parser read it
                if (dev.cmdMap == null) {
                    dev.cmdMap = new MstarCommandTable();
                }
                return new MstarApiSender();
            case 3:
                return new HisiApiSender();
            case 10:
                return new ViiApiSender();
            case 4:
                return new CmdSender();
            case 8:
                return new CommandSender();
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
            case 10:
            case 4:
                return new AbsDeviceRouter(context);
            case 8:
                return new ICatchDeviceRouter(context);
            case 3:
                return new HisiDeviceRouter(context);
            case 2:
                // the session's files come over HTTP from the camera
                dev.fileTransport = new HttpFileTransport(dev);
                return new AlbumDeviceRouter(context);
            default:
                return null;
        }
    }
}
