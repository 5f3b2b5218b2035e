/*
 * Plays a stream by drawing decoded bitmaps onto a SurfaceView. open() starts the Decoder on its
 * own thread and blocks the caller until the decoder's onFirstFrame callback marks the player as
 * playing, or until about 5 s pass. A RefreshFrameThread then pulls frames from the decoder, draws
 * each one into drawRect on a locked canvas, and paces its loop by how many decoded bitmaps are
 * still waiting to be drawn. The surface callbacks, the decoder callbacks and the refresh thread
 * share the surfaceReady, canvasPending and playerState fields. stop() tears things down in order:
 * first the refresh thread, then the decoder, then the surface callback.
 */
package app.player.rtsp;

import app.base.util.Logger;
import app.media.player.common.util.RepeatTimer;
import app.base.util.ThreadUtil;
import app.media.player.decoder.stream.Decoder;
import app.media.player.decoder.stream.DecoderListener;
import app.media.player.decoder.stream.FrameBuffer;
import app.media.player.decoder.stream.FrameInfo;
import app.media.PlayerConfig;
import app.media.view.AbsPlayer;
import app.media.view.PlayerListener;
import app.media.view.SurfacePlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.player.EventHandler;

import java.util.TimerTask;

/**
 * Acts as the decoder's listener, so frame, size and error callbacks arrive on the decoder's
 * threads rather than the UI thread.
 */
public class RtspDirectPlayer extends SurfacePlayer implements DecoderListener , PlayerListener {
    private static final String DEBUG_TAG = "RtspDirectMediaPlayer";

    /**
     * Built by initDecoder and reused by later open() calls while it stays initialized; the
     * refresh thread reads it without a null check, so it must exist before that thread starts.
     */
    public Decoder decoder;

    /**
     * Destination rectangle for every drawn frame, filled by computeCanvas and reused until the
     * view height changes or canvasPending is set.
     */
    public Rect drawRect = new Rect();
    public RefreshFrameThread refreshThread;

    /**
     * Gates the frame pacing at the end of each refresh pass; while it is false the loop goes
     * straight on to fetch the next frame.
     */
    public boolean started = false;
    /**
     * Set by onFirstFrame and polled by open(); stop() clears it so the next open() waits again.
     */
    public boolean firstFrameReceived = false;

    /**
     * Counted only while decoder logging is on, and reset each second by dropFrameTimer.
     */
    public int refreshCount = 0;
    public RepeatTimer dropFrameTimer;

    public int frameIntervalMs = 33;  // 帧间隔
    public int maxCacheFrames = 10;   // 最大缓存帧数
    public int minCacheFrames = 2;    // 最小缓存帧数

    /**
     * True from the start of open() until the decode thread has set its data source; stop() waits
     * on it so that teardown doesn't overlap decoder setup.
     */
    public boolean decodeStarting = false;

    public RtspDirectPlayer(SurfaceView view, Context context) {
        super(view, context);
        // The same callback object is added again in initDecoder and removed in stop(), so it has
        // to be kept as a field.
        this.surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.debug(DEBUG_TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
                // surfaceReady gates all drawing in the refresh thread.
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.debug(DEBUG_TAG, "--surfaceChanged--:width-" + width + ",height-" + height
                        + ",format:" + format + ",mSurfaceView.getWidth():" + surfaceView.getWidth() + ",mSurfaceView.getHeight():"
                        + surfaceView.getHeight());
                // Makes the next drawn frame recompute drawRect for the new surface size.
                canvasPending = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.debug(DEBUG_TAG, "--surfaceDestroyed--");
                surfaceReady = false;
            }
        };

