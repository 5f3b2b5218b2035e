/*
 * Wraps the system ConnectivityManager and WifiManager to read the joined Wi-Fi's name, to tell
 * whether the active network is Wi-Fi, and to bind or release the whole app's traffic. Binding is
 * process-wide: after switchToPriorityNetwork binds a network, every socket the app opens uses it
 * until the binding is released.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.StringUtils;

/**
 * The phone's networks: the Wi-Fi it has joined (the camera's) and which network the app is bound to.
 */
public class NetworkMgr {

    public final Context context;
    public final ConnectivityManager netConnMgr;
    public final WifiManager wifiMgr;

    public NetworkMgr(Context context) {
        this.context = context;
        this.netConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID of the joined Wi-Fi without its quotes, or "" when there is none.
     */
    public String getValidConnectedSsid() {
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null || StringUtils.isEmpty(info.getSSID())) {
            return "";
        }
        String ssid = StringUtils.cleanSsid(info.getSSID());
        // "<unknown ssid>" is what Android reports when the name cannot be read, so it is treated
        // the same as no Wi-Fi.
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    public boolean isWifiConnected() {
        Network network = netConnMgr.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : netConnMgr.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Whether the app's traffic is bound to the camera's network.
     */
    public boolean isBindDevNetwork() {
        // True for any bound network, not only a camera's.
        return netConnMgr.getBoundNetworkForProcess() != null;
    }

    /**
     * true binds the app to the camera's Wi-Fi again; false releases it to the phone's priority
     * network (the one with internet).
     */
    public void switchToPriorityNetwork(boolean toDevNetwork) {
        Network wifi = null;
        if (toDevNetwork) {
            // When several Wi-Fi networks are present the last one listed wins; if none is found
            // wifi stays null, so true then releases the binding just as false does.
            for (Network n : netConnMgr.getAllNetworks()) {
                NetworkCapabilities caps = netConnMgr.getNetworkCapabilities(n);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    wifi = n;
                }
            }
        }
        netConnMgr.bindProcessToNetwork(wifi);
    }
}
