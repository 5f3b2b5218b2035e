/*
 * Reads and writes boolean preferences in the shared file held by PrefsHelper.
 */
package base.kit.app.core.store.prefs;

import lib.sdk.core.base.data.db.PrefsHelper;

/**
 * The app's preferences (PrefsHelper's file).
 */
public class Prefs {

    public static boolean getBoolean(String key, boolean defValue) {
        return PrefsHelper.prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply stores the value in memory at once and writes it to disk in the background,
        // without reporting failure.
        PrefsHelper.prefs.edit().putBoolean(key, value).apply();
    }
}
