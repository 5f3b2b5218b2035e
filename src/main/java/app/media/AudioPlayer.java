/*
 * Plays one audio source at a time through a single MediaPlayer, shared through a lazily created
 * instance. play() resets and prepares the player for a new path and starts it, and a null or
 * empty path only stops playback. stop() and release() clear the remembered path and the playing
 * flag that play() checks before preparing again. A failed play is retried with a fresh
 * MediaPlayer, and retryCount, which is reset on success, caps the attempts.
 */
package app.media;

import app.base.util.Logger;

import android.media.MediaPlayer;

public class AudioPlayer {

    public String currentPath = null;
    public static String TAG = "AudioPlayer";

    public static AudioPlayer instance;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public AudioPlayer() {
    }

    public int retryCount = 0;
    public boolean playing;
    public MediaPlayer player = new MediaPlayer();

    public void play(String path, boolean loop) {
        if (path == null || path.isEmpty()) {
            stop();
            currentPath = "";
            return;
        }
        try {
            // A new path, or the same one while playing, restarts from reset. stop() and release()
            // forget the path, since a stopped or new player must be prepared again.
            if (!path.equals(currentPath) || playing) {
                player.reset();
                player.setDataSource(path);
                player.setLooping(loop);
                player.prepare();
            }
            player.start();
            currentPath = path;
            playing = true;
            retryCount = 0;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            // With the cap of 3, a path that keeps failing is tried three times in all: retryCount
            // reaches 1 and 2 with a retry each time, and at 3 the recursion ends.
            if (++retryCount < 3) {
                Logger.warn(TAG, ":replay again");
                release();
                player = new MediaPlayer();
                play(path, loop);
            }
        }
    }

    public void stop() {
        try {
            if (playing && player.isPlaying())
                player.stop();
            currentPath = null;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        playing = false;
    }

    public void release() {
        try {
            player.release();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        currentPath = null;
        playing = false;
    }
}
