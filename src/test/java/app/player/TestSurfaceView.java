/*
 * Gives the players a SurfaceView whose holder is a plain in-test object. Drawing lands in one
 * 320×180 bitmap, posts are counted, and the surface always reports itself valid. Everything is
 * made on the first getHolder call and reused afterwards. created and destroyed replay the holder
 * callbacks a player added, in the order Android uses, so a test controls when the player sees its
 * surface appear or vanish.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SurfaceView whose holder has a usable Surface and draws into a bitmap (Robolectric's own
 * holder has neither), so the players can draw as on a device and a test can look at the result.
 */
public class TestSurfaceView extends SurfaceView {
    public Bitmap screen;
    public final AtomicInteger posts = new AtomicInteger();
    public Surface surface;
    public List<SurfaceHolder.Callback> callbacks;
    public SurfaceHolder holder;

    public TestSurfaceView(Context context) {
        super(context);
    }

    @Override
    public SurfaceHolder getHolder() {
        // The first call makes the bitmap, surface, callback list and holder together. Later calls
        // return the same holder, so lockCanvas always draws into the same screen.
        if (holder == null) {
            screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            // A Surface over a texture with name 0, forced valid so that code checking isValid
            // goes on to use it.
            surface = new Surface(new SurfaceTexture(0)) {
                @Override
                public boolean isValid() {
                    return true;
                }
            };
            // Copy-on-write, so a callback may add or remove callbacks while created or destroyed
            // iterates the list.
            callbacks = new CopyOnWriteArrayList<>();
            holder = new Holder();
        }
        return holder;
    }

    /** Tells the holder's callbacks that the surface is there (as attaching the view does). */
    public void created() {
        // Makes sure callbacks exists. destroyed does not do this, so getHolder or created must
        // have run before it.
        getHolder();
        for (SurfaceHolder.Callback c : callbacks) {
            c.surfaceCreated(holder);
            // Format 0 and the bitmap's size, sent after surfaceCreated as on a device.
            c.surfaceChanged(holder, 0, screen.getWidth(), screen.getHeight());
        }
    }

    /** Tells the holder's callbacks that the surface is gone (as the screen going away does). */
    public void destroyed() {
        for (SurfaceHolder.Callback c : callbacks) {
            c.surfaceDestroyed(holder);
        }
    }

    class Holder implements SurfaceHolder {
        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // Returns a new Canvas each time, but always over the same bitmap, so drawings build
            // up in screen. The dirty rect is ignored.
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
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only counts the post; the pixels are already in screen when this runs.
            posts.incrementAndGet();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
