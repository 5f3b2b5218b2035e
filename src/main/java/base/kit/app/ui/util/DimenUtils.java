/*
 * Forwards dp-to-pixel conversion unchanged to DimenUtil.dp2px.
 */
package base.kit.app.ui.util;

import android.content.Context;

import common.lib.app.base.util.DimenUtil;

/** DimenUtil.dp2px under the name some callers use. */
public class DimenUtils {
    public static int dp2px(Context context, int dp) {
        return DimenUtil.dp2px(context, dp);
    }
}
