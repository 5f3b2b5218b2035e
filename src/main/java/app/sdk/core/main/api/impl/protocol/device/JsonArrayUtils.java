/*
 * Reads JSON arrays into plain String arrays for capability entries, keeping their order and
 * length.
 */
package app.sdk.core.main.api.impl.protocol.device;

import org.json.JSONArray;

/**
 * The lists of a JSON "app" capability entry ("index" values, "items" labels) as string arrays.
 */
public class JsonArrayUtils {

    /**
     * The option values, numbers or strings, as strings; null for no array.
     */
    public static String[] toIndexArray(JSONArray array) {
        // Both lists go through the same conversion because optString turns a number into its
        // text, for example 5 gives "5", so index values need no separate handling.
        return toItemArray(array);
    }

    /**
     * The labels as strings; null for no array.
     */
    public static String[] toItemArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        // The output always has as many slots as the array, so an empty array gives an empty
        // array, not null.
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }
}
