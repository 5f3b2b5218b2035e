/*
 * Holds static checks that decide which camera features and stream paths apply, based on the
 * current app mode in DalterexSDK and on fields of a Device such as API type, device type, soc,
 * sp, model and brand. It also has helpers for device ids, timestamps and the camera's host
 * address. No instance state is kept. Each method reads shared global state at call time, such as
 * DalterexSDK.appMode, the CameraService module, ConfigHolder's current config,
 * OuliConfig.ouliCode and PreviewSettings.previewMode, so results change when those change.
 * resolveDeviceId relies on findDeviceByBssid to keep generated ids unique, and getHostIp hands
 * the SDK context to getHostIpFromWifi.
 */
package app.detect;

import app.AppHolder;
import app.util.StringUtils;
import app.base.util.Logger;
import app.album.router.OuliConfig;
import app.detect.preview.PreviewSettings;
import app.detect.session.ConfigHolder;
import app.detect.session.DeviceProbe;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.MacHandler;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SocUtils {
    /**
     * Cuts the name at the first '$' only when it is past position 0, then keeps the part before
     * the first '@'. For example, "Cam$7@x" becomes "Cam" and "$Cam@x" becomes "$Cam". An empty or
     * null name is returned unchanged, and the device argument is not read.
     */
    public static String cleanName(Device device, String name) {
        if (StringUtils.isEmpty(name)) return name;
        int idx = name.indexOf('$');
        if (idx > 0) name = name.substring(0, idx);
        if (name.contains("@")) name = name.split("@")[0];
        return name;
    }

    /**
     * True only for the three listed app modes; isDevType8 and isPlainDevice use it to exclude
     * these modes.
     */
    public static boolean isDapingApp() {
        return DalterexSDK.appMode == AppMode.xiaoshuai_daping
                || DalterexSDK.appMode == AppMode.yilu_daping
                || DalterexSDK.appMode == AppMode.Viidure_daping;
    }

    public static boolean isStandardCamera() {
        // These two app modes are never standard, whatever device is connected.
        if (AppMode.honourrobot == DalterexSDK.appMode || AppMode.looking == DalterexSDK.appMode) return false;
        // With no connected device the answer is true. Because && binds tighter than ||, API types
        // 7 and 8 are excluded outright, while type 10 is excluded only together with the listed
        // soc string.
        Device d = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (d != null) {
            int apiType = d.devApiType;
            if (apiType == 7 || apiType == 8 || apiType == 10 && "eeasytech".equalsIgnoreCase(d.soc))
                return false;
        }
        return true;
    }

    /**
     * In the feichang mode the trimmed, lowercased version must start with one of four prefixes.
     * In the papago mode the brand must match, ignoring case. Every other mode accepts any device,
     * and an empty version or brand is rejected.
     */
    public static boolean isCompatibleDevice(Device device) {
        if (AppMode.feichang == DalterexSDK.appMode) {
            String ver = device.getVersion();
            if (StringUtils.isEmpty(ver)) {
                return false;
            }
            ver = ver.toLowerCase().trim();
            return ver.startsWith("fc") || ver.startsWith("dvr") || ver.startsWith("dch") || ver.startsWith("sunlink");
        } else if (AppMode.papago == DalterexSDK.appMode) {
            String brand = device.getBrand();
            if (StringUtils.isEmpty(brand)) {
                return false;
            }
            return brand.equalsIgnoreCase("PAPAGO");
        } else {
            return true;
        }
    }

    /**
     * The stick device counts only when its model matches the value for the current mode, or,
     * outside those modes, when its sp field matches. A missing service or stick device gives
     * false, as does every path that falls through.
     */
    public static boolean isHaloStick() {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService != null) {
            Device stickDevice = cameraService.getStickDevice();
            if (stickDevice != null) {
                String model = stickDevice.getModel();
                if (DalterexSDK.appMode == AppMode.xiaoshuai || DalterexSDK.appMode == AppMode.yilu || DalterexSDK.appMode == AppMode.lenovo) {
                    if ("H2980II".equalsIgnoreCase(model)) {
                        return true;
                    }
                } else if (DalterexSDK.appMode == AppMode.pasens) {
                    if ("m6a".equalsIgnoreCase(model)) {
                        return true;
                    }
                } else {
                    if ("HALO".equalsIgnoreCase(stickDevice.sp)) {
                        return true;
                    }
                }
            }
        }
        if (DalterexSDK.appMode == AppMode.hpmizhi) {
            return false;
        }
        return false;
    }

    /**
     * Rejects only the one listed model and only in the lingjing mode; null or empty models pass.
     */
    public static boolean isAllowedLingjing(Device device) {
        if (DalterexSDK.appMode == AppMode.lingjing) {
            String model = device.model;
            if (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("JL5601")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The camera answers the recording-duration query (Novatek cmd 2016, the JSON app API's
     * getrecduration), so the preview shows a running record time.
     */
    public static boolean supportsRecDuration(Device device) {
        return device.devApiType == 1 || device.devApiType == 10;
    }

    /** The camera takes a photo from the live view; the Jieli camera has no photo command. */
    public static boolean canSnapshot(Device device) {
        return device.devApiType != 4;
    }

    public static boolean isDvrType(Device device) {
        return device.devType == 7 || device.devType == 8 || device.devType == 10 || device.devType == 2;
    }

    public static boolean isNotDevType7(Device device) {
        return device.devType != 7;
    }

    /**
     * Null devices and the daping modes give false. devType 2 runs needsSpecialHandling and then
     * returns false; any other device returns true only for devType 8.
     */
    public static boolean isDevType8(Device device) {
        if (device != null && !isDapingApp()) {
            if (device.devType == 2) {
                needsSpecialHandling(device);
                return false;
            }
            return device.devType == 8;
        }
        return false;
    }

    /**
     * The order of checks decides the result. A disabled stream config overrides everything, then
     * a null device gives true, then a matching sp decides by app mode alone, and two papago
     * models plus two other app modes are excluded before the API type test.
     */
    public static boolean needsSpecialHandling(Device device) {
        if (!AppHolder.getInstance().config.streamConfig.isEnabled()) return false;
        if (device == null) return true;

        String sp = device.sp;
        if (!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("JUNTAIDA")) {
            return DalterexSDK.appMode == AppMode.papago;
        }

        if (DalterexSDK.appMode == AppMode.papago && ("f666".equalsIgnoreCase(device.model) || "GoSafe970".equalsIgnoreCase(device.model)))
            return false;

        if (DalterexSDK.appMode == AppMode.redtiger || DalterexSDK.appMode == AppMode.wolfbox) return false;

        // For API types other than 7 and 8, the result is false only when both soc and sp match
        // the listed values; if either differs it is true.
        if (8 != device.devApiType && 7 != device.devApiType) {
            return !"eeasytech".equalsIgnoreCase(device.soc)
                    || !"HUAXIN".equalsIgnoreCase(device.sp);
        }

        return false;
    }

    /**
     * The four listed models return false first. For a device whose sp matches, false comes only
     * when the global code is non-empty and starts with '0'; every other case, including a null
     * device, returns true.
     */
    public static boolean isNotOuliModel(Device device) {
        if (device == null) return true;

        String model = device.getModel();
        if (!StringUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("f986x") || model.equalsIgnoreCase("f986w")
                    || model.equalsIgnoreCase("f990x") || model.equalsIgnoreCase("f990w")) {
                return false;
            }
        }

        String sp = device.getSp();
        if (!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("OULI")) {
            if (!StringUtils.isEmpty(OuliConfig.ouliCode) && OuliConfig.ouliCode.charAt(0) == '0') {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Types 7 and 10 and all type 1 devices return directly, type 1 with brand BD giving true.
     * Types 4, 2 and any other type still pass through the mode-model and sp overrides below, with
     * defaultProxy left false for other types.
     */
    public static boolean needsProxyStream(Device device) {
        String sp = device.getSp();
        String model = device.getModel();
        boolean defaultProxy = false;

        int apiType = device.devApiType;
        if (apiType == 4) {
            // Type 4 proxies only when a current config exists and its mode is 1.
            defaultProxy = ConfigHolder.getInstance().current != null && ConfigHolder.getInstance().current.getMode() == 1;
        } else if (apiType == 2) {
            // Type 2 proxies when the brand is empty, when it is neither of two brands and the app
            // mode is neither of two modes, or when the model is C029HM.
            defaultProxy = StringUtils.isEmpty(device.getBrand()) ||
                    ((!device.getBrand().equals("WJC")) && (!device.getBrand().equals("pasens"))
                            && AppMode.feichang != DalterexSDK.appMode && AppMode.papago != DalterexSDK.appMode) ||
                    !StringUtils.isEmpty(model) && model.equalsIgnoreCase("C029HM");

            // A matching sp replaces that result: the stream proxies unless the global code has at
            // least 24 characters with '1' at index 23. For example, a 24-character code ending in
            // '1' gives no proxy. The x3 model in hpmizhi mode never proxies.
            if (!StringUtils.isEmpty(sp) && "OULI".equalsIgnoreCase(sp)) {
                String ouliCode = OuliConfig.ouliCode;
                defaultProxy = StringUtils.isEmpty(ouliCode) || ouliCode.length() < 24 || ouliCode.charAt(23) != '1';
                if (!StringUtils.isEmpty(model) && DalterexSDK.appMode == AppMode.hpmizhi && model.equalsIgnoreCase("x3")) {
                    defaultProxy = false;
                }
            }

            // An explicit transport overrides all type-2 rules above: tcp means no proxy and udp
            // means proxy, while any other value keeps the computed result.
            if ("tcp".equalsIgnoreCase(device.streamTransport)) {
                defaultProxy = false;
            } else if ("udp".equalsIgnoreCase(device.streamTransport)) {
                defaultProxy = true;
            }
        } else if (apiType == 7) {
            return PreviewSettings.previewMode == 0;
        } else if (apiType == 1 && "BD".equals(device.brand)) {
            return true;
        } else if (device.devApiType == 10) {
            // Type 10 proxies unless the transport is tcp, which includes a null transport.
            return !"tcp".equalsIgnoreCase(device.streamTransport);
        } else if (device.devApiType == 1) {
            return false;
        }

        // These overrides return true even after type 4 or type 2 computed false.
        if (AppMode.pasens == DalterexSDK.appMode && !StringUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("m6a") || model.equalsIgnoreCase("g13max")) {
                return true;
            }
        }

        if (!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("MEIXIN")) {
            return true;
        }

        return defaultProxy;
    }

    /**
     * Playback needs an app mode outside the six listed ones, a devType other than 8 and 10, and
     * either front view off or devType 1.
     */
    public static boolean supportsPlayback(Device d) {
        return DalterexSDK.appMode != AppMode.looking && DalterexSDK.appMode != AppMode.hpmizhi
                && DalterexSDK.appMode != AppMode.mufuvideo && DalterexSDK.appMode != AppMode.fitcamx
                && DalterexSDK.appMode != AppMode.wuling && DalterexSDK.appMode != AppMode.motocam
                && d.getDevType() != 8 && d.getDevType() != 10
                && (!d.params.isViewedFront() || d.devType == 1);
    }

    public static boolean isEeasytechOrAspiring(Device d) {
        return (DalterexSDK.appMode == AppMode.aspiring && d.devType == 1) || d.devType == 10 && "eeasytech".equalsIgnoreCase(d.soc);
    }

    /**
     * True when the stream cannot go through API type 7, that is for a null device, an empty URL
     * or any other API type.
     */
    public static boolean isInvalidStreamApi(Device device, String streamUrl) {
        return device == null || StringUtils.isEmpty(streamUrl) || device.devApiType != 7;
    }

    public static boolean isMotocamDevice(Device device) {
        if (device != null) {
            int devType = device.devType;
            if (devType != 9 && devType != 8 && DalterexSDK.appMode == AppMode.motocam) {
                return false;
            }
        }
        return false;
    }

    public static boolean isUnsupported(Device d) {
        return false;
    }

    /**
     * With a stick device present and exactly one device in the list, the answer comes from the
     * stick's devType. Otherwise it falls back to whether GPS is unsupported, queried with a null
     * argument.
     */
    public static boolean isSingleStickDevice() {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService != null) {
            Device stickDevice = cameraService.getStickDevice();
            if (stickDevice != null && cameraService.getDeviceList().size() == 1) {
                return stickDevice.devType == 8 || stickDevice.devType == 7 || stickDevice.devType == 10;
            }
        }
        return !GpsSupport.isGpsSupported(null);
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Prefers a MAC looked up by IP, then one taken from the SSID; an id is generated only when
     * both are empty.
     */
    public static String resolveDeviceId(List<Device> deviceList, String ssid, String ip) {
        String deviceId = MacHandler.getMacByIpAddress(ip);
        if (!StringUtils.isEmpty(deviceId)) return deviceId;

        deviceId = MacHandler.getMacFromSSID(ssid);
        if (!StringUtils.isEmpty(deviceId)) return deviceId;

        // No MAC available: build an IMEI-based id that no listed device already uses
        int num = (int) ((Math.random() * 9.0 + 1.0) * 10000.0);
        while (true) {
            deviceId = DalterexSDK.getModule(PhoneService.class).getImei() + "_" + num++;
            // Uniqueness is checked against each device's bssid field, so generated ids share one
            // space with bssids.
            if (findDeviceByBssid(deviceList, deviceId) == null) {
                break;
            }
        }
        return deviceId;
    }

    public static boolean isPlainDevice(Device device) {
        // A null device skips the multi-storage and devType tests but still needs a mode outside
        // the daping modes and the five listed ones.
        return (device == null || !device.params.hasMultiStorage()) && !isDapingApp()
                && AppMode.kroad != DalterexSDK.appMode
                && AppMode.honourrobot != DalterexSDK.appMode
                && AppMode.looking != DalterexSDK.appMode
                && AppMode.theta != DalterexSDK.appMode
                && AppMode.papago != DalterexSDK.appMode
                && (device == null || device.devType != 10 && device.devType != 8 && device.devType != 7);
    }

    public static boolean isDisabled(Device device) {
        return false;
    }

    public static void prefixModelToUuid(Device device, boolean persist) {
        // The startsWith check stops repeated calls from stacking prefixes: model X1 and uuid abc
        // give X1_abc, and a second call leaves that unchanged. The device is saved only when
        // persist is set and it already has a positive id.
        if (!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.devUuid) && !device.devUuid.startsWith(device.model)) {
            device.devUuid = device.model + "_" + device.devUuid;
            if (persist && device.getId() > 0) {
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                if (cameraService != null) {
                    cameraService.devDao.save(device);
                }
            }
        }
    }

    /**
     * Scans the list and returns the first device whose bssid equals the argument. A null argument
     * throws on equals, while null bssid fields simply don't match.
     */
    public static Device findDeviceByBssid(List<Device> list, String bssid) {
        for (Device d : list) {
            if (bssid.equals(d.bssid)) {
                return d;
            }
        }
        return null;
    }

    public static int getDecoderType(Device d) {
        // API type 4 probes the device with the current config: status 0 gives 1, while any other
        // status or a missing config gives 2. devType 8 gives 7, and all others pick 9 or 1 from
        // the global hardware-decoder flag.
        if (d.devApiType == 4) {
            return (ConfigHolder.getInstance().current != null
                    && DeviceProbe.probe(d, ConfigHolder.getInstance().current).status == 0) ? 1 : 2;
        } else if (d.devType == 8) {
            return 7;
        } else {
            return DalterexSDK.configMgr.config.isHwDecoder ? 9 : 1;
        }
    }

    public static long parseTimestamp(String ts, SimpleDateFormat fmt) {
        // Drops underscores and keeps the first 14 characters, so the caller's format must parse
        // exactly that shape. Fewer than 14 remaining characters throws from substring, which the
        // catch does not handle. A parse failure is logged and the current time is returned
        // instead.
        ts = ts.replace("_", "").substring(0, 14);
        try {
            Date p = fmt.parse(ts);
            return p.getTime();
        } catch (ParseException e) {
            Logger.error("SocUtils", e);
            return System.currentTimeMillis();
        }
    }

    public static String getHostIp() {
        return getHostIpFromWifi(DalterexSDK.getContext());
    }

    public static String getHostIpFromWifi(Context context) {
        WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        String ip = null;

        try {
            // First tries the DHCP server address; an empty or all-zero result means none, so the
            // code falls through to the connection info.
            DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
            ip = Formatter.formatIpAddress(dhcpInfo.serverAddress);
            if (!StringUtils.isEmpty(ip) && !ip.equals("0.0.0.0")) {
                return ip;
            }
        } catch (Exception e) {
            Logger.error("SocUtils", "getHostIp.getDhcpInfo", e);
        }

        try {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                if (StringUtils.isEmpty(ip) || ip.equals("0.0.0.0")) {
                    return null;
                }

                int idx = ip.lastIndexOf('.');
                return ip.substring(0, idx) + ".1";
            }
        } catch (Exception e) {
            Logger.error("SocUtils", "getHostIp.WifiInfo", e);
        }

        return null;
    }
}
