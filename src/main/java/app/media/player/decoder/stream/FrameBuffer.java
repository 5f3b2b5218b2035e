/*
 * Holds one decoded frame as plain public fields with no methods, so whatever fills and draws the
 * ring reads and writes them directly.
 */
package app.media.player.decoder.stream;

import android.graphics.Bitmap;

/**
 * One slot of a decoded-frame ring: the picture, whether it has been drawn (a drawn slot is free
 * for the next decoded frame, so a new slot starts drawn) and the frame's time, by which undrawn
 * frames are drawn in order.
 */
public class FrameBuffer {
    public Bitmap bitmap;
    public boolean rendered = true;
    public long timestamp;
}
