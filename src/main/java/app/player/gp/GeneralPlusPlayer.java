/*
 * Drives the ffmpegWrapper singleton as a live player. open starts playback plus a "gp_status"
 * thread that polls the library's status every 100 ms, then waits for that thread to see the first
 * frame or an error. The caller's thread and the poller share state through volatile fields. stop
 * and detachView end the poller by clearing watching and stop the library.
 */
package app.player.gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import com.dalterex.libs.player.EventHandler;
import com.generalplus.ffmpegLib.ffmpegWrapper;

import app.base.util.Logger;
import app.base.util.ThreadUtil;
import app.core.sdk.media.utils.BitmapUtils;
import app.media.view.PlayerListener;
import app.media.view.SurfacePlayer;

/**
 * Live player of a GeneralPlus camera (devType 7): the GeneralPlus ffmpeg library plays the
 * stream and renders it on the GLSurfaceView this player is given (the screen sets ffmpegWrapper
 * as its renderer). The player starts and stops the library, follows its status and reports as
 * the other live players do: 274 on the first frame, 266 (isOutFromPlayer, rtspError) when the
 * stream fails. useTcp picks TCP (true) or UDP.
 */
public class GeneralPlusPlayer extends SurfacePlayer implements PlayerListener {
    private static final String TAG = "GeneralPlusPlayer";

    public ffmpegWrapper wrapper = ffmpegWrapper.getInstance();
    public volatile boolean watching;
    public volatile boolean firstFrameReceived;

    public GeneralPlusPlayer(SurfaceView view, Context context) {
        super(view, context);
    }

    /** Blocks until the first frame (0) or an error or 5 s without one (-1). */
    @Override
    public synchronized int open(String url, int position) {
        // A second open while one is starting or running returns 0 and keeps the current url.
        if (playerState == PlayerState.PLAYER_PREPARING || playerState == PlayerState.PLAYER_PLAYING) {
            return 0;
        }
        this.url = url;
        // Cleared before playback starts, so a flag left over from an earlier session cannot end
        // the wait below early.
        firstFrameReceived = false;
        playerState = PlayerState.PLAYER_PREPARING;
        Logger.debug(TAG, "LIVE set media:" + url);
        if (wrapper.naInitAndPlay(url, useTcp ? "tcp" : "udp") != 0) {
            reportError();
            return -1;
        }
        watching = true;
        Thread watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "gp_status");
        watcher.start();
        int waited = 0;
        // Waits in 100 ms steps, at most 50 of them, and ends early on an error the poller
        // reports. Because open is synchronized, a stop() from another thread waits until this
        // loop ends.
        while (waited < 5000 && !firstFrameReceived && playerState != PlayerState.PLAYER_ERR) {
            ThreadUtil.sleep(100);
            waited += 100;
        }
        return firstFrameReceived ? 0 : -1;
    }

    private void watch() {
        while (watching) {
            int status = wrapper.naGetStatus();
            // Only the first PLAYING status reports 274 and lays out the view; later polls only
            // sleep.
            if (status == ffmpegWrapper.STATUS_PLAYING && !firstFrameReceived) {
                int[] res = wrapper.naGetVideoRes();
                videoWidth = res[0];
                videoHeight = res[1];
                playerState = PlayerState.PLAYER_PLAYING;
                firstFrameReceived = true;
                EventHandler.getInstance().callback(274, null);
                postLayout();
            } else if (status == ffmpegWrapper.STATUS_ERROR) {
                // On error the poller ends itself and stops the library before reporting, and the
                // PLAYER_ERR state set by reportError ends open's wait.
                watching = false;
                wrapper.naStop();
                reportError();
                return;
            }
            ThreadUtil.sleep(100);
        }
    }

    private void reportError() {
        playerState = PlayerState.PLAYER_ERR;
        Bundle bd = new Bundle();
        bd.putBoolean("isOutFromPlayer", true);
        bd.putBoolean("rtspError", true);
        EventHandler.getInstance().callback(266, bd);
    }

    @Override
    public boolean isPlaying() {
        return playerState == PlayerState.PLAYER_PLAYING;
    }

    @Override
    public synchronized void stop() {
        // Clearing watching lets the poller finish within one 100 ms sleep.
        watching = false;
        wrapper.naStop();
        firstFrameReceived = false;
        playerState = PlayerState.PLAYER_IDLE;
    }

    @Override
    public void detachView() {
        // The library is stopped before the view is released.
        stop();
        super.detachView();
    }

    /** The frame shown now, or null before the first one. */
    public Bitmap getFrameBitmap() {
        return wrapper.naGetFrameBitmap();
    }

    @Override
    public boolean snapshot(String path) {
        return BitmapUtils.saveBitmap(getFrameBitmap(), path);
    }

    @Override
    public void setCacheFrameLimits(int max, int min) {
    }
}
