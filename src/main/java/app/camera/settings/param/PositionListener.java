/*
 * Callback that MediaWrapper invokes with the first double value of each position event.
 */
package app.camera.settings.param;

/**
 * The play position of a remote iCatch video, in seconds.
 */
public interface PositionListener {
    void onPositionChanged(double seconds);
}
