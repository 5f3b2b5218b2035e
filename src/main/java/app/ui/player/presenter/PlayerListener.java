/*
 * Callbacks a player presenter raises for URL hand-off, buffering progress, playback state
 * changes, errors and the end of playback.
 */
package app.ui.player.presenter;

public interface PlayerListener {
    enum PlayerErrorType {
        UNSUPPORT,
        RTSP_ERROR,
        UNKNOWN
    }

    void onUrlReady(String url);

    void onStarted();

    void onBuffering(int percent);

    void onPlaying();

    void onPresenterChanged(PlayerErrorType type);

    void onPaused();

    void onFinished();
}
