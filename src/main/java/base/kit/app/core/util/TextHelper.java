/*
 * Text helpers for display and for ordering version strings: ellipsize trims a label, and
 * compareVersion orders strings by the numeric runs that numbers extracts.
 */
package base.kit.app.core.util;

import java.util.ArrayList;
import java.util.List;

public class TextHelper {
    /** s cut to maxChars characters followed by "..." when it is longer; null gives "". */
    public static String ellipsize(String s, int maxChars) {
        if (s == null) {
            return "";
        }
        if (s.length() <= maxChars) {
            return s;
        }
        // The result is at most maxChars + 3 characters long; a negative maxChars leaves only
        // "...".
        return s.substring(0, Math.max(0, maxChars)) + "...";
    }

    /**
     * Compares two version strings by their runs of digits, in order: "F666_V1.00.18" reads as
     * 666, 1, 0, 18 and is below "F666_V1.00.20". Negative when a is lower, 0 when equal, positive
     * when a is higher; a missing run counts as 0 and a null version is lower than any other.
     */
    public static int compareVersion(String a, String b) {
        if (a == null || b == null) {
            // Two nulls compare equal; otherwise the null side is the lower one.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        List<Long> x = numbers(a);
        List<Long> y = numbers(b);
        // The shorter list is padded with zeros, so "1.2" equals "1.2.0".
        int n = Math.max(x.size(), y.size());
        for (int i = 0; i < n; i++) {
            long u = i < x.size() ? x.get(i) : 0;
            long v = i < y.size() ? y.get(i) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Collects each maximal run of ASCII digits as a number, in order: "V1.00.18" gives 1, 0, 18.
     * Leading zeros vanish, so "1.5" and "1.05" read the same.
     */
    public static List<Long> numbers(String s) {
        List<Long> list = new ArrayList<Long>();
        long value = 0;
        boolean inNumber = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                inNumber = true;
            } else if (inNumber) {
                list.add(value);
                value = 0;
                inNumber = false;
            }
        }
        // A run that reaches the end of the string is still added.
        if (inNumber) {
            list.add(value);
        }
        return list;
    }
}
