package base.kit.app.ui.util;

import android.content.Context;

import base.kit.app.ui.widget.dialog.BaseDialog;

/**
 * The app's common dialogs.
 */
public class DialogFactory {

    /**
     * A question with cancel and confirm; the caller sets the confirm action and shows it.
     */
    public static BaseDialog createConfirmDialog(Context context, String message, String tag) {
        return new BaseDialog(context, message, tag);
    }
}
