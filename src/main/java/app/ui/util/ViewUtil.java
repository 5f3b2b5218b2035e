/*
 * Dialog helper that makes hiding repeatable.
 */
package app.ui.util;

import android.app.Dialog;

public class ViewUtil {

    /** Closes the loading dialog when it shows; null is ignored. */
    public static void hide(Dialog dialog) {
        // isShowing makes repeated or early calls a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
