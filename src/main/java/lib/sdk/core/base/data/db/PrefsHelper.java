/*
 * Keeps one SharedPreferences handle in a static field; prefs stays null until init runs, and a
 * later init replaces it.
 */
package lib.sdk.core.base.data.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, opened once by DalterexSDK.initStorage.
 */
public class PrefsHelper {

    public static SharedPreferences prefs;

    public static void init(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
