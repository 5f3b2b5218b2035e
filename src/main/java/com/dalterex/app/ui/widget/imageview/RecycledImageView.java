package com.dalterex.app.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws nothing while its bitmap is recycled (the cached preview frame is
 * recycled when a newer one replaces it).
 */
public class RecycledImageView extends ImageView {

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null && b.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
