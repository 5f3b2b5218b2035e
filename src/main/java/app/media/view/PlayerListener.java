package app.media.view;

/**
 * Receives event codes and the limits (most, fewest frames) a live player paces its frame cache by.
 */
public interface PlayerListener {
    public void onEvent(int cmd);
    public void setCacheFrameLimits(int max, int min);
}
