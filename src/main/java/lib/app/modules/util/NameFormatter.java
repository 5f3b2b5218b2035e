/*
 * Cuts display names down to a length limit.
 */
package lib.app.modules.util;

/**
 * Shortens names for display.
 */
public class NameFormatter {

    /**
     * The name cut to at most maxLength characters; null stays null.
     */
    public static String truncate(String name, int maxLength) {
        // maxLength must be at least 0, since a negative limit reaches substring and throws;
        // "Camera" with 3 gives "Cam".
        if (name == null || name.length() <= maxLength) {
            return name;
        }
        return name.substring(0, maxLength);
    }
}
