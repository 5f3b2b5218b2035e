/*
 * Turns the camera's compact file timestamp into epoch milliseconds, and answers 0 for null or
 * unparseable text instead of throwing.
 */
package app.camera.settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date the camera gives a file ("yyyyMMdd'T'HHmmss", as in 20240101T120000).
 */
public class FileDateUtil {

    /** Milliseconds since 1970; 0 when the text is not such a date. */
    public static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe. Locale.US keeps parsing the same on every device, and the device's
            // default time zone applies.
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
