/*
 * Shows a spinner and a message in a dialog. A main-looper Handler carries both its delayed show
 * and its timeout, and dismiss() clears that handler so nothing posted fires afterwards. create()
 * shows the dialog at once, while showDelayed() and setTimeout() schedule their work on the main
 * thread whichever thread calls them.
 */
package base.kit.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog: a spinner with a message, closed by the caller or when its timeout passes.
 */
public class LoadingDialog extends Dialog {

    /**
     * Bound to the main looper so posted show and dismiss calls run on the UI thread; the delayed
     * show and the timeout share it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
    }

    public static LoadingDialog create(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** Shows the dialog after delayMs, unless it was shown or dismissed before. */
    public void showDelayed(long delayMs) {
        // If dismiss() runs first it removes this callback, so a dismissed dialog is never shown
        // later.
        handler.postDelayed(() -> {
            if (!isShowing()) {
                show();
            }
        }, delayMs);
    }

    public void setTimeout(int seconds) {
        // Removes every pending callback, which also cancels a delayed show still waiting and any
        // earlier timeout.
        handler.removeCallbacksAndMessages(null);
        // Multiplying by a long keeps large second counts from overflowing int; 30 gives 30000 ms.
        handler.postDelayed(this::dismiss, seconds * 1000L);
    }

    @Override
    public void dismiss() {
        // Cleared first so a pending timeout or delayed show cannot fire after the dialog is
        // closed.
        handler.removeCallbacksAndMessages(null);
        // This guard makes repeated calls, such as a timeout firing after a manual close, do
        // nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
