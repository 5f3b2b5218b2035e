/*
 * Plays a media URL through IjkMediaPlayer onto the TextureView held by TexturePlayer, keeping its
 * own playerState and reporting progress and state changes as numbered EventHandler callbacks.
 * open or setMediaPath sets playStarting and hands the path to a background task, which takes the
 * lock, creates or resets the native player, applies options and the data source and calls
 * prepareAsync. The native player then drives the rest through the listener fields: playback
 * starts, or a requested pause is applied, once both onPrepared and the first video size have
 * arrived, in either order, and buffering and info events pause and resume the decoder. Completion
 * and error go to the outside listeners when set and are handled here otherwise. stop and
 * releaseInternal drop the native player, so the next open builds a new one.
 */
package app.player.exo;

import com.dalterex.libs.player.EventHandler;

import app.base.util.Logger;
import app.base.util.NamedTask;
import app.base.util.PreparedCallback;
import app.util.StringUtils;
import app.base.util.ThreadUtil;
import app.base.util.UrlUtils;
import app.media.PlayerConfig;
import app.media.PlayerException;
import app.media.view.AbsPlayer.PlayerState;
import app.media.view.TexturePlayer;

import static app.media.view.AbsPlayer.PlayerState.PLAYER_END;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_ERR;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_IDLE;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_INITED;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_PAUSE;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_PLAYBACK_END;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_PLAYING;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_PREPARED;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_PREPARING;
import static app.media.view.AbsPlayer.PlayerState.PLAYER_STOP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TextureMediaPlayer extends TexturePlayer {
    private static final String TAG = "IjkMediaTextureLib";

    /**
     * 播放中但未真正开始时，等待多久后重新开始，单位：毫秒
     */
    private static long waitTooLongMillis = 100;

    /**
     * The native player; null before the first prepare and after every releaseInternal, which is
     * why most methods check it first.
     */
    private IjkMediaPlayer mediaPlayer;

    /**
     * When set, onPrepared passes it whether the video size was already known.
     */
    private PreparedCallback callbackListener;
    /**
     * Wraps the TextureView's SurfaceTexture; replaced whenever configureSurface or
     * onSurfaceTextureAvailable runs with a player present.
     */
    private Surface surface;

    /**
     * When set, an error stops playback and is forwarded here instead of the release and callback
     * 4097 done by internalErrorListener.
     */
    private IMediaPlayer.OnErrorListener errorListener;
    /**
     * When set, completion stops playback and is forwarded here instead of the looping restart and
     * callback 265.
     */
    private IMediaPlayer.OnCompletionListener completionListener;

    /**
     * 播放暂停标志位
     */
    private boolean pauseRequested;

    /**
     * 视频大小展示标志位
     */
    private boolean videoSizeKnown = false;

    /**
     * 预加载后是否延时开始播放
     */
    private boolean delayedStart = false;

    /**
     * 当前缓存剩余时长，单位：毫秒
     */
    private int cacheTime = 0;

    /**
     * 停顿标志位
     */
    private boolean stalled = false;

    /**
     * 进度时的值
     */
    private long lastTempPosition = 0;

    /**
     * 连续进度时相同的进度次数
     */
    private int sameTempPositionCount = 0;

    /**
     * 初始跳转的时间
     */
    private long seekPosition = -1;

    /**
     * Wall-clock millis of the last start; 0 means the wait-too-long restart in onVideoSizeChanged
     * has already been used for that start.
     */
    private long lastPlayTime;

    /**
     * 单文件循环播放
     */
    private boolean looping = false;

    /**
     * 是否使用大包探测
     */
    private boolean largeProbe = false;

    /**
     * Applied as volume 0 or 100 on every doPrepare, so a mute set before the player exists still
     * takes effect.
     */
    private boolean muted;

    /**
     * 当前正在播放播放状态
     */
    private boolean playStarting = false;

    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.error(TAG, "player err:" + what + ",extra:" + extra);
            // The state is set first so that checks made during stop or the release see the error
            // state.
            playerState = PLAYER_ERR;
            if (errorListener != null) {
                // stop() waits for a pending prepare, stops and releases the native player before
                // the outside listener runs.
                stop();
                errorListener.onError(mp, what, extra);
            } else {
                // Without a listener the player is released and PlayerConfig is marked
                // unsupported, the same handling doPrepare uses when preparing fails.
                releaseInternal(true);
                Logger.error(TAG, "player err:" + what + ",extra:" + extra);
                PlayerConfig.isSupportCurPlayer = PlayerConfig.PLAY_UNSUPPORT;
                EventHandler.getInstance().callback(4097, null);
            }
            return false;
        }
    };

    private IMediaPlayer.OnPreparedListener preparedHandler = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Logger.debug(TAG, "player onPrepared seekTo:" + seekPosition);
            playerState = PLAYER_PREPARED;

            // A start position of 0 or the -1 marker needs no seek; the value is consumed so the
            // buffering-end check in infoHandler sees -1 afterwards.
            if (seekPosition > 0) {
                Logger.debug(TAG, "play seekTo:" + seekPosition);
                mediaPlayer.seekTo(seekPosition);
                seekPosition = -1;
            }
            // Reapplies the looping flag, since a setLooping call made while no player existed
            // only stored it.
            mediaPlayer.setLooping(looping);

            Logger.debug(TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + videoSizeKnown + ",isPauseInitiative:" + pauseRequested);
            if (callbackListener != null) {
                callbackListener.onPrepared(videoSizeKnown);
            }
            // Starts only when the size is already known; otherwise onVideoSizeChanged does the
            // start once it sees PLAYER_PREPARED.
            if (canStart() && videoSizeKnown) {
                if (pauseRequested) {
                    Logger.debug(TAG, "player pause...");
                    mediaPlayer.pause();
                    playerState = PLAYER_PAUSE;
                    pauseRequested = false;
                    EventHandler.getInstance().callback(261, null);
                } else {
                    Logger.debug(TAG, "player start...");
                    // Local sources start directly; http sources go through startOrPause(false),
                    // which under delayedStart may leave them paused until buffering allows.
                    // playerState becomes PLAYING either way.
                    if (!url.startsWith("http")) {
                        mediaPlayer.start();
                    } else {
                        startOrPause(false);
                    }
                    playerState = PLAYER_PLAYING;
                    lastPlayTime = System.currentTimeMillis();
                    EventHandler.getInstance().callback(260, null);
                }
            }
            // Clearing playStarting lets the next setMediaPath through and ends the wait loop in
            // stop().
            playStarting = false;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingHandler = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // When the cache check fails and large probing is off, a running decoder reports the
            // raw percent and is paused under delayedStart; otherwise progress reports 100 and a
            // delayed decoder the user has not paused is started.
            if (!canStartWithCache(percent) && !largeProbe) {
                // canStartWithCache may have run finishPlayback, which releases the player and
                // sets mediaPlayer to null.
                if (mediaPlayer == null) {
                    return;
                }
                if (mp != null && mp.isPlaying()) {
                    postCacheProgress(percent, percent);
                    if (delayedStart) {
                        mp.pause();
                    }
                }
            } else {
                postCacheProgress(100, percent);
                if (delayedStart && !pauseRequested && mp != null && !mp.isPlaying()) {
                    Logger.debug(TAG, "onBufferingUpdate play start");
                    mp.start();
                }
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            Logger.debug(TAG, "[onVideoSizeChanged]player vvideo width(" + width + ") or height(" + height + ")");
            // A zero dimension keeps the previous size, yet the size still counts as known below,
            // so playback is not held back by it.
            if (width != 0 && height != 0) {
                videoWidth = width;
                videoHeight = height;
                // visibleWidth 0 means no surface size was seen yet, so the video size becomes the
                // first layout size.
                if (visibleWidth == 0) {
                    visibleWidth = videoWidth;
                    visibleHeight = videoHeight;
                }
            } else {
                Logger.error(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
            }
            videoSizeKnown = true;
            // Portrait video, e.g. 720x1280, switches to SURFACE_BEST_FIT; landscape keeps the
            // current scale mode.
            if (videoHeight > videoWidth) {
                setScaleMode(SURFACE_BEST_FIT);
            }
            postLayout();

            Logger.debug(TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + videoSizeKnown + ",isPauseInitiative:" + pauseRequested);
            // This listener can fire again during playback, so only PLAYER_PREPARED triggers the
            // first start here; in PLAYER_PLAYING it only restarts a decoder that has sat idle
            // longer than waitTooLongMillis.
            if (canStart()) {
                if (playerState == PLAYER_PREPARED) {
                    if (pauseRequested) {
                        Logger.debug(TAG, "player pause...");
                        mediaPlayer.pause();
                        playerState = PLAYER_PAUSE;
                        pauseRequested = false;
                        EventHandler.getInstance().callback(261, null);
                    } else {
                        startOrPause(false);
                        lastPlayTime = System.currentTimeMillis();
                        playerState = PLAYER_PLAYING;
                        EventHandler.getInstance().callback(260, null);
                    }
                } else if (playerState == PLAYER_PLAYING && lastPlayTime > 0 && !mediaPlayer.isPlaying() && (System.currentTimeMillis() - lastPlayTime) > waitTooLongMillis) {
                    lastPlayTime = 0;
                    Logger.debug(TAG, "player start when wait too long");
                    startOrPause(false);
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logger.debug(TAG, "[onCompletion]player --onCompletioned--");
            // Set before either branch, so the looping and event branch below runs with
            // PLAYBACK_END unless looping restores PLAYING.
            playerState = PLAYER_PLAYBACK_END;
            if (completionListener != null) {
                // stop() releases the native player before the outside listener runs.
                stop();
                completionListener.onCompletion(mediaPlayer);
            } else {
                // With native looping on, playback restarts and PLAYING is restored; callback 265
                // with the formatted url is posted in both cases.
                if (mediaPlayer.isLooping()) {
                    startOrPause(true);
                    playerState = PLAYER_PLAYING;
                    lastPlayTime = System.currentTimeMillis();
                }
                Bundle bundle = new Bundle();
                String curUrl = UrlUtils.formatUrl(url);
                bundle.putString("url", curUrl);
                Logger.debug(TAG, "the url is end ,cur is:" + curUrl);
                EventHandler.getInstance().callback(265, bundle);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoHandler = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "[onInfo]onInfo:what:" + what + ",extra:" + extra);
            // Buffering start reports 10 and pauses the decoder, leaving playerState at PLAYING,
            // unless large probing is on.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                Logger.debug(TAG, "media buffering start.......");
                if (!largeProbe) {
                    postCacheProgress(10, -1);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                Logger.info(TAG, "media buffering end.......seekTo:" + seekPosition + " curStatus:" + playerState);
                // A seek made after playback ended restores PLAYING and returns before the
                // progress-100 report below.
                if (seekPosition >= 0 && playerState == PLAYER_PLAYBACK_END) {
                    playerState = PLAYER_PLAYING;
                    EventHandler.getInstance().callback(260, null);
                    return false;
                } else {
                    // The state says playing but the decoder is idle, so this resumes through
                    // startOrPause(false) and the delayedStart rules still apply. A paused or not
                    // yet started player is left as it is.
                    if (playerState == PLAYER_PLAYING && !mediaPlayer.isPlaying()) {
                        Logger.debug(TAG, "on buffering Complete do start");
                        startOrPause(false);
                        lastPlayTime = System.currentTimeMillis();
                    } else if (playerState == PLAYER_PLAYING) {
                        startOrPause(true);
                    }
                }
                // Sent for every buffering end except the early return above.
                postCacheProgress(100, -1);
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Logger.info(TAG, "media video out.......");
                EventHandler.getInstance().callback(274, null);
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteHandler = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Logger.debug(TAG, "[onSeekComplete] ");
            // A seek while PLAYING can find the decoder paused, for instance after a
            // buffering-start pause, so it is restarted with isStart true, which skips the
            // delayedStart rules.
            if (playerState == PLAYER_PLAYING && !mediaPlayer.isPlaying()) {
                Logger.debug(TAG, "onSeekComplete do start");
                startOrPause(true);
                lastPlayTime = System.currentTimeMillis();
            }
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureHandler = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Logger.debug(TAG, "[onSurfaceTextureAvailable] width:" + width + ",height:" + height);
            // Without a player no surface is made here; configureSurface attaches it later through
            // isAvailable.
            if (mediaPlayer != null) {
                surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Losing the surface releases the player unless it is already stopped.
            detachView();
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.debug(TAG, "[onSurfaceTextureSizeChanged] width:" + width + ",height:" + height);
            // videoWidth 0 means no video size yet, so the view size fills it until
            // onVideoSizeChanged sets the real one.
            if (videoWidth == 0) {
                videoWidth = width;
                videoHeight = height;
            }
            // Only a real change of a nonzero size relays out, e.g. 1920x1080 to 1280x720; a
            // repeat of the same size does nothing.
            if (width != 0 && height != 0 && (visibleWidth != width || visibleHeight != height)) {
                visibleWidth = width;
                visibleHeight = height;
                postLayout();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * hwDecode starts true, so doPrepare enables mediacodec and mediacodec-hevc unless it is
     * changed later.
     */
    public TextureMediaPlayer(TextureView surfaceVideo, Context context) {
        super(surfaceVideo, context);
        hwDecode = true;
    }

    /**
     * Needs mediaPlayer set. Resets state to IDLE and clears the size and pause flags for the new
     * source; the surface is attached now if the TextureView already has one, otherwise
     * onSurfaceTextureAvailable attaches it.
     */
    private void configureSurface() {
        playerState = PlayerState.PLAYER_IDLE;
        videoSizeKnown = false;
        pauseRequested = false;

        textureView.setSurfaceTextureListener(surfaceTextureHandler);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * native_profileBegin here is paired with native_profileEnd in releaseInternal; listeners are
     * attached after configureSurface, on the fresh player.
     */
    private void createMediaPlayer() {
        Logger.debug(TAG, "init media player.");
        mediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mediaPlayer.reset();
        configureSurface();
        // 注册监听器
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
        mediaPlayer.setOnPreparedListener(preparedHandler);
        mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnInfoListener(infoHandler);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
    }

    /**
     * States from PREPARED to PLAYBACK_END, STOP included; getDuration reads the native value only
     * in these.
     */
    private boolean isActiveState() {
        if (mediaPlayer != null && (playerState == PLAYER_PREPARED || playerState == PLAYER_PLAYING || playerState == PlayerState.PLAYER_PAUSE || playerState == PlayerState.PLAYER_STOP || playerState == PlayerState.PLAYER_PLAYBACK_END)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 可播放的状态，主要是暂停和已停止
     */
    private boolean isPlayableState() {
        // Accepts the same states as isActiveState; getCurrentPosition reads the native position
        // only in these.
        if (mediaPlayer != null && (playerState == PLAYER_PREPARED || playerState == PLAYER_PLAYING || playerState == PlayerState.PLAYER_PAUSE || playerState == PlayerState.PLAYER_STOP || playerState == PlayerState.PLAYER_PLAYBACK_END)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses only the tracked state, so a decoder paused by buffering still counts as playing for
     * pause().
     */
    private boolean isPlayerPlaying() {
        if (mediaPlayer != null && playerState == PLAYER_PLAYING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like isActiveState but without STOP; seekTo sends a native seek only in these.
     */
    private boolean isStartedState() {
        if (mediaPlayer != null && (playerState == PLAYER_PREPARED || playerState == PLAYER_PLAYING || playerState == PlayerState.PLAYER_PAUSE || playerState == PlayerState.PLAYER_PLAYBACK_END)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True from INITED or PREPARING onward until stop, release or error; setLooping forwards to
     * the player only then.
     */
    private boolean isNotIdleState() {
        if (mediaPlayer != null && (playerState != PLAYER_IDLE && playerState != PLAYER_END && playerState != PLAYER_ERR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same states as isStartedState; start() excludes PLAYBACK_END itself so an ended stream is
     * reopened.
     */
    private boolean canStart() {
        if (mediaPlayer != null && (playerState == PLAYER_PREPARED || playerState == PlayerState.PLAYER_PAUSE
                || playerState == PLAYER_PLAYING || playerState == PlayerState.PLAYER_PLAYBACK_END)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the stall counter used by canStartWithCache; run whenever the source changes, a seek
     * is made or the player is released.
     */
    private void resetProgress() {
        lastTempPosition = 0;
        sameTempPositionCount = 0;
    }

    @Override
    public void detachView() {
        // stop() has already released, so STOP returns early; any other state releases now.
        if (playerState == PLAYER_STOP) {
            return;
        }
        releaseInternal(true);
        Logger.debug(TAG, "destroyed.");
    }

    /**
     * Returns -1 for an empty path or while another prepare is pending, 0 once a prepare task is
     * started; the open itself happens asynchronously.
     */
    public synchronized int setMediaPath(String value, int position, boolean isPost) {
        Logger.debug(TAG, "setMediaPath:" + value);
        resetProgress();
        if (StringUtils.isEmpty(value)) {
            Logger.info(TAG, "setMediaPath is invalid:" + value);
            return -1;
        }
        // Only one prepare may be in flight. playStarting stays set until onPrepared clears it, or
        // until stop() or a release (as after an error) clears it.
        if (playStarting) {
            Logger.info(TAG, "isPlayStarting now, return");
            return -1;
        }
        playStarting = true;
        // The new source starts at position; a seek kept from the previous source is dropped.
        seekPosition = position > 0 ? position : -1;
        // isPost reports progress 0 now and is passed on as report, so doPrepare then reports 5
        // and 10.
        if (isPost) {
            postCacheProgress(0, 0);
        }
        this.prepareOnThread(value, isPost);
        return 0;
    }

    /**
     * Runs doPrepare on a new NamedTask thread so the caller does not wait on reset and
     * setDataSource; anything escaping doPrepare is only logged.
     */
    private void prepareOnThread(final String path, final boolean report) {
        new NamedTask("ijk_playing") {
            @Override
            public void vrun() {
                try {
                    doPrepare(path, report, true);
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }
        }.start();
    }

    /**
     * Its only caller passes isPrepare true, so an existing player is reset and given the new data
     * source each time.
     */
    private synchronized void doPrepare(String path, boolean report, boolean isPrepare) {
        // stop() ran after this prepare was asked for and before it got the lock.
        if (!playStarting) {
            return;
        }
        try {
            // Tracks whether the player is fresh or was reset, the only cases in which
            // setDataSource is called below.
            boolean isNeedInit = false;
            if (mediaPlayer == null) {
                createMediaPlayer();
                isNeedInit = true;
            } else {
                if (isPrepare) {
                    mediaPlayer.reset();
                    isNeedInit = true;
                }
                configureSurface();
            }
            if (report) {
                postCacheProgress(5, 0);
            }

            try {
                // 硬件加速
                if (hwDecode) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                }
                // 清除dns缓存
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                // dns的cache的超时时间，-1为无限大
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_timeout", -1);
                // http range 支持探测
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                // 断线重连
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
                // 倍速算法
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
                // 最大缓冲大小
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);
                // infbuf is enabled and packet-buffering disabled alongside the 1 MiB
                // max-buffer-size and min-frames 100 above.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                // 最小帧数
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100);

                // 设置 rtsp 传输协议
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rtsp_transport", useTcp ? "tcp" : "udp");

                // 探测大小
                if (largeProbe) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "formatprobesize", 100 * 1024);
                }
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(100, 100);
                }

                // url is only updated when a new source is set, so the IllegalStateException retry
                // below reopens this path.
                if (isNeedInit) {
                    Logger.debug(TAG, "ijkPlayer.setDataSource");
                    this.url = path;
                    mediaPlayer.setDataSource(path);
                    playerState = PLAYER_INITED;
                    EventHandler.getInstance().callback(276, null);
                }

                // Preparing continues natively; onPrepared later moves the state on and clears
                // playStarting.
                mediaPlayer.prepareAsync();
                playerState = PLAYER_PREPARING;
            } catch (IllegalStateException e) {
                Logger.info(TAG, "reset when IllegalStateException");
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    playerState = PLAYER_INITED;

                    mediaPlayer.prepareAsync();
                    playerState = PLAYER_PREPARING;
                } catch (IllegalStateException e2) {
                    Logger.info(TAG, "reset when IllegalStateException2");
                    playerState = PLAYER_ERR;
                    releaseInternal(true);
                    PlayerConfig.isSupportCurPlayer = PlayerConfig.PLAY_UNSUPPORT;
                    EventHandler.getInstance().callback(4097, null);
                }
            }
            Logger.debug(TAG, "PLAYER_PREPARING,next  to start.");
            if (report) {
                postCacheProgress(10, 0);
            }
        } catch (Exception e) {
            // The release clears playStarting, so a new setMediaPath is accepted after a failed
            // prepare.
            Logger.error(TAG, "doPrepare Exception:" + e);
            playerState = PLAYER_ERR;
            releaseInternal(true);
            PlayerConfig.isSupportCurPlayer = PlayerConfig.PLAY_UNSUPPORT;
            EventHandler.getInstance().callback(4097, null);
        }
    }

    @Override
    public synchronized int open(String value, int position) throws PlayerException {
        // pendingSeek keeps the start position so start() can reopen the same url at it.
        pendingSeek = position;
        return setMediaPath(value, position, true);
    }

    @Override
    public void setMuted(boolean mute) {
        // Stored first so the next doPrepare applies it to a new player too.
        this.muted = mute;
        if (mediaPlayer != null) {
            if (mute) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(100, 100);
            }
        }
    }

    @Override
    public synchronized void pause() {
        // Set even when not playing, so a pause asked for while preparing is applied in onPrepared
        // or onVideoSizeChanged instead of a start.
        pauseRequested = true;
        if (isPlayerPlaying()) {
            Logger.debug(TAG, "pause");
            mediaPlayer.pause();
            playerState = PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }
    }

    @Override
    public synchronized void start() {
        Logger.debug(TAG, "play");
        pauseRequested = false;
        // Only a player still present is resumed or reopened; after stop or a release mediaPlayer
        // is null and this returns at the check below.
        if (StringUtils.isEmpty(url)) {
            Logger.debug(TAG, "videoPath is invalid when play");
            return;
        }
        if (mediaPlayer == null) {
            Logger.debug(TAG, "ijkPlayer == null when play");
            return;
        }
        // A prepared or paused player resumes through startOrPause(true), skipping delayedStart;
        // any other state, PLAYBACK_END included, goes through open(url, pendingSeek), which a
        // still-pending prepare rejects with -1.
        if (canStart() && playerState != PLAYER_PLAYBACK_END) {
            Logger.debug(TAG, "play start");
            startOrPause(true);
            playerState = PLAYER_PLAYING;
            lastPlayTime = System.currentTimeMillis();
            EventHandler.getInstance().callback(260, null);
        } else {
            try {
                open(url, pendingSeek);
            } catch (PlayerException e) {
                Logger.exception(TAG, e);
            }
        }
    }

    @Override
    public void seekTo(long position) {
        if (position < 0) {
            Logger.debug(TAG, "seek value invalid :" + position);
            return;
        }
        resetProgress();
        // Kept even when no seek is allowed yet, so onPrepared applies it after preparing; the
        // buffering-end check in infoHandler also reads it.
        seekPosition = position;
        if (isStartedState()) {
            Logger.debug(TAG, "set seekTo:" + position);
            // A position at or past the duration wraps to 0, e.g. 65000 on a 60000 ms stream seeks
            // to 0 while seekPosition keeps 65000.
            if (position >= mediaPlayer.getDuration()) {
                Logger.info(TAG, "real to set seekTo 0");
                position = 0;
            }
            mediaPlayer.seekTo(position);
        } else {
            Logger.debug(TAG, "current is not allowed seekTo:" + seekPosition + " " + playerState);
        }
    }

    @Override
    public void setHwDecode(boolean hw) {
        super.setHwDecode(hw);
    }

    @Override
    public void setLooping(boolean looping) {
        if (isNotIdleState()) {
            mediaPlayer.setLooping(looping);
        }
        // The flag is kept for onPrepared to reapply after each new prepare.
        this.looping = looping;
    }

    @Override
    public synchronized void stop() {
        Logger.debug(TAG, "start to stop,cur status:" + playerState);
        // Waits up to 3000 ms in 300 ms steps, ten sleeps at most, for onPrepared to clear
        // playStarting; the lock is held, so a queued doPrepare runs afterwards, sees playStarting
        // false and returns.
        int waited = 0;
        while (playStarting && waited < 3 * 1000) {
            ThreadUtil.sleep(300);
            waited += 300;
        }
        playStarting = false;
        playerState = PLAYER_STOP;
        videoSizeKnown = false;
        pauseRequested = false;
        videoWidth = 0;
        videoHeight = 0;
        if (mediaPlayer != null) {
            // The native stop runs before releaseInternal, which repeats the field resets and ends
            // in PLAYER_END.
            mediaPlayer.stop();
        }
        releaseInternal(true);
    }

    /**
     * 内部使用，释放资源
     */
    @SuppressLint("NewApi")
    private synchronized void releaseInternal(boolean needNotify) {
        Logger.debug(TAG, "release:" + needNotify);
        // A second call finds mediaPlayer null and only resets the fields again.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            try {
                // Errors from ending the profile or releasing are logged, and mediaPlayer is
                // cleared either way.
                IjkMediaPlayer.native_profileEnd();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
            mediaPlayer = null;
        }
        playerState = PLAYER_END;
        playStarting = false;
        videoSizeKnown = false;
        pauseRequested = false;
        videoWidth = 0;
        videoHeight = 0;
        resetProgress();
    }

    /**
     * 整个播放过程流程结束
     */
    private void finishPlayback() {
        // Called from canStartWithCache; stops and releases before reporting completion, so the
        // buffering listener that called it finds a null player afterwards.
        resetProgress();
        playerState = PLAYER_PLAYBACK_END;
        if (completionListener != null) {
            stop();
            completionListener.onCompletion(mediaPlayer);
        } else {
            stop();
            Bundle bundle = new Bundle();
            String curUrl = UrlUtils.formatUrl(url);
            bundle.putString("url", curUrl);
            Logger.debug(TAG, "the url is end ,switch next,cur is:" + curUrl);
            EventHandler.getInstance().callback(265, bundle);
        }
    }

    /**
     * 是否可以播放
     */
    private boolean canStartWithCache(int curPercent) {
        // With no cacheTime or no player, play is always allowed.
        if (cacheTime <= 0 || mediaPlayer == null) {
            return true;
        }
        // A zero duration is not yet known, so play waits.
        if (mediaPlayer.getDuration() == 0) {
            return false;
        }
        long duration = mediaPlayer.getDuration();
        // Streams under 1000 ms count as finished at once through finishPlayback.
        if (duration < 1 * 1000) {
            Logger.debug(TAG, "duration < 1000,duration:" + duration + " onCompletioned to next");
            finishPlayback();
            return false;
        }
        if (duration < 3 * 1000) {
            Logger.debug(TAG, "isCanPlay duration < 3000,canPlay:" + duration);
            return true;
        }
        long curPosition = mediaPlayer.getCurrentPosition();
        // Buffered position in ms from the percent, e.g. 40% of 60000 gives 24000.
        long tempPosition = curPercent * duration / 100;
        // Counts consecutive calls with the same buffered position; more than 30 repeats at 90% or
        // more ends playback, e.g. a stream stuck at 95% for 31 further updates.
        if (lastTempPosition != tempPosition) {
            lastTempPosition = tempPosition;
            sameTempPositionCount = 0;
        } else {
            sameTempPositionCount++;
        }
        int allowMaxCacheTime = 30;
        if (sameTempPositionCount > allowMaxCacheTime && curPercent >= 90) {
            Logger.debug(TAG, "isCanPlay curPercent:" + curPercent + " allowMaxCacheTime:" + sameTempPositionCount);
            finishPlayback();
            return false;
        }
        Logger.debug(TAG, "isCanPlay curPercent:" + curPercent + " currentPosition:" + curPosition + " tempPosition:" + tempPosition
                + " duration:" + duration + " cacheTime:" + cacheTime);
        // Stream about as short as cacheTime: e.g. duration 5000 with cacheTime 5000 gives 5000 <=
        // 6000, and 3000 ms buffered allows play, or 1500 for streams under 4000.
        if (duration <= (cacheTime + 1000)) {
            // duration总时长，cacheTime当前剩余时长
            if (duration < 4 * 1000 && tempPosition >= 1.5 * 1000) {
                Logger.debug(TAG, "isCanPlay tempPosition >= 1500,tempPosition:" + tempPosition);
                stalled = false;
                return true;
            } else if (tempPosition >= 3 * 1000) {
                Logger.debug(TAG, "isCanPlay tempPosition >= 3000,tempPosition:" + tempPosition);
                stalled = false;
                return true;
            }
        }
        // Less buffered than cacheTime waits; e.g. cacheTime 10000 and 8000 buffered returns
        // false.
        if (tempPosition < this.cacheTime) {
            // 当前位置小于缓存时长，直接false，卡顿
            stalled = false;
            return false; //无缓存视频播放，那么当前就应该等待
        } else if ((curPosition > this.cacheTime) && (curPosition >= tempPosition)) {
            // 如果当前播放位置大于当前缓存剩余时长，当前位置大于缓存总进度，就设置为停顿，防止继续播放卡顿
            stalled = true;
        }

        // Example with stalled set: duration 60000, cacheTime 10000, position 20000, buffered
        // 25000: 30000 < 60000, 25000 < 30000 and 25000 < 58000, so it waits until 30000 is
        // buffered or 58000 near the end.
        if (stalled) {
            // 如果是停顿
            if ((this.cacheTime + curPosition) < duration) {
                // 加上当前播放位置没超过总时长
                if (tempPosition < (curPosition + this.cacheTime)) {
                    // 当前缓存进度不够，要停
                    if (tempPosition < (duration - 2000)) {
                        return false;
                    }
                }
            } else {
                // 加上当前播放位置超过总时长
                if ((this.cacheTime + curPosition) > duration) {
                    if (tempPosition < (duration - 2000)) {
                        return false;
                    }
                }
            }
            if (curPercent >= 97) {
                stalled = false;
                return true;
            }
        }
        // Reaching here allows play and clears the stall flag.
        stalled = false;
        return true;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 outside those states, including while preparing.
        if (isPlayableState()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            Logger.debug(TAG, "can't get Position curStatus:" + playerState);
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (isActiveState()) {
            return mediaPlayer.getDuration();
        } else {
            Logger.debug(TAG, "can't get Duration curStatus:" + playerState);
            return 0;
        }
    }

    @Override
    public float getSpeed() {
        // Reports 1 when there is no player.
        if (mediaPlayer != null) {
            return mediaPlayer.getSpeed(0);
        } else {
            return 1;
        }
    }

    @Override
    public boolean setSpeed(float value) {
        // Always reports true; without a player the speed is not stored.
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(value);
        }
        return true;
    }

    @Override
    public boolean isPlaying() {
        // A running decoder also sets playerState to PLAYING; otherwise the tracked state decides,
        // so a buffering pause still reads as playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playerState = PLAYER_PLAYING;
            return true;
        } else {
            return playerState == PLAYER_PLAYING;
        }
    }

    /**
     * 发送缓存进度
     * cacheValue:缓存进度，percent:缓冲百分比
     */
    private void postCacheProgress(int cacheValue, int percent) {
        // Posts callback 259 with cache_value and percent on the shared extras bundle; percent -1
        // comes from the info listener, where no percentage is known.
        extras.clear();
        extras.putInt("cache_value", cacheValue);
        extras.putInt("percent", percent);
        EventHandler.getInstance().callback(259, extras);
    }

    private void startOrPause(boolean isStart) {
        if (mediaPlayer == null) {
            return;
        }
        // isStart true always starts; false with delayedStart on an http url may pause instead,
        // leaving the start to onBufferingUpdate once canStartWithCache allows.
        if (delayedStart && !isStart && url.startsWith("http")) {
            // 没有缓存
            if (cacheTime <= 0 && url.startsWith("http://127.0.0.1")) {
                Logger.debug(TAG, "playStart start");
                mediaPlayer.start();
                return;
            }
            if (mediaPlayer.getDuration() != 0 && mediaPlayer.getDuration() < 3) {
                Logger.debug(TAG, "playStart start");
                mediaPlayer.start();
                playerState = PLAYER_PLAYING;
            } else {
                Logger.debug(TAG, "playStart pause");
                mediaPlayer.pause();
            }
        } else {
            Logger.debug(TAG, "playStart start");
            mediaPlayer.start();
            playerState = PLAYER_PLAYING;
        }
    }

}