        surfaceView.getHolder().addCallback(this.surfaceCallback);
    }

    @Override
    public void toggleMirror() {
        // Read on every draw pass, so the flip shows on the next frame.
        this.mirrored = !this.mirrored;
    }

    @Override
    public void pause() {
        // Only the drawing thread is stopped and the decoder is left alone; start() resumes by
        // creating a new refresh thread.
        Logger.debug(DEBUG_TAG, "pause");
        if (this.refreshThread != null) {
            this.refreshThread.requestStop();
            this.refreshThread = null;
        }
        this.playerState = AbsPlayer.PlayerState.PLAYER_PAUSE;
    }

    @Override
    public void start() {
        Logger.debug(DEBUG_TAG, "play");
        // Without a decoder no refresh thread starts, but the state still becomes PLAYING. One
        // already drawing (started by the first frame) is kept, not doubled.
        if (this.decoder != null && this.refreshThread == null) {
            this.refreshThread = new RefreshFrameThread("frame_refresh");
            this.refreshThread.setPriority(Thread.NORM_PRIORITY + 3);
            this.refreshThread.start();
        }
        this.playerState = AbsPlayer.PlayerState.PLAYER_PLAYING;
    }

    @Override
    public void seekTo(long ms) {

    }

    @Override
    public boolean isPlaying() {
        return this.playerState == AbsPlayer.PlayerState.PLAYER_PLAYING;
    }

    @Override
    public void stop() {
        Logger.debug(DEBUG_TAG, "stop");

        // Allows at most 10 polls of 300 ms each before teardown goes ahead regardless.
        int waitMax = 3000;
        while (decodeStarting && waitMax > 0) {
            ThreadUtil.sleep(300);
            waitMax -= 300;
        }
        decodeStarting = false;
        // The refresh thread is stopped before decodeEnd so that it no longer pulls frames from a
        // decoder that is shutting down.
        if (this.refreshThread != null) {
            this.refreshThread.requestStop();
            this.refreshThread = null;
        }

        if (this.decoder != null) {
            this.decoder.decodeEnd(0);
        }

        if (this.surfaceView != null) {
            this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
        }

        this.playerState = AbsPlayer.PlayerState.PLAYER_IDLE;

        this.firstFrameReceived = false;

        // Drops any queued message with what 1 so that it can't act on the player after stop.
        this.handler.removeMessages(1);
        Logger.debug(DEBUG_TAG, "stop done");
    }

    /**
     * The listener is set after init(), so callbacks are delivered only once the decoder is
     * configured with the current layout flag, aspect flag and surface size.
     */
    public void initDecoder() {
        Logger.debug(DEBUG_TAG, "init");
        this.surfaceView.getHolder().addCallback(this.surfaceCallback);
        // Called for its side effect: a surface created before the callback was added still sets
        // surfaceReady.
        this.isSurfaceValid();
        this.decoder = new Decoder();
        this.decoder.setKeepLayout(this.useTcp);
        this.decoder.setKeepAspect(this.keepAspect);
        this.decoder.setDisplaySize(surfaceWidth, surfaceHeight);
        this.decoder.init();
        this.decoder.setDecoderListener(this);
    }

    /**
     * Returns false while the holder is still creating the surface; it can set surfaceReady to
     * true but never clears it.
     */
    public final boolean isSurfaceValid() {
        if (this.surfaceView != null && this.surfaceView.getHolder() != null) {
            if (this.surfaceView.getHolder().isCreating()) return false;
            if (this.surfaceView.getHolder().getSurface().isValid()) {
                Logger.debug(DEBUG_TAG, "mSurfaceView.isValid=true");
                this.surfaceReady = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void detachView() {
        Logger.debug(DEBUG_TAG, "destroy");

        // stop() runs before the superclass detaches so that the refresh thread and decoder halt
        // while the view is still attached.
        this.stop();

        super.detachView();
    }

    /**
     * Same as pause() without the state change; used by the decode thread so that a refresh thread
     * left from an earlier session stops drawing.
     */
    public void stopRefreshThread() {
        if (this.refreshThread != null) {
            this.refreshThread.requestStop();
            this.refreshThread = null;
        }
    }

    @Override
    public synchronized int open(String dataSrc, int pos) {
        // A second open() while preparing or playing returns 0 at once without touching the
        // decoder.
        if (this.playerState == AbsPlayer.PlayerState.PLAYER_PREPARING || this.playerState == AbsPlayer.PlayerState.PLAYER_PLAYING) {
            return 0;
        }

        // Set before the decode thread exists so that a stop() arriving in between still waits for
        // setup.
        this.decodeStarting = true;
        if (this.decoder == null || !this.decoder.initialized) {
            this.initDecoder();
        }
        Logger.debug(DEBUG_TAG, "LIVE set media:" + dataSrc);
        this.playerState = AbsPlayer.PlayerState.PLAYER_PREPARING;

        // Forces drawRect to be recomputed for the first frame of this source.
        this.canvasPending = true;

        // 起线程, 初始化并打开数据流
        Thread t = new Thread(() -> {
            try {
                RtspDirectPlayer.this.stopRefreshThread();
                // The display size is applied again because the surface may have been resized
                // since initDecoder.
                RtspDirectPlayer.this.decoder.setDataSource(dataSrc);
                RtspDirectPlayer.this.decoder.setDisplaySize(RtspDirectPlayer.this.surfaceWidth, RtspDirectPlayer.this.surfaceHeight);
                // Cleared before decode(), which blocks for the whole session; clearing it
                // afterwards would make every stop() wait the full 3 s.
                RtspDirectPlayer.this.decodeStarting = false;
                RtspDirectPlayer.this.decoder.decode(); // 后阻塞解析的死循环
                Logger.debug(DEBUG_TAG, "decoder.decode() end");
            } catch (Exception e) {
                // Any exception during setup or decoding tears the player down and posts event 266
                // with isOutFromPlayer set.
                RtspDirectPlayer.this.decodeStarting = false;
                RtspDirectPlayer.this.stop();
                Logger.error(DEBUG_TAG, e);
                Bundle bd = new Bundle();
                bd.putBoolean("isOutFromPlayer", true);
                EventHandler.getInstance().callback(266, bd);
            }
            Logger.debug(DEBUG_TAG, "rtsp-decode inner end");
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

        // 阻塞等待帧的解析, 后显示并展示
        int i = 0;
        // Polls every 300 ms: i runs 300, 600 … 4800 and then 5100, which ends the loop. Only
        // onError's ERR state ends the wait early, since the exception path in the decode thread
        // sets IDLE through stop().
        while (i < 5000 && !this.firstFrameReceived && this.playerState != AbsPlayer.PlayerState.PLAYER_ERR) {
            ThreadUtil.sleep(300);
            i += 300;
            Logger.debug(DEBUG_TAG, "wait preview first frame show: " + i);
        }
        if (i < 5000 && this.playerState != AbsPlayer.PlayerState.PLAYER_ERR) {  // 没有超时, 并且状态正常
            return 0;
        } else {
            Logger.warn(DEBUG_TAG, "wait preview first frame show timeout 5s or  curStatus is:"
                    + this.playerState);
            return -1;
        }
    }

    @Override
    public void onFirstFrame(FrameBuffer frame) {
        // Guarded by the flag, so later calls do nothing; setting PLAYING here is what ends
        // open()'s wait.
        if (!this.firstFrameReceived) {
            this.firstFrameReceived = true;
            this.playerState = AbsPlayer.PlayerState.PLAYER_PLAYING;

            Logger.debug(DEBUG_TAG, "the tcp first frame is come.");
            EventHandler.getInstance().callback(274, null);

            // The thread is not created when start() has already made one.
            if (this.refreshThread == null) {
                this.refreshThread = new RefreshFrameThread("frame_refresh");
                this.refreshThread.setPriority(Thread.NORM_PRIORITY + 3);
                this.refreshThread.start();
            }
        }
    }

    @Override
    public void onFrameInfo(FrameInfo info) { // 帧头信息 通过解码回调
        // The visible size keeps the decoder's values, while videoWidth and videoHeight are
        // rounded up to the next multiple of 8.
        this.visibleHeight = info.height;
        this.visibleWidth = info.width;
        // 宽高按 8 对齐
        this.videoWidth = this.visibleWidth + (this.visibleWidth % 8 == 0 ? 0 : 8 - this.visibleWidth % 8);
        this.videoHeight = this.visibleHeight + (this.visibleHeight % 8 == 0 ? 0 : 8 - this.visibleHeight % 8);
        this.postLayout();
    }

    @Override
    public void setCacheFrameLimits(int max, int min) {
        this.maxCacheFrames = max;
        this.minCacheFrames = min;
        Logger.debug(DEBUG_TAG, "setCachaBtimapFrame max:" + this.maxCacheFrames + " min:" + this.minCacheFrames);
    }

    @Override
    public void onError(int errorCode) {
        // Code 0 is ignored.
        if (errorCode != 0) {
            this.stop();
            // ERR is set after stop(), which itself sets IDLE; this order keeps ERR visible to
            // open()'s polling loop so it returns -1 at once.
            this.playerState = AbsPlayer.PlayerState.PLAYER_ERR;

            Bundle bd = new Bundle();
            bd.putBoolean("isOutFromPlayer", true);
            bd.putBoolean("rtspError", true);
            EventHandler.getInstance().callback(266, bd);
        }
    }

    @Override
    public void onEvent(int event) {
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public boolean snapshot(String path) {
        return false;
    }

    public class RefreshFrameThread extends Thread {
        /**
         * Set true in run() and cleared by requestStop(); the loop checks it once per pass.
         */
        public boolean running = false;
        /**
         * Shared by the idle wait and requestStop()'s notify, so a stop request wakes a waiting
         * thread at once.
         */
        public Object frameLock = new Object();

        public RefreshFrameThread(String name) {
            super(name);
        }

        /**
         * Doesn't join the thread: the pass in progress finishes, and its canvas is posted, before
         * run() exits.
         */
        public void requestStop() {
            this.running = false;
            synchronized (this.frameLock) {
                this.frameLock.notify();
            }
        }

        @Override
        public void run() {
            this.running = true;
            Logger.debug(DEBUG_TAG, "RefreshFrameThread started...");
            long waitMs = 0;
            Canvas canvas = null;

            // Used only with the hardware canvas; the software canvas draws with a null paint.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // 设置过滤的作用
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            while (this.running) {
                long start = System.currentTimeMillis();
                // Null means no decoded frame is ready; the thread then waits 5 ms on frameLock,
                // or less if requestStop notifies it, and tries again.
                FrameBuffer frame = RtspDirectPlayer.this.decoder.getShowBitmap();
                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(DEBUG_TAG, "getShowCacheBitmap cost = " + (System.currentTimeMillis() - start) + ", cmap == null : " + (frame == null));
                }
                if (frame == null) {
                    try {
                        synchronized (this.frameLock) {
                            this.frameLock.wait(5L);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                try {
                    // When the surface isn't ready, the fetched frame is not drawn and the cache
                    // count is not decremented for it, but the pacing step below still runs.
                    if (RtspDirectPlayer.this.surfaceReady) {
                        // surface 重建后先跳过 6 帧再绘制
                        if (RtspDirectPlayer.this.surfaceDestroyed && RtspDirectPlayer.this.retryCount < 6) {
                            // Passes one to six only count, and the seventh draws and resets both
                            // the counter and the flag.
                            RtspDirectPlayer.this.retryCount++;
                        } else {
                            RtspDirectPlayer.this.retryCount = 0;
                            RtspDirectPlayer.this.surfaceDestroyed = false;
                            // A canvas left locked by an earlier pass (its post threw) is posted
                            // before a new one is locked, since the holder allows one locked
                            // canvas at a time.
                            if (canvas != null) {
                                RtspDirectPlayer.this.surfaceView.getHolder().unlockCanvasAndPost(canvas);
                            }
                            // surfaceReady can still be true while the surface itself is invalid;
                            // such a pass draws nothing.
                            if (RtspDirectPlayer.this.surfaceView.getHolder().getSurface().isValid()) {
                                boolean isHwRender = false;

                                // API 26 及以上使用硬件加速画布
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // When this returns null the pass draws nothing; there is no
                                    // fallback to lockCanvas.
                                    canvas = RtspDirectPlayer.this.surfaceView.getHolder().lockHardwareCanvas();
                                    if (canvas != null) {
                                        canvas.setDrawFilter(pfd);
                                        isHwRender = true;
                                        if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                                            Log.v(DEBUG_TAG, "isHw render true");
                                        }
                                    }
                                } else {
                                    canvas = RtspDirectPlayer.this.surfaceView.getHolder().lockCanvas();
                                }


                                if (canvas != null) {
                                    try {
                                        // A missing or recycled bitmap is skipped, but the locked
                                        // canvas is still posted by the finally block.
                                        if (frame != null && frame.bitmap != null && !frame.bitmap.isRecycled()) {

                                            long st = System.currentTimeMillis();
                                            // Recomputing on a height change or a pending request
                                            // keeps the scaled frame fitted to the view after
                                            // resizes.
                                            if (RtspDirectPlayer.this.surfaceView.getHeight() != RtspDirectPlayer.this.drawRect.height() || RtspDirectPlayer.this.canvasPending) {
                                                RtspDirectPlayer.this.computeCanvas(RtspDirectPlayer.this.drawRect, frame.bitmap.getWidth(), frame.bitmap.getHeight(), RtspDirectPlayer.this.surfaceView.getWidth(), RtspDirectPlayer.this.surfaceView.getHeight());
                                            }

                                            if (RtspDirectPlayer.this.mirrored) { // 左右翻转
                                                // Scales x by -1 around the view centre to flip the
                                                // image; each pass locks a fresh canvas, so the flip
                                                // doesn't build up across frames.
                                                canvas.scale(-1.0F, 1.0F, RtspDirectPlayer.this.surfaceView.getWidth() / 2, RtspDirectPlayer.this.surfaceView.getHeight() / 2);
                                            }

                                            // A null source rectangle draws the whole bitmap,
                                            // scaled into drawRect.
                                            canvas.drawBitmap(frame.bitmap, null, RtspDirectPlayer.this.drawRect, isHwRender ? paint : null);
                                            if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                                                Log.v(DEBUG_TAG
                                                        , "cmap.dts " + " drawBitmap=" + (System.currentTimeMillis() - st));
                                            }
                                            frame.rendered = true;
                                            // 绘制完之后，已绘制状态，可以继续进bitmap.
                                            if (RtspDirectPlayer.this.decoder != null) {
                                                // This decrement frees a slot in the decoder's
                                                // cache, and the count it leaves drives the pacing
                                                // below.
                                                RtspDirectPlayer.this.decoder.validCacheBitmapNum--;
                                            }
                                            if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                                                RtspDirectPlayer.this.refreshCount++;
                                                Log.v(DEBUG_TAG
                                                        , "cmap.dts=" + frame.timestamp + ", wTime = " + waitMs
                                                                + ", drawBitmap cost = "
                                                                + (System.currentTimeMillis() - start));
                                            }
                                        }
                                    } finally {
                                        // Posted on every pass, even when the surface went away
                                        // meanwhile: a canvas kept locked would hold up the
                                        // surface's teardown.
                                        RtspDirectPlayer.this.surfaceView.getHolder().unlockCanvasAndPost(canvas);
                                        canvas = null;
                                    }
                                }
                            } else {
                                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.v(DEBUG_TAG, "mSurfaceView.getHolder().getSurface().isValid()");
                                }
                            }
                        }
                    }

                    if (RtspDirectPlayer.this.started) {
                        // The pacing sleep runs while holding frameLock, so a requestStop() made
                        // during it blocks until the sleep ends, which is at most about twice
                        // frameIntervalMs.
                        synchronized (this.frameLock) {
                            // 保证尽量的帧率
                            int aCacheNum = decoder.validCacheBitmapNum;
                            // With the defaults: a cache below 2 adds 33/4 = 8 ms; above 6
                            // (10*2/3) it subtracts 16; above 5 it subtracts 11; anything else,
                            // negative counts included, adds 0.
                            if (aCacheNum < minCacheFrames && aCacheNum >= 0) {
                                waitMs = frameIntervalMs / 4;
                            } else if (aCacheNum > maxCacheFrames * 2 / 3) {
                                waitMs = -frameIntervalMs / 2;
                            } else if (aCacheNum > maxCacheFrames / 2) {
                                waitMs = -frameIntervalMs / 3;
                            } else {
                                waitMs = 0;
                            }

                            // The time this pass has already taken is subtracted and the result is
                            // capped at twice the interval. Example: 10 ms spent and 1 cached
                            // frame gives 33 + 8 - 10 = 31 ms; a pass taking 40 ms with no
                            // adjustment gives -7, so there is no sleep.
                            waitMs = Math.min(frameIntervalMs + waitMs - (System.currentTimeMillis() - start), frameIntervalMs * 2);  // 帧之间间隔的时间

                            if (waitMs > 0) {
                                long st = System.currentTimeMillis();
                                do {
                                    // Sleeps in halves until at least waitMs has passed; for 31 ms
                                    // that is three 15 ms sleeps.
                                    ThreadUtil.sleep(waitMs / 2);
                                } while (System.currentTimeMillis() - st < waitMs);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in a pass is logged, and the loop goes on to the next frame.
                    Logger.error(DEBUG_TAG, e);
                } finally {
                    if (PlayerConfig.isShowDropFrameNum) {
                        // The timer is a field of the player, so it is created once per thread
                        // lifetime and shared across passes.
                        if (dropFrameTimer == null) {
                            dropFrameTimer = new RepeatTimer("log_refresh_num");
                            dropFrameTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                                        Log.e(DEBUG_TAG, "refreshNum num = " + RtspDirectPlayer.this.refreshCount + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                    }
                                    RtspDirectPlayer.this.refreshCount = 0;
                                }
                            }, 1000, 1000);
                        }
                    }
                }

                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(DEBUG_TAG, "runOneRoune cost = " + (System.currentTimeMillis() - start));
                }
            }

            Logger.debug(DEBUG_TAG, "RefreshFrameThread exit...");
            if (PlayerConfig.isShowDropFrameNum) {
                if (dropFrameTimer != null) {
                    Logger.debug(DEBUG_TAG, "destory countRefreshFrameTimer.cancel() ");
                    // Cancelled and cleared on exit so that a later refresh thread can start its
                    // own timer.
                    dropFrameTimer.cancel();
                    dropFrameTimer = null;
                }
            }
        }
    }
}
