/*
 * Implemented by a player and handed to a stream decoder, which calls these three methods to
 * report size, first frame and errors.
 */
package app.media.player.decoder.stream;

/**
 * What a stream decoder tells its player: the frame size (again when it changes), the first
 * decoded frame, and an error (errno 0 is no error).
 */
public interface DecoderListener {
    void onFrameInfo(FrameInfo info);

    void onFirstFrame(FrameBuffer frame);

    void onError(int errno);
}
