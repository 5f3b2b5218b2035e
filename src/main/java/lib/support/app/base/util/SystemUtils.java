/*
 * Answers two phone-state questions from system services: foreground state from ActivityManager's
 * running processes, and auto-rotate from the system settings.
 */
package lib.support.app.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

/**
 * Questions about the phone's state that the screens ask.
 */
public class SystemUtils {

    /**
     * Whether this app's process is not in the foreground.
     */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // Only the process named exactly after the package is matched, so a process with a
                // suffixed name is never looked at.
                if (p.processName.equals(context.getPackageName())) {
                    // Any importance other than FOREGROUND counts as background, including a
                    // visible one.
                    return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null list, or no matching process, is taken as background.
        return true;
    }

    /**
     * Whether the system's auto-rotate setting is on.
     */
    public static boolean isAutoRotateOn(Context context) {
        // A missing setting reads as 0, so it counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
