/*
 * Null-tolerant string checks and formatters for UI text: SSIDs from WifiInfo and playback times.
 */
package app.util;

import java.util.Locale;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Also true only for a non-null, non-empty string.
     */
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when s is one or more decimal digits, so Integer.parseInt reads it. */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The SSID from WifiInfo.getSSID() without its surrounding double quotes. The "<unknown ssid>"
     * that Android reports when no network (or no permission) is known becomes "". Null gives "".
     */
    public static String cleanSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        String s = ssid;
        // The length check keeps a lone quote character from being stripped into an invalid
        // substring; "\"CamWifi\"" becomes "CamWifi".
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        // The unknown marker is compared after unquoting, so a quoted form of it also gives "".
        if ("<unknown ssid>".equals(s)) {
            return "";
        }
        return s;
    }

    /** Milliseconds as "mm:ss", or "H:mm:ss" from one hour up. Negative values count as 0. */
    public static String formatTime(long ms) {
        // Fractions of a second are dropped: 65,999 ms counts as 65 s.
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        // 3,725,000 ms is 3725 s, so 1 hour, 2 minutes and 5 seconds, giving "1:02:05"; 65,000 ms
        // gives "01:05". Locale.US keeps the digits ASCII.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
