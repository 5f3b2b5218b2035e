package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A pager page's root: an AbsPlayView with a thumbnail on top that is shown while the video
 * loads.
 */
public class PlayViewLayout extends AbsPlayView {
    public ImageView thumbView;

    public PlayViewLayout(Context context) {
        this(context, null);
    }

    public PlayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
