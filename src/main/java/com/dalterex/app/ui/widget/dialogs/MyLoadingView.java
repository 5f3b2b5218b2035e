package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;

/**
 * A spinner with a "loading" text under it.
 */
public class MyLoadingView extends LinearLayout {
    public final TextView textView;

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setText(R.string.comm_loading_simple);
        addView(textView);
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }
}
