package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A layout over the video that turns a pinch into a zoom factor (1 to 4) and tells its
 * OnScaleListener, with the touch state (a MotionEvent action) and the factor; a single tap
 * reaches onSingleTap.
 */
public class PlayerControllerGestureLayout extends FrameLayout {

    public interface OnScaleListener {
        void onScale(ScaleGestureDetector detector, int touchState, float scale);
    }

    public OnScaleListener onScaleListener;
    public float scale = 1.0F;
    public ScaleGestureDetector scaleDetector;

    public PlayerControllerGestureLayout(Context context) {
        this(context, null);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1.0F, Math.min(4.0F, scale * detector.getScaleFactor()));
                OnScaleListener l = onScaleListener;
                if (l != null) {
                    l.onScale(detector, MotionEvent.ACTION_MOVE, scale);
                }
                return true;
            }
        });
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.onScaleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !scaleDetector.isInProgress()
                && event.getPointerCount() == 1) {
            onSingleTap();
        }
        return true;
    }

    public void onSingleTap() {
    }
}
