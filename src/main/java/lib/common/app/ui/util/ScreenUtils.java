/*
 * Screen helpers that read a Context's resources or change an Activity's window.
 */
package lib.common.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** dp converted to pixels with the screen density, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: with density 2.75, 10 dp is 27.5 and becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Window setup of a media screen: the screen stays on while it is shown. */
    public static void setupWindow(Activity activity) {
        // The flag belongs to this window, so it lasts only while the window is shown and is never
        // cleared here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
