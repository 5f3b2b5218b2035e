package lib.common.base.kit.util;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public class DeviceInfo {

    /**
     * From Android 11 on, a media file the app did not create itself is deleted through the
     * system's delete request (the user confirms it there).
     */
    public static boolean needsDeleteRequest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
