/*
 * Maps a camera-reported label to a localized string resource found by name at runtime.
 */
package base.kit.app.ui.common;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.Locale;

/**
 * Shows a text the camera reports (an option or a storage name such as "TF Card") in the app's
 * language: the string resource "label_" + the text in lower case with each run of other
 * characters than letters and digits as '_' ("label_tf_card"), or the text itself when the app
 * has none.
 */
public class StringTranslator {

    public static String translate(String deviceLabel) {
        if (deviceLabel == null || DalterexSDK.getContext() == null) {
            return deviceLabel;
        }
        // Locale.ROOT keeps the lower-casing the same in every device language; "1080P 30fps"
        // becomes "label_1080p_30fps".
        String name = "label_" + deviceLabel.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        int id = DalterexSDK.getContext().getResources().getIdentifier(name, "string",
                DalterexSDK.getContext().getPackageName());
        // getIdentifier returns 0 when no such resource exists, and the original label is shown
        // then.
        return id == 0 ? deviceLabel : DalterexSDK.getContext().getString(id);
    }
}
