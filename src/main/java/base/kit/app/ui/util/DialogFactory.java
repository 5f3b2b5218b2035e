/*
 * Builds the app's shared dialogs. The confirm dialog comes back unshown, for the caller to
 * configure. The share dialog is a small wrapper whose display() hands the provider's data to
 * ShareHelper at that moment.
 */
package base.kit.app.ui.util;

import android.app.Activity;
import android.content.Context;

import com.dalterex.app.ui.widget.ShareViewLayout;

import app.kit.client.ui.dialog.ShareType;
import base.kit.app.ui.widget.dialog.BaseDialog;
import lib.common.app.ui.util.ShareHelper;

/**
 * The app's common dialogs.
 */
public class DialogFactory {

    /**
     * A question with cancel and confirm; the caller sets the confirm action and shows it.
     */
    public static BaseDialog createConfirmDialog(Context context, String message, String tag) {
        // Returned unshown. While no confirm listener is set, confirm simply dismisses it.
        return new BaseDialog(context, message, tag);
    }

    /**
     * Shares a file of the given kind; the provider gives the file when the share is shown.
     */
    public static ShareDialog createShareDialog(Activity activity, ShareType type,
                                                ShareViewLayout.ShareDataProvider provider) {
        // Nothing is read from the provider here; its data is fetched only when display() runs.
        return new ShareDialog(activity, type, provider);
    }

    /** The share sheet of one file, shown by display(). */
    public static class ShareDialog {
        public final Activity activity;
        public final ShareType type;
        public final ShareViewLayout.ShareDataProvider provider;

        public ShareDialog(Activity activity, ShareType type, ShareViewLayout.ShareDataProvider provider) {
            this.activity = activity;
            this.type = type;
            this.provider = provider;
        }

        public void display() {
            // The share data is requested on every call, so a second display() shares whatever the
            // provider gives at that time.
            ShareHelper.getInstance().share(activity, provider.getShareData());
        }
    }
}
