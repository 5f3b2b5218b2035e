/*
 * Forwards a string resource id unchanged to ToastUtils.show.
 */
package base.kit.lib.common.toast;

import lib.support.common.tools.toast.ToastUtils;

/** ToastUtils.show under the name some callers use. */
public class ToastHelper {
    public static void show(int strRes) {
        ToastUtils.show(strRes);
    }
}
