/*
 * Plays a camera-stored file into a TextureView through a MediaWrapper and the PlaybackControl
 * taken from CameraSettingsManager, and tracks progress in the inherited playerState.
 * startPlayback launches a background task that sets PREPARING once the wrapper starts. Event 72
 * with value 2, delivered to pancamListener by the shared event dispatcher, then promotes the
 * state to PLAYING. The constructor registers that listener for five event ids, and detachView
 * removes them, guarded by the destroyed flag. pause, start and seekTo drive the PlaybackControl
 * directly, while position arrives in seconds through the wrapper's PositionListener.
 */
package app.player.playback;

import app.camera.settings.CameraSettingsManager;
import app.camera.settings.param.MediaWrapper;
import app.camera.settings.operator.PlaybackControl;
import app.camera.settings.param.PositionListener;
import app.media.PlayerException;
import app.media.view.AbsPlayer;
import app.media.view.PlayerListener;
import app.media.view.TexturePlayer;
import app.task.BackgroundTask;
import app.base.util.Logger;
import app.base.util.NamedTask;
import app.base.util.ThreadUtil;
import app.base.util.UrlUtils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.pancam.customer.type.ICatchGLEvent;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.dalterex.libs.player.EventHandler;

public class MediaPlaybackPlayer extends TexturePlayer implements PlayerListener {
    /**
     * Updated only by the wrapper's PositionListener, in seconds.
     */
    public double positionSeconds = 0.0;
    public MediaWrapper playerWrapper;
    public PlaybackControl playbackControl;
    public int durationMs = 0;

    public boolean destroyed = false;
    /**
     * True while the background start task runs; stop() polls it before tearing down.
     */
    public boolean pendingStart = false;
    /**
     * Blocks overlapping seeks until the current seek's onPostExecute has run.
     */
    public boolean seeking = false;
    public boolean playFailed;

    /**
     * Gates buffer-progress reports from event 71; startPlayback sets it and event 72 toggles it.
     */
    public boolean buffering = true;

    public Surface surface;

    public ICatchFile playbackFile;

