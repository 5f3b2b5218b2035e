/*
 * Derives a camera's MAC address either from the phone's ARP table, given the camera's IP, or from
 * the hex digits its Wi-Fi name ends with. Both return "" rather than null when nothing is found.
 */
package com.dalterex.app.core.modules.base.handler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a camera's MAC address, the id it is known by.
 */
public class MacHandler {

    public static final Pattern SSID_MAC = Pattern.compile("([0-9A-Fa-f]{12})$");

    /**
     * The MAC that the phone's ARP table holds for the address, or "".
     */
    public static String getMacByIpAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                // The columns of /proc/net/arp are IP, HW type, flags, HW address, so cols[3] is
                // the MAC; the header row never matches an IP, and an all-zero MAC marks an
                // unresolved entry.
                if (cols.length >= 4 && cols[0].equals(ip) && !"00:00:00:00:00:00".equals(cols[3])) {
                    return cols[3];
                }
            }
        } catch (Exception e) {
            // no ARP table readable
        }
        return "";
    }

    /**
     * The MAC that an SSID ends with (12 hex digits), as aa:bb:cc:dd:ee:ff, or "".
     */
    public static String getMacFromSSID(String ssid) {
        if (ssid == null) {
            return "";
        }
        // Colons and dashes go first, so "CAM-A1B2C3D4E5F6" becomes "CAMA1B2C3D4E5F6", the
        // anchored pattern takes its last 12 hex digits, and the loop yields "a1:b2:c3:d4:e5:f6".
        Matcher m = SSID_MAC.matcher(ssid.replace(":", "").replace("-", ""));
        if (!m.find()) {
            return "";
        }
        String hex = m.group(1).toLowerCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
