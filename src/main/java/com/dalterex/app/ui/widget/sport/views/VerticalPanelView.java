package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

/**
 * The sport panel of the preview: a column with the speed on top and, under it, the controls
 * the layout puts into it.
 */
public class VerticalPanelView extends LinearLayout {
    public final TextView cycleSpeedView;

    public VerticalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cycleSpeedView = new TextView(context);
        cycleSpeedView.setText(R.string.sport_panel_speed);
        addView(cycleSpeedView);
    }

    public void setCycleSpeedVisible(int visibility) {
        cycleSpeedView.setVisibility(visibility);
    }
}
