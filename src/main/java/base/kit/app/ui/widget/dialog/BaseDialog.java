/*
 * Builds a message dialog entirely in code, with no layout resource: a vertical LinearLayout holds
 * the message text above a row of cancel and confirm buttons. The message view and buttons are
 * public so callers can restyle them after construction. The setters below only change text,
 * colour and the confirm action.
 */
package base.kit.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a cancel and a confirm button. Cancel closes it; confirm runs the confirm
 * listener (which closes it when it wants), or closes it when there is none.
 */
public class BaseDialog extends Dialog {

    /** What the dialog is for (its caller's name for it). */
    public final String tag;
    public final TextView messageView;
    public final Button cancelButton;
    public final Button confirmButton;
    public View.OnClickListener confirmListener;

    public BaseDialog(Context context, String message, String tag) {
        super(context);
        this.tag = tag;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        layout.setPadding(40, 40, 40, 40);
        messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        // Cancel always closes the dialog, whatever confirm listener is set.
        cancelButton.setOnClickListener(v -> dismiss());
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        // The listener is looked up at click time, so setOnConfirmListener works before or after
        // show(). Once a listener is set, the dialog stays open unless that listener dismisses it.
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        });
        buttons.addView(confirmButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /** The confirm button's text colour, a colour resource. */
    public void setConfirmColor(int colorRes) {
        // colorRes must be a colour resource id, not a colour value; Context.getColor resolves it
        // and throws for an unknown id.
        confirmButton.setTextColor(getContext().getColor(colorRes));
    }

    /**
     * Passing null restores the default of dismissing on confirm.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
