/*
 * A mutable width and height pair that a stream decoder hands to DecoderListener.onFrameInfo.
 */
package app.media.player.decoder.stream;

/**
 * The size of the frames a stream decoder outputs.
 */
public class FrameInfo {
    public int width;
    public int height;

    public FrameInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
