/*
 * A ViewPager whose swiping can be turned off: while disabled it neither intercepts nor handles
 * touches, and an IllegalArgumentException from the superclass's interception is logged and
 * treated as not intercepting.
 */
package com.dalterex.app.ui.widget.viewpager;

import app.base.util.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * Checked on each touch event, so a change applies from the next event.
     */
    public boolean scrollEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // 进行异常捕获
                Logger.d("MyViewPager", ex.toString());
            }
        }
        // Reached when disabled or after the caught exception; returning false leaves the touch to
        // child views.
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setScrollEnable(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
