/*
 * Callback interface with one no-argument method, onComplete(), for implementers.
 */
package app.media;

public interface PlaybackCallback {
    public void onComplete();
}
