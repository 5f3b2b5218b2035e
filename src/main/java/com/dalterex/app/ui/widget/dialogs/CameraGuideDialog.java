package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

import app.base.util.PreparedCallback;

/**
 * How to add a camera: turn it on and join its Wi-Fi. Its button closes the guide and tells the
 * callback (null) that the user goes on.
 */
public class CameraGuideDialog extends Dialog {
    public final Button nextButton;

    public CameraGuideDialog(Activity activity, PreparedCallback callback) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(activity);
        text.setText(R.string.camera_guide_text);
        layout.addView(text);
        nextButton = new Button(activity);
        nextButton.setText(R.string.camera_guide_next);
        nextButton.setOnClickListener(v -> {
            dismiss();
            callback.onPrepared(null);
        });
        layout.addView(nextButton);
        setTitle(R.string.camera_guide_title);
        setContentView(layout);
    }

    public void showGuide() {
        show();
    }
}
