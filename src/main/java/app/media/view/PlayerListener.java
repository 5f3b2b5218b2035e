package app.media.view;

/**
 * Receives event codes and the video's new pixel size.
 */
public interface PlayerListener {
    public void onEvent(int cmd);
    public void onVideoSizeChanged(int width, int height);
}
