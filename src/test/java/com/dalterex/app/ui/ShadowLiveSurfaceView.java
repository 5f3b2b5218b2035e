/*
 * Replaces SurfaceView's holder under Robolectric with one whose Surface always reports valid and
 * whose canvases all draw into one 320×180 bitmap, so frames a player draws can be read back from
 * Holder.screen. The nested GL shadow covers GLSurfaceView as well, with empty pause and resume.
 * Tests enable both through @Config shadows.
 */
package com.dalterex.app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose holder has a usable Surface that draws into a bitmap, as on a device
 * (Robolectric's own holder has no Surface), so a screen's player can draw its frames.
 */
@Implements(SurfaceView.class)
public class ShadowLiveSurfaceView extends ShadowSurfaceView {
    /**
     * One holder per shadowed view, and getHolder always returns it, so the view's Surface stays
     * the same across calls.
     */
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The GL view (a SurfaceView too): no GL thread is started or paused. */
    @Implements(GLSurfaceView.class)
    public static class GL extends ShadowLiveSurfaceView {
        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }

    public static class Holder extends FakeSurfaceHolder {
        /**
         * The drawing target for every canvas; its 320 × 180 size is also what getSurfaceFrame
         * reports.
         */
        public final Bitmap screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        /**
         * isValid always answers true, so code that checks validity before drawing goes ahead.
         */
        public final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Canvas lockCanvas() {
            // Each lock returns a new Canvas over the same bitmap, so what was drawn earlier stays
            // in screen.
            return new Canvas(screen);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(screen);
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return new Canvas(screen);
        }

        @Override
        public Rect getSurfaceFrame() {
            // Sized from the bitmap: 0, 0, 320, 180.
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
