/*
 * Turns one NMEA RMC record taken from a video into the app's gps text line. The record is cut at
 * its first NUL, located by its "RMC," tag, split into fields, and rejected unless it carries a
 * fix with time and date. Coordinates are converted from degrees-and-minutes to decimal degrees,
 * speed from knots to km/h. Any malformed number yields "" rather than an exception.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import java.util.Locale;

import app.detect.GpsSupport;

/**
 * Text GPS records some cameras put in their videos.
 */
public class ParserUtils {

    /**
     * An NMEA sentence "$GPRMC,hhmmss.ss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,..." (NUL
     * padded) as a gps text line {@code 20yy/MM/dd HH:mm:ss N:lat E:lon v km/h - - - A:course - -};
     * "" when it is no RMC sentence or carries no fix (status other than A).
     */
    public static String parseVideoGPRMC(String text) {
        if (text == null) {
            return "";
        }
        // Records are NUL padded, so everything from the first NUL on is discarded before
        // trimming.
        int nul = text.indexOf('\0');
        String s = (nul >= 0 ? text.substring(0, nul) : text).trim();
        int start = s.indexOf("RMC,");
        if (start < 0) {
            return "";
        }
        // After cutting at "RMC,", f[0] is the tag and f[1] the time. The -1 limit keeps trailing
        // empty fields, so f[7] and f[8] exist even when empty.
        String[] f = s.substring(start).split(",", -1);
        // At least ten fields are needed to reach the date in f[9]; time and date need six digits
        // each.
        if (f.length < 10 || !"A".equals(f[2]) || f[1].length() < 6 || f[9].length() < 6) {
            return "";
        }
        try {
            double lat = degrees(f[3]);
            double lon = degrees(f[5]);
            // Knots to km/h, for example 10 knots gives 18.52; an empty field counts as 0.
            double speed = f[7].isEmpty() ? 0 : Double.parseDouble(f[7]) * 1.852;
            double course = f[8].isEmpty() ? 0 : Double.parseDouble(f[8]);
            // The hemisphere letters f[4] and f[6] are written as they are, and lat and lon stay
            // positive. An empty coordinate field throws NumberFormatException and ends up as "".
            return String.format(Locale.US, "%s %s:%f %s:%f %.2f km/h - - - A:%.1f - -",
                    GpsSupport.formatDateTime(f[9], f[1]), f[4], lat, f[6], lon, speed, course);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** "2232.5920" (ddmm.mmmm) → 22.543200. */
    private static double degrees(String ddmm) {
        // Example "2232.5920": v/100 is 22.3259, so deg is 22; the remaining 32.592 minutes
        // divided by 60 give 0.5432.
        double v = Double.parseDouble(ddmm);
        int deg = (int) (v / 100);
        return deg + (v - deg * 100) / 60.0;
    }
}
