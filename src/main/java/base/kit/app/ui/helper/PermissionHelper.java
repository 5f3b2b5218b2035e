/*
 * Wi-Fi related permission checks and navigation used while finding a camera.
 */
package base.kit.app.ui.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * What the app needs to find a camera on the phone's Wi-Fi.
 */
public class PermissionHelper {

    /**
     * The app may read the joined Wi-Fi's name (Android gives it only with the location
     * permission); without it no camera can be told by its Wi-Fi.
     */
    public static boolean checkPermission() {
        // Only fine location is checked, through the SDK's application Context; a grant of coarse
        // location alone gives false.
        return DalterexSDK.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The phone's Wi-Fi settings, where the user joins the camera's Wi-Fi. */
    public static void openWifiSettings(Activity activity) {
        // The Intent is started from the given activity, so no new-task flag is needed and the
        // user comes back to it.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
