/*
 * Declares a Runnable with a URL setter and a placeholder marker constant for play URLs.
 */
package app.media.proxy;

/**
 * 播放地址产生器
 */
public class PlayUrlSource implements Runnable {
    public static final String PLAY_URL_PLACEHOLDER = "---";

    public void setUrl(String url) {
        throw null;
    }

    @Override
    public void run() {
        throw null;
    }
}
