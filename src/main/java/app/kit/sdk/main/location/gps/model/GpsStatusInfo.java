/*
 * Parses one GPS text line in the constructor, so each instance is complete once built: parse
 * fills time, position and speed and decides valid, and gpsStatus is then derived from valid. prev
 * only links a point to the one before it and plays no part in parsing. Any failure leaves valid
 * false, with whatever fields were already filled kept as they are.
 */
package app.kit.sdk.main.location.gps.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One GPS point as the app writes and the camera reports it: a gps text line of whitespace tokens
 * {@code date time N:lat E:lon speed km/h x y z A:angle H:height -} (date yyyy/MM/dd or yy/MM/dd,
 * time HH:mm:ss, '-' for a missing field), after "SP:BOTAI " on a Botai line. A line of another
 * shape, or one without a fix, gives an invalid point.
 */
public class GpsStatusInfo {

    /** The line as received. */
    public final String line;
    /** The line holds a fix: a date, a time and a position. */
    public boolean valid;
    /** 1 when the camera has a fix, 0 when it has none. */
    public int gpsStatus;
    /** Time of the fix, ms (the camera's clock). */
    public long time;
    public double latitude;
    public double longitude;
    /** Speed, km/h; 0 when not given. */
    public float speed;
    /** The point accepted before this one, or null. */
    public GpsStatusInfo prev;

    public GpsStatusInfo(String line) {
        this(line, null);
    }

    public GpsStatusInfo(String line, GpsStatusInfo prev) {
        this.line = line;
        this.prev = prev;
        parse();
        // Must follow parse, since it copies the valid flag that parse computes.
        gpsStatus = valid ? 1 : 0;
    }

    public boolean isValid() {
        return valid;
    }

    private void parse() {
        if (line == null) {
            return;
        }
        // a Botai line (BotaiSpGpsParser) is the fix after its mark "SP:BOTAI"
        String[] t = line.trim().replaceFirst("^SP:BOTAI\\s+", "").split("\\s+");
        if (t.length < 4) {
            return;
        }
        try {
            String date = t[0];
            // a two-digit year is of this century
            if (date.indexOf('/') == 2) {
                date = "20" + date;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            // Non-lenient parsing rejects out-of-range parts, such as month 13 or minute 61,
            // instead of rolling them over, so such a line is invalid.
            format.setLenient(false);
            time = format.parse(date + " " + t[1]).getTime();
            latitude = coordinate(t[2], 'N', 'S');
            longitude = coordinate(t[3], 'E', 'W');
            // Speed is optional: a missing token or "-" leaves 0. An unreadable speed, however,
            // throws and makes the whole point invalid even though the position was already read.
            if (t.length > 4 && !"-".equals(t[4])) {
                speed = Float.parseFloat(t[4]);
            }
        } catch (ParseException | IllegalArgumentException e) {
            return;
        }
        // A point exactly at 0,0 counts as no fix, as do coordinates beyond ±90 or ±180.
        valid = Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && (latitude != 0 || longitude != 0);
    }

    /** "N:22.5" → 22.5, "S:22.5" → -22.5; the letter must be one of the two given. */
    private static double coordinate(String token, char positive, char negative) {
        if (token.length() < 3 || token.charAt(1) != ':') {
            throw new IllegalArgumentException(token);
        }
        char letter = Character.toUpperCase(token.charAt(0));
        double v = Double.parseDouble(token.substring(2));
        if (letter == negative) {
            // The negative letter always yields a value ≤ 0, so "S:22.5" and "S:-22.5" both give
            // -22.5, while the positive letter keeps the sign as written.
            return v > 0 ? -v : v;
        }
        if (letter != positive) {
            throw new IllegalArgumentException(token);
        }
        return v;
    }
}
