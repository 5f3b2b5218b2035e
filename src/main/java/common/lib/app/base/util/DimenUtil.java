package common.lib.app.base.util;

import android.content.Context;

public class DimenUtil {
    /** dp converted to pixels with the screen density, rounded; negative values stay negative. */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
