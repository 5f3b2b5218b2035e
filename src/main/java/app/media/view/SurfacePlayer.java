/*
 * Base for players that render into a SurfaceView. The constructor rejects any other view, and the
 * position, duration, playing, start, pause, seek and snapshot methods are stubs that return zero
 * or false or do nothing, so subclasses override what they support. setDataPort stores the port
 * for subclasses. computeCanvas works out the rectangle in which a frame of a given size is drawn
 * on a canvas.
 */
package app.media.view;

import app.base.util.Logger;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public abstract class SurfacePlayer extends AbsPlayer implements DataPortPlayer {

    public SurfaceView surfaceView;
    public SurfaceHolder.Callback surfaceCallback;
    /**
     * canvasPending starts true and is cleared by computeCanvas once a rectangle is set; this
     * class does not change the other two flags.
     */
    public boolean surfaceReady = false;
    public boolean canvasPending = true;
    public boolean surfaceDestroyed = false;
    public int retryCount = 0;
    public int dataPort = 0;

    public SurfacePlayer(View view, Context context) {
        super(view, context);
        if (!(view instanceof SurfaceView)) {
            throw new IllegalArgumentException("The view is not SurfaceView.");
        }
        surfaceView = (SurfaceView) view;
    }

    /**
     * A frame wider than it is tall fills the whole canvas; otherwise it is scaled to the canvas
     * height and centered horizontally. For a 720x1280 frame on a 1920x1080 canvas, adjustWidth =
     * 1080*720/1280 = 607 and the offset is (1920-607)/2 = 656, giving the rect (656,0,1263,1080).
     * Multiplying before dividing keeps integer precision. With a zero frame size, rect and
     * canvasPending are left unchanged.
     */
    public void computeCanvas(Rect rect, int unitWidth, int unitHeight,
                              int canvasWidth, int canvasHeight) {
        if (unitWidth == 0 || unitHeight == 0) {
            Logger.d("AbsTexturePlayerLib",
                    "compute canvas size ,video size unknown!");
            return;
        }
        if (unitWidth > unitHeight) {
            rect.set(0, 0, canvasWidth, canvasHeight);
        } else {
            int adjustWidth = canvasHeight * unitWidth / unitHeight;
            int offset = (canvasWidth - adjustWidth) / 2;
            rect.set(offset, 0, adjustWidth + offset, canvasHeight);
        }
        canvasPending = false;
        Logger.d("AbsTexturePlayerLib", "compute canvas size done,"
                + " video width:" + unitWidth
                + ",video height: " + unitHeight
                + ",show size:" + rect.toShortString());
    }

    public void onEvent(int cmd) {
    }

    @Override
    public void detachView() {
        // Clears both the base view and the SurfaceView reference, so this player holds neither.
        super.detachView();
        surfaceView = null;
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    @Override
    public void toggleMirror() {
        // This flips only the flag; the next drawn frame reads it.
        mirrored ^= true;
    }

    @Override
    public void setDataPort(int port) {
        dataPort = port;
    }

    @Override
    public void seekTo(long pos) {
    }

    @Override
    public boolean snapshot(String path) {
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

}
