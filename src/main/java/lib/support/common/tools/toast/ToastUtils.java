/*
 * Tracks the visible toast and its text in static fields that show replaces and dismiss clears;
 * both methods take a string or a string resource resolved with the SDK context.
 */
package lib.support.common.tools.toast;

import android.widget.Toast;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * One toast at a time; dismiss hides it only when it still shows the given text.
 */
public class ToastUtils {

    public static Toast toast;
    public static String text;

    public static void show(int strRes) {
        show(DalterexSDK.getContext().getString(strRes));
    }

    public static void show(String str) {
        // Cancelling first lets a new message replace the old one at once instead of queueing
        // after it.
        if (toast != null) {
            toast.cancel();
        }
        text = str;
        toast = Toast.makeText(DalterexSDK.getContext(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void dismiss(int strRes) {
        dismiss(DalterexSDK.getContext().getString(strRes));
    }

    public static void dismiss(String str) {
        // Text is compared, not the toast itself: after show("A") and show("B"), dismiss("A") does
        // nothing and dismiss("B") hides B.
        if (toast != null && str != null && str.equals(text)) {
            toast.cancel();
            toast = null;
            text = null;
        }
    }
}
