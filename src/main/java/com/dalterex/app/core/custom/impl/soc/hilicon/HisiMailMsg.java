/*
 * Decodes one pushed text line into a message constant and its optional JSON payload. decode and
 * dataOf both trim the line and split it at the first space, so they agree on where the name ends.
 * Each returns null instead of throwing for input it cannot read.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages a HiSilicon camera pushes on its mail socket, in the order of their numbers.
 * A message is one line: its name, then optionally a space and a JSON object it carries (the GPS
 * point: {"info":"<gps text line>"}). DeviceStatusCmdHandler.onEvent acts on COLLISION_REC_START,
 * COLLISION_REC_END, REC_START, SD_OUT, SD_IN and GPS_INFO; the tree gives no meaning to the
 * others, which keep their numbers only.
 */
public enum HisiMailMsg {
    COLLISION_REC_START,
    COLLISION_REC_END,
    REC_START,
    /**
     * These placeholders hold their positions; removing or reordering them would shift the
     * position of every later constant.
     */
    MSG_3,
    MSG_4,
    MSG_5,
    MSG_6,
    MSG_7,
    SD_OUT,
    MSG_9,
    MSG_10,
    MSG_11,
    SD_IN,
    MSG_13,
    GPS_INFO;

    /** The message of a line, or null for a line of no known message. */
    public static HisiMailMsg decode(String line) {
        String name = line.trim();
        int space = name.indexOf(' ');
        // With no space, the whole trimmed line is the name, as in "SD_IN".
        if (space > 0) {
            name = name.substring(0, space);
        }
        try {
            // valueOf is case-sensitive, so "sd_in" or an empty line gives null.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The JSON object a line carries after the name, or null when it carries none. */
    public static JSONObject dataOf(String line) {
        String text = line.trim();
        int space = text.indexOf(' ');
        if (space < 0) {
            return null;
        }
        try {
            // For a line such as GPS_INFO {"info":"..."} this parses the text after the first
            // space. Text that is not a JSON object gives null.
            return new JSONObject(text.substring(space + 1).trim());
        } catch (JSONException e) {
            return null;
        }
    }
}
