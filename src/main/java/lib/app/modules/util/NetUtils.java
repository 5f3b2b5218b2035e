/*
 * Reads the joined Wi-Fi's addresses from the system WifiManager and returns them as dotted text.
 */
package lib.app.modules.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The addresses of the joined Wi-Fi: its gateway (the camera) and the phone's own.
 */
public class NetUtils {

    public static String getGatewayIp(Context context) {
        DhcpInfo info = wifi(context).getDhcpInfo();
        // A missing DhcpInfo yields an empty string instead of a failure.
        return info == null ? "" : Formatter.formatIpAddress(info.gateway);
    }

    public static String getLocalIp(Context context) {
        return Formatter.formatIpAddress(wifi(context).getConnectionInfo().getIpAddress());
    }

    private static WifiManager wifi(Context context) {
        // Fetched through the application context on every call, so any Context may be passed and
        // none is kept.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