    public MediaPlaybackPlayer(TextureView view,Context context){
        super(view,context);
        playbackControl = CameraSettingsManager.getInstance().playbackControl;
        playerWrapper=new MediaWrapper(playbackControl);
        playerWrapper.setPositionListener(new PositionListener() {
            @Override
            public void onPositionChanged(double pos) {
                positionSeconds=pos;
            }
        });
        CameraSettingsManager.getInstance().eventDispatcher.addListener(67,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(69,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(72,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(71,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(97,pancamListener);
        view.setSurfaceTextureListener(surfaceListener);
        // Falls back to a 1080x720 size when the base class reports no width.
        if(videoWidth==0){
            videoWidth=1080;
            videoHeight=720;
        }
    }

    @Override
    public boolean isPlaying() {
        return playerState == PlayerState.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        Logger.d("ICatchPlaybackMediaPlayerLib","pause");
        // Only acts while PLAYING. A false return from pausePlayback keeps that state, while a
        // thrown exception is logged and the state still moves to PAUSE.
        if (playbackControl != null && playerState==PlayerState.PLAYER_PLAYING) {
            try {
                if (!playbackControl.pausePlayback()) {
                    Logger.warn("ICatchPlaybackMediaPlayerLib","failed to pausePlayback");
                    return;
                }
            } catch (Exception e) {
                Logger.error("ICatchPlaybackMediaPlayerLib","failed to pausePlayback",e);
            }
            playerState = PlayerState.PLAYER_PAUSE;
        }
    }

    @Override
    public void start() {
        Logger.d("ICatchPlaybackMediaPlayerLib","play");
        if (playbackControl == null )
            return;
        // From PAUSE it resumes. From any other state it restarts the stored playbackFile, and
        // startPlayback returns early when the state is PREPARING or PLAYING.
        if(playerState == PlayerState.PLAYER_PAUSE) {
            if (!playbackControl.resumePlayback()) {
                Logger.warn("ICatchPlaybackMediaPlayerLib","failed to resumePlayback");
                return;
            }
            playerState = PlayerState.PLAYER_PLAYING;
        }else {
            try {
                startPlayback(playbackFile);
            } catch (PlayerException e) {
                Logger.error("ICatchPlaybackMediaPlayerLib",e);
            }
        }
    }

    @Override
    public void stop() {
        Logger.d("ICatchPlaybackMediaPlayerLib","stop");
        if(playerState == PlayerState.PLAYER_IDLE){
            Logger.d("ICatchPlaybackMediaPlayerLib","stop: cur status PLAYER_IDLE");
            return;
        }
        // wait up to 3 seconds for a pending start to finish
        int wait = 0;
        // Polls every 300 ms, so at most ten sleeps. The loop ends early once the start task
        // clears pendingStart.
        while (pendingStart && wait < 3000) {
            ThreadUtil.sleep(300);
            wait += 300;
        }
        // Cleared even if the start task is still running after the timeout.
        pendingStart = false;
        seeking = false;
        playerWrapper.stop();
        playerState = PlayerState.PLAYER_IDLE;
        handler.removeMessages(1);
        Logger.d("ICatchPlaybackMediaPlayerLib", "stop done");
    }

    /**
     * Always throws, so playback can only begin through startPlayback with an ICatchFile.
     */
    @Override
    public int open(String url, int streamType) throws PlayerException {
        throw new PlayerException("icatch is not support.");
    }

    /**
     * Returns 0 as soon as the task is launched, so the result does not show whether playback
     * started; -1 is returned only for a null file.
     */
    public synchronized int startPlayback(final ICatchFile file) throws PlayerException {
        if (playerState == PlayerState.PLAYER_PREPARING || playerState == PlayerState.PLAYER_PLAYING)
            return 0;
        if (file == null) {
            Logger.warn("ICatchPlaybackMediaPlayerLib", "icatch file is null");
            return -1;
        }
        // Set before the task starts, so a stop() arriving meanwhile waits for it.
        pendingStart = true;
        buffering = true;
        playbackFile = file;
        new NamedTask("icatch-playback") {
            @Override
            public void vrun() {
                try {
                    if (!playerWrapper.play(file, false, true)) {
                        pendingStart = false;
                        playFailed = true;
                    } else {
                        // Integer arithmetic: a getDuration of 500 gives durationMs 5000.
                        durationMs = playbackControl.getDuration() * 1000 / 100;
                        reportCacheProgress(2);
                        // Stays PREPARING until event 72 arrives with value 2.
                        playerState = PlayerState.PLAYER_PREPARING;
                        destroyed = false;
                        pendingStart = false;
                    }
                    // The file's own dimensions replace the current size only when its width is
                    // positive.
                    if (file.getFileWidth() > 0) {
                        videoWidth = (int) file.getFileWidth();
                        videoHeight = (int) file.getFileHeight();
                    }
                } catch (IchGLFormatNotSupportedException e) {
                    Logger.error("ICatchPlaybackMediaPlayerLib", "failed to startPlaybackStream", e);
                    pendingStart = false;
                    playFailed = true;
                }
                Logger.d("ICatchPlaybackMediaPlayerLib","LIVE set media:" + file.getFilePath());
            }
        }.start();
        return 0;
    }

    @Override
    public void seekTo(long millis) {
        Logger.d("ICatchPlaybackMediaPlayerLib","seek:" + millis);
        // A seek requested while another is still running is dropped.
        if (playbackControl != null && !seeking) {
            seeking = true;
            pause();
            new BackgroundTask<Object, Object>() {
                @Override
                public Object doInBackground(Object param) {
                    // Seeks in whole seconds: 12500 ms becomes 12.
                    if (!playbackControl.seek(millis / 1000)) {
                        Logger.warn("ICatchPlaybackMediaPlayerLib","seek to failed: " + millis);
                    } else {
                        ThreadUtil.sleep(200);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object param) {
                    // start() resumes if pause() moved the state to PAUSE; otherwise it goes
                    // through startPlayback with the stored file.
                    start();
                    seeking = false;
                }
            }.execute();
        }
    }

    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(
                SurfaceTexture surface,final int width, final int height) {
            Logger.d("ICatchPlaybackMediaPlayerLib","[onSurfaceTextureSizeChanged] width:" + width + ",height:" + height);
            // Zero sizes are ignored so the layout keeps its last real dimensions.
            if (width != 0 && height != 0) {
                videoWidth = width;
                videoHeight = height;
                visibleWidth = width;
                visibleHeight = height;
                postLayout();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            detachView();
            // Under the TextureView contract, returning false means the view does not release the
            // SurfaceTexture itself after this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture,final int width, final int height) {
            Logger.d("ICatchPlaybackMediaPlayerLib","[onSurfaceTextureAvailable] width:" + width + ",height:" + height);
            // The new Surface and the texture's size are passed to the wrapper so it can render
            // into this view.
            surface = new Surface(texture);
            if (playerWrapper != null) {
                playerWrapper.setupSurface(surface, textureView, width, height, false);
                playerWrapper.resize(width, height);
            }
        }
    };

    /**
     * A single listener serves all five registered event ids and branches on the id.
     */
    public ICatchIPancamListener pancamListener = new ICatchIPancamListener() {
        @Override
        public void eventNotify(ICatchGLEvent evt) {
            Log.i("ICatchPlaybackMediaPlayerLib", "EVENT ID:" + evt.getEventID());
            if (evt.getEventID() == 72) {
                Long result = evt.getLongValue1();
                int value = result.intValue();
                // Value 2 ends buffering and promotes PREPARING to PLAYING, while value 1 reopens
                // buffering; the buffering flag gates event 71.
                if (value == 2) {
                    reportCacheProgress(100);
                    buffering = false;
                    if (playerState == AbsPlayer.PlayerState.PLAYER_PREPARING) {
                        playerState = AbsPlayer.PlayerState.PLAYER_PLAYING;
                        Logger.d("ICatchPlaybackMediaPlayerLib","the tcp first frame is come.");
                        EventHandler.getInstance().callback(274, null);
                    }
                } else if (value == 1) {
                    buffering = true;
                    reportCacheProgress(2);
                }
            } else if (evt.getEventID() == 71) {
                // Buffer progress from event 71 is applied only while buffering is true.
                if (buffering) {
                    reportCacheProgress((int) evt.getLongValue1());
                }
            } else if (evt.getEventID() == 69) {
                // Event 69 reports callback 265 with the encoded file name and then stops; nothing
                // happens when no file was started.
                if(playbackFile != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlUtils.encode(playbackFile.getFileName()));
                    EventHandler.getInstance().callback(265, bundle);
                    stop();
                }
            } else if (evt.getEventID() == 67) {
                Double result = evt.getDoubleValue1();
            } else if (evt.getEventID() == 97) {
                // Event 97 tears the player down the same way a destroyed surface does.
                detachView();
            }
        }
    };

    @Override
    public synchronized void detachView() {
        // Repeat calls are no-ops once destroyed is set, although a successful startPlayback
        // resets it to false.
        if (destroyed)
            return;
        Logger.d("ICatchPlaybackMediaPlayerLib","destroy");
        // Stops playback before the listeners are removed and the base view is detached.
        stop();
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(67,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(69,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(72,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(71,pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(97,pancamListener);
        playerWrapper.setState(1);
        super.detachView();
        destroyed = true;
    }

    @Override
    public long getCurrentPosition() {
        // Converts seconds to milliseconds: 12.5 becomes 12500.
        return (long) (positionSeconds * 1000);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void setCacheFrameLimits(int max, int min) {

    }

    @Override
    public void onEvent(int event) {

    }
}
