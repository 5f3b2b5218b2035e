/*
 * Plays a live H.264 stream on a SurfaceView. Compressed frames arrive either from an outside
 * demuxer through demuxListener.onVideo or, when no data port is set, from a JNI demuxer thread
 * through jniListener. Both write into one ring of twenty direct ByteBuffers, tracked by
 * writeIndex, readIndex and the atomic pendingFrames count. DecoderThread drains that ring,
 * waiting on frameLock while it is empty, and either feeds MediaCodec, which renders straight to
 * the surface, or turns each frame into a Bitmap held in one of the frameSlots, which RenderThread
 * then draws oldest first. open must run before any data is accepted, and stop raises stopping,
 * waits for both threads to report finished, then frees the codec, converter and bitmaps.
 */
package app.player.rtsp;

import lib.common.base.kit.util.DeviceInfo;
import app.base.util.Logger;
import app.base.util.ThreadUtil;
import app.media.player.decoder.stream.FrameBuffer;
import app.video.codec.YuvConverter;
import app.media.PlayerConfig;
import app.media.view.AbsPlayer.PlayerState;
import app.media.view.PlayerListener;
import app.media.view.SurfacePlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.utils.FFmpegRtsJniLib;
import com.dalterex.libs.utils.demuxer.IDemuxer.JniDemuxDataListener;
import com.dalterex.libs.utils.demuxer.IDemuxer.SimpleDemuxDataListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @ClassName: StreamPlayer
 * @Description: Shows live video on a SurfaceView, either through MediaCodec or by drawing decoded frames
 */
public class StreamPlayer extends SurfacePlayer implements PlayerListener {
    private static final String TAG = "StreamMcoderPlayerLib";
    private static final String FILE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/264File/";
    /**
     * Created and configured in initDecoder only on the hardware path, started in open on that
     * path, and stopped and released in stop.
     */
    public MediaCodec codec; // 解码器
    /**
     * When true, RenderThread sleeps after each frame to pace drawing to frameIntervalMs, with the
     * pause adjusted by how many slots wait to be drawn.
     */
    public boolean throttled = false;
    /**
     * Set when the surface is destroyed, and decodeHardware does nothing while it holds;
     * initDecoder and open clear it.
     */
    public boolean surfaceLost = false;
    /**
     * Filled from codec.getInputBuffers in open on the hardware path and indexed by the slot that
     * dequeueInputBuffer returns.
     */
    public ByteBuffer[] inputBuffers;
    public String mediaUrl;
    /**
     * Loop condition for both worker threads and a gate on incoming data. It is set by stop or by
     * an interrupted wait in DecoderThread, and cleared by initDecoder.
     */
    public boolean stopping = false;
    /**
     * When set, stop first waits up to three seconds for startup to finish; open sets it and stop
     * clears it after that one wait.
     */
    public boolean awaitStart = true;
    /**
     * True until initDecoder runs and again once stop finishes. While it holds, stop returns at
     * once and onVideo ignores data.
     */
    public boolean stopped = true;
    /**
     * Each worker clears its own finished flag on entering run and sets it on leaving, and stop
     * polls both flags.
     */
    public boolean decoderFinished = true;
    public boolean renderFinished = true;
    /**
     * Cleared once open has started everything without throwing. stop's startup wait also waits on
     * it.
     */
    public boolean startPending = true;
    /**
     * Sets the length of both the compressed ring and frameSlots, and the index arithmetic wraps
     * with it, e.g. writeIndex 19 advances to 0.
     */
    public static final int IMG_CACHE_SIZE = 20;
    public DecoderThread decoderThread;
    public RenderThread renderThread;

    /**
     * Builds both callbacks here because they write to this player's fields. The surface callback
     * is registered at once; the JNI listener is used only when open hands it to the demuxer.
     */
    public StreamPlayer(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
        // open() feeds it from the live url when there is no data port
        jniListener = new JniDemuxDataListener() {
            /**
             * 是否缓存已满
             */
            public boolean isDataOverflowed = false;

            // Only positive sizes replace the defaults. initDecoder reads frameWidth and
            // frameHeight when it sizes the converter and codec, so a size that arrives later does
            // not resize either of them here.
            @Override
            public void onVideoInfo(int width, int height, int colorFormat) {
                Logger.d(TAG, "video info from ffmpeg, video width:" + width
                        + ",height:" + height + ",clolor format:" + colorFormat);
                if (width > 0 && height > 0) {
                    frameWidth = width;
                    frameHeight = height;
                }
            }

            // storeFrame takes the frame's len bytes from the start of rawBuffer, the buffer that
            // open passes to the demuxer. With twenty slots, frames are kept while fewer than 19
            // are pending. From then on every frame is dropped until a key frame arrives with at
            // most 19 pending, and that key frame clears the overflow state.
            @Override
            public void onRevData(int len, boolean isIFrame) {
                if (PlayerConfig.IS_SHOW_DECODER_LOG)
                    Logger.d(TAG, "new data coming," + "size:" + len
                            + ",curDataNum:" + pendingFrames.get()
                            + ", is I frame:" + isIFrame);
                if (stopping) {
                    return;
                }

                // A length of -1 is reported through the event handler and nothing is stored; zero
                // or any other negative length is ignored without a report.
                if (len == -1) { // error
                    EventHandler.getInstance().callback(266, null);
                    return;
                }
                if (len <= 0) {
                    return;
                }
                if (!isDataOverflowed && pendingFrames.get() < IMG_CACHE_SIZE - 1) {
                    storeFrame(len);
                } else { // buffer is overflowed, discard frame data until next
                            // I frame come
                    isDataOverflowed = true;
                    // A key frame is kept only while a slot is free, so it never overwrites a frame
                    // not yet decoded.
                    if (isIFrame && pendingFrames.get() < IMG_CACHE_SIZE) {
                        isDataOverflowed = false;
                        iFrameReceived = true;
                        storeFrame(len);
                    } else {
                        Logger.e(TAG, "data buffer overflow!!!");
                    }
                }

                // Only the step from empty to one pending frame needs a wake-up, because
                // DecoderThread waits only while the count is zero.
                if (pendingFrames.get() == 1) { // resume from idle
                    synchronized (frameLock) {
                        frameLock.notify();
                    }
                }
            }
        };
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
                Logger.d(TAG, "--surfaceChanged--:width-" + width
                        + ",height-" + height + ",format:" + format
                        + ",mSurfaceView.getWidth():"
                        + StreamPlayer.this.surfaceView.getWidth()
                        + ",mSurfaceView.getHeight():"
                        + StreamPlayer.this.surfaceView.getHeight());
                // Resets the draw rectangle to the whole new surface. RenderThread passes it to
                // computeCanvas when the view height differs from it or canvasPending is set.
                surfaceRect.set(0, 0, width, height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.d(TAG,
                        "--surfaceCreated-- " + holder.getSurface().isValid());
                surfaceReady = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceReady gates drawing in RenderThread, and surfaceLost stops decodeHardware
                // from feeding the codec.
                surfaceReady = false;
                Logger.d(TAG, "--surfaceDestroyed--");
                surfaceLost = true;
            }
        };
        this.surfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * The only reader of the compressed ring. It reads the slot at readIndex, advances the index,
     * and leaves the decrement of pendingFrames to the decode method it calls.
     */
    public class DecoderThread extends Thread {
        public DecoderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Logger.d(TAG, "DecoderThread started...");
            decoderFinished = false;
            // Drains pending frames without waiting. The wait rechecks the count and the stop flag
            // under the lock, so a frame or stop that comes just before it is not missed. An
            // interrupt during the wait is treated as a stop request.
            while (!stopping) {
                if (pendingFrames.get() > 0) {
                    if (PlayerConfig.IS_SHOW_DECODER_LOG)
                        Log.v(TAG, "to decode one data.");
                    // get buffer from buffers and decode data
                    ByteBuffer buffer = frameBuffers.get(readIndex);
                    // The index advances before decoding, so a frame whose decode throws is not
                    // read again.
                    readIndex = (readIndex + 1) % IMG_CACHE_SIZE;
                    try {
                        if (hwDecode) {
                            decodeHardware(buffer);
                        } else {
                            decodeSoftware(buffer);
                        }
                    } catch (Exception e) {
                        // Decode failures are logged, and the loop goes on with the next frame.
                        Logger.exception(TAG, e);
                    }
                    continue;
                }
                synchronized (frameLock) {
                    try {
                        while (pendingFrames.get() == 0 && !stopping) {
                            frameLock.wait();
                        }
                    } catch (InterruptedException e) {
                        stopping = true;
                    }
                }
            }
            // stop waits for this flag before it releases the codec and converter.
            decoderFinished = true;
            Logger.d(TAG, "decoder thread exit...");
        }
    }

    /**
     * Entry point for an outside demuxer. It runs on the caller's thread and copies each frame
     * into the ring at writeIndex.
     */
    public final SimpleDemuxDataListener demuxListener = new SimpleDemuxDataListener() {

        @Override
        public void onVideo(int method, byte[] data, long seq, long timestampMs,
                int fps) {

            if (!stopped && !stopping && frameBuffers != null) {
                if (PlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.v(TAG,
                            "new data coming," + "size:" + data.length
                                    + ",sequence:" + seq + ",timestamp:"
                                    + timestampMs + ",type:"
                                    + DeviceInfo.getFrameType(data) + ",fps:"
                                    + fps);
                decodeMode = method;// 0: java decode, 1: ffmpeg decode
                // A non-positive fps keeps the previous rate, so frameRate never becomes zero and
                // the division below cannot fail; at 25 fps frameIntervalMs becomes 40 ms.
                if (fps > 0) {
                    frameRate = fps;
                }
                frameIntervalMs = 1000 / frameRate;
                // A full ring drops the new frame rather than write over one not yet decoded.
                if (pendingFrames.get() >= frameBuffers.size()) {
                    Log.w(TAG, " drop frame, cur to dec num:" + pendingFrames.get());
                    return;
                }
                // save one frame data to frameBuffers.
                ByteBuffer buffer = frameBuffers.get(writeIndex);
                // A slot too small for the frame is replaced by a new direct buffer of at least
                // 1,024,000 bytes, so later large frames can reuse it; e.g. a 600,000-byte frame
                // gets a 1,024,000-byte slot.
                if (buffer.limit() < data.length) {
                    buffer = ByteBuffer
                            .allocateDirect(Math.max(data.length, 1024000));
                    frameBuffers.set(writeIndex, buffer);
                }
                // After put, position marks the end of the frame and limit stays at capacity. The
                // Java decode path in decodeSoftware reads position as the frame length.
                buffer.rewind();
                buffer.put(data, 0, data.length);
                writeIndex = (writeIndex + 1) % IMG_CACHE_SIZE;
                // The count rises only after the bytes are written, and DecoderThread reads a slot
                // only while the count is positive.
                pendingFrames.incrementAndGet();
                // Wakes DecoderThread only when the ring goes from empty to one frame.
                if (pendingFrames.get() == 1) { // resume from idle
                    synchronized (frameLock) {
                        frameLock.notify();
                    }
                }
            }
        }
    };

    public JniDemuxDataListener jniListener;
    /**
     * Set only while the JNI demuxer from open is in use; stop calls stopAndWait on it and then
     * clears it.
     */
    public FFmpegRtsJniLib demuxer;

    public SimpleDemuxDataListener getDemuxListener() {
        return demuxListener;
    }

    /**
     * Ring of compressed frames, built by initDecoder and set to null by stop. onVideo checks for
     * null before it writes.
     */
    public ArrayList<ByteBuffer> frameBuffers;

    /**
     * Raw data cache
     */
    public final ByteBuffer rawBuffer = ByteBuffer.allocateDirect(1024 * 1024 * 10 + 8 * 1024);
    /**
     *  Info about the decoder's output buffer
     */
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Used only for the per-frame timing log on the codec path.
     */
    public long lastFrameTimeMs = System.currentTimeMillis();

    /**
     * DecoderThread waits on this monitor while the ring is empty, and both listeners and stop
     * notify it.
     */
    public final Object frameLock = new Object();
    public Rect surfaceRect = new Rect();

    /**
     * Decoded picture slots for the software path. decodeSoftware may overwrite a slot whose
     * rendered flag is true; a slot with the flag false is waiting to be drawn.
     */
    public FrameBuffer[] frameSlots = null;

    public boolean iFrameReceived;
    /**
     * RenderThread compares the count of undrawn slots against these values when throttled;
     * setCacheFrameLimits replaces them.
     */
    public int minCache = 4;
    public int maxCache = IMG_CACHE_SIZE;
    public int frameRate = 30; // default value at first
    /**
     * Milliseconds per frame, which onVideo recomputes from the stream's fps; e.g. 1000 / 30 gives
     * 33.
     */
    public int frameIntervalMs = 1000 / frameRate;
    /**
     * Both indices wrap at IMG_CACHE_SIZE. Both sides test pendingFrames, which counts the filled
     * slots between the indices, rather than comparing the indices.
     */
    public int writeIndex = 0;
    public int readIndex = 0;
    public final AtomicInteger pendingFrames = new AtomicInteger(0);
    /**
     * Slots decoded but not yet drawn. decodeSoftware raises it, a draw lowers it, and stop resets
     * it.
     */
    public final AtomicInteger pendingRender = new AtomicInteger(0);
    public int frameWidth = 848; // default values
    public int frameHeight = 480; // default values
    /**
     * Frames decoded so far, turned into presentation times of frameCounter * 1,000,000 /
     * frameRate microseconds.
     */
    public long frameCounter = 0;
    /**
     * Makes the first-frame event fire once after each initDecoder.
     */
    public boolean firstFrameShown = false;

    /**
     * Must run before the threads start. It sizes the converter, allocates twenty 512,000-byte
     * slots for compressed data and resets the ring. It then sets up either the codec or
     * frameSlots and clears the stop flags.
     */
    public void initDecoder() {
        Logger.d(TAG, "init");
        converter = new YuvConverter();
        converter.width = frameWidth;
        converter.height = frameHeight;
        converter.init();
        frameBuffers = new ArrayList<ByteBuffer>(IMG_CACHE_SIZE);
        for (int i = 0; i < IMG_CACHE_SIZE; i++) {
            frameBuffers.add(ByteBuffer.allocateDirect(500 * 1024));
        }
        writeIndex = 0;
        readIndex = 0;
        pendingFrames.set(0);
        firstFrameShown = false;
        if (hwDecode) {
            try {
                logHwDecoders();
                // Picks a platform H.264 decoder and configures it with the view's surface, so
                // decoded frames go straight to the screen.
                codec = MediaCodec.createDecoderByType("video/avc");
                MediaFormat format = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC, frameWidth,
                        frameHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                codec.configure(format, surfaceView.getHolder().getSurface(),
                        null, 0);
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage());
            }
        } else {
            frameSlots = new FrameBuffer[IMG_CACHE_SIZE];
            for (int i = 0; i < IMG_CACHE_SIZE; i++) {
                FrameBuffer b = new FrameBuffer();
                frameSlots[i] = b;
            }
        }
        // stopped is cleared only after the ring exists, which is what onVideo checks before it
        // accepts data.
        stopped = false;
        stopping = false;
        surfaceLost = false;
    }

    /**
     * Logs each decoder name, one per line, on API 21 and up. Encoders are skipped, and older
     * versions log nothing.
     */
    public final void logHwDecoders() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
            StringBuilder sb = new StringBuilder();
            for (MediaCodecInfo info : codecInfos) {
                if (info.isEncoder()) {
                    continue;
                }
                sb.append(info.getName()).append("\n");
            }
            Logger.d(TAG, "HW Decoders:\n" + sb.toString());
        }
    }

    /**
     * Draws frameSlots onto the surface. It polls every 5 ms while no slot is ready; otherwise it
     * draws the oldest undrawn slot and marks it drawn so decodeSoftware can reuse it.
     */
    public class RenderThread extends Thread {
        /**
         * Guards both the idle poll and the throttle sleep; wakeUp notifies it.
         */
        public final Object waitLock = new Object();
        public Canvas canvas = null;

        public RenderThread(String name) {
            super(name);
        }

        /**
         * The throttle sleep holds waitLock, so a caller here blocks until that sleep ends.
         */
        public void wakeUp() {
            synchronized (waitLock) {
                waitLock.notify();
            }
        }

        @Override
        public void run() {
            renderFinished = false;
            Logger.d(TAG, "RefreshFrameThread started...");
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // Applied only to hardware canvases, which are also the only ones drawn with the
            // paint; on older versions the bitmap is drawn with a null paint.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // Zero until the first draw, so a throttle pass before any draw computes a large
            // negative wait and does not sleep.
            long lastDrawTime = 0;
            long lastShowTime = 0;
            while (!stopping) {
                FrameBuffer frame = pickReadyFrame();
                if (frame == null) {
                    try {
                        synchronized (waitLock) {
                            // The 5 ms timeout lets the loop recheck both for ready slots and for
                            // stopping without needing a notify.
                            waitLock.wait(5);
                        }
                    } catch (InterruptedException e) {
                    }
                } else {
                    try {
                        if (surfaceReady) {
                            // While surfaceDestroyed is set, six passes in a row only count
                            // retryCount up from 0 to 6; the seventh clears both and draws. The
                            // frame stays undrawn meanwhile, so pickReadyFrame returns it again.
                            if (surfaceDestroyed && retryCount < 6) {
                                retryCount++;
                            } else {
                                retryCount = 0;
                                surfaceDestroyed = false;
                                // A non-null canvas is one that was locked but not posted on the
                                // last pass (its post threw). It must be posted before the surface
                                // can be locked again.
                                if (canvas != null) {
                                    surfaceView.getHolder()
                                            .unlockCanvasAndPost(canvas);
                                }
                                boolean surfaceValid = surfaceView.getHolder()
                                        .getSurface().isValid();
                                if (surfaceValid) {
                                    boolean filter = false;
                                    // lockHardwareCanvas
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        canvas = surfaceView.getHolder()
                                                .lockHardwareCanvas();
                                        canvas.setDrawFilter(pfd);
                                        filter = true;
                                        if (PlayerConfig.IS_SHOW_DECODER_LOG)
                                            Log.v(TAG, "hardware render");
                                    } else {
                                        canvas = surfaceView.getHolder()
                                                .lockCanvas();
                                    }
                                    if (canvas != null) {
                                        try {
                                            if (frame != null
                                                    && frame.bitmap != null
                                                    && !frame.bitmap.isRecycled()) {
                                                lastDrawTime = System
                                                        .currentTimeMillis();
                                                // The draw rectangle is recomputed only when the
                                                // view height no longer matches surfaceRect or
                                                // canvasPending is set, so most frames reuse it.
                                                if (surfaceView.getHeight() != surfaceRect
                                                        .height() || canvasPending) {
                                                    computeCanvas(
                                                            surfaceRect,
                                                            frame.bitmap.getWidth(),
                                                            frame.bitmap
                                                                    .getHeight(),
                                                            surfaceView.getWidth(),
                                                            surfaceView.getHeight());
                                                }
                                                // While mirrored, the frame is drawn flipped
                                                // horizontally about the surface centre.
                                                if (mirrored) {
                                                    // e.g. on a rect 1080 wide starting at 0, the pivot
                                                    // is 540 and x 100 lands at 980.
                                                    canvas.scale(-1, 1,
                                                            surfaceRect.width() / 2,
                                                            surfaceRect.height() / 2);
                                                }
                                                // A null source rectangle draws the whole bitmap,
                                                // stretched to surfaceRect.
                                                canvas.drawBitmap(frame.bitmap,
                                                        null, surfaceRect,
                                                        filter ? paint : null);

                                                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                                                    Log.v(TAG,
                                                            "frame show ="
                                                                    + (System.currentTimeMillis() - lastShowTime)
                                                                    + ", frame num:"
                                                                    + pendingRender
                                                                            .get());
                                                    lastShowTime = System
                                                            .currentTimeMillis();
                                                }

                                                // Marking the slot drawn frees it for decodeSoftware
                                                // and removes it from pickReadyFrame's choice.
                                                frame.rendered = true;
                                                pendingRender.decrementAndGet();
                                            }
                                        } finally {
                                            // Posted on every pass, even when the surface went away
                                            // meanwhile, so no canvas is kept locked across its
                                            // teardown.
                                            surfaceView.getHolder()
                                                    .unlockCanvasAndPost(canvas);
                                            canvas = null;
                                        }
                                    }
                                } else {
                                    if (PlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(TAG,
                                                "mSurfaceView.getHolder().getSurface().isValid()");
                                }
                            }
                        }

                        // Pacing example at frameIntervalMs 40 with minCache 4 and maxCache 20: 2
                        // waiting gives 50 ms, 12 gives 27 and 16 gives 20. The time since the
                        // last draw is then subtracted, and the result is capped at 80 ms.
                        if (throttled) {
                            synchronized (waitLock) {
                                long wTime = frameIntervalMs;
                                int num = pendingRender.get();
                                // minCache and maxCache are set from setCacheFrameLimits, so these
                                // thresholds follow whatever values that call passed in.
                                if (num < minCache && num >= 0) {
                                    wTime += frameIntervalMs / 4;
                                } else if (num > maxCache * 3 / 4) {
                                    wTime -= frameIntervalMs / 2;
                                } else if (num > maxCache / 2) {
                                    wTime -= frameIntervalMs / 3;
                                }
                                wTime -= (System.currentTimeMillis() - lastDrawTime);
                                wTime = Math.min(wTime, frameIntervalMs * 2);
                                if (wTime > 0) {
                                    if (PlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(TAG, "wTime:" + wTime);
                                    long start = System.currentTimeMillis();
                                    // Sleeps in halves until wTime has passed on the wall clock,
                                    // so an early wake still waits the full time; e.g. 30 ms
                                    // becomes two 15 ms sleeps.
                                    do {
                                        ThreadUtil.sleep(wTime / 2);
                                    } while (System.currentTimeMillis() - start < wTime);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.exception(TAG, e);
                    }
                }
            }
            renderFinished = true;
            Logger.d(TAG, "refresh frame thread exit...");
        }
    }

    public int decodeMode = 1;
    public YuvConverter converter;

    /**
     * Queues one compressed frame, then takes at most one decoded output within 10 ms and renders
     * it to the surface. pendingFrames drops only when an input slot was obtained.
     */
    public final void decodeHardware(ByteBuffer buffer) {
        if (!stopping && !surfaceLost) {
            int inIndex = codec.dequeueInputBuffer(10000);
            // Retries in 10 ms steps until the codec frees an input slot or stopping is set. If
            // stopping ends the loop, the frame is not queued and pendingFrames is left as it is.
            while (inIndex < 0 && !stopping) {
                inIndex = codec.dequeueInputBuffer(10000);
            }
            if (PlayerConfig.IS_SHOW_DECODER_LOG)
                Logger.d(TAG, "in queueInputBuffer inIndex:" + inIndex);

            if (inIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inIndex];
                inputBuffer.rewind();
                inputBuffer.put(buffer.array(), 0, buffer.limit());

                pendingFrames.decrementAndGet();
                // At 30 fps, frame 45 gets 1,500,000 µs. frameCounter is a long, so the product
                // does not overflow an int.
                long presentationTimeUs = frameCounter * 1000000 / frameRate;

                codec.queueInputBuffer(inIndex, 0, buffer.limit(),
                        presentationTimeUs, 0);
                frameCounter++;
            }
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (PlayerConfig.IS_SHOW_DECODER_LOG)
                Logger.d(TAG, "in handleFrame :" + outIndex);
            switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Logger.i(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                codec.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Logger.i(TAG, "New format " + codec.getOutputFormat());
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Logger.i(TAG, "dequeueOutputBuffer timed out!");
                break;
            default:
                // Passing true renders the buffer to the configured surface before it goes back to
                // the codec.
                codec.releaseOutputBuffer(outIndex, true);

                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                    long currentTimeMillis = System.currentTimeMillis();
                    Log.v(TAG, "cost time :"
                            + (currentTimeMillis - lastFrameTimeMs));
                    lastFrameTimeMs = currentTimeMillis;
                }
                // Fires once per initDecoder, because initDecoder resets firstFrameShown.
                if (!firstFrameShown) {
                    firstFrameShown = true;
                    EventHandler.getInstance()
                            .callback(274,
                                    null);
                }
                break;
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Logger.i(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
            }
        }
    }

    /**
     * Returns the undrawn slot with the smallest timestamp, so frames show in decode order even
     * when slots fill out of order. Ties keep the first slot in array order. It returns null while
     * capturing, before frameSlots exists, or when every slot has been drawn.
     */
    public FrameBuffer pickReadyFrame() {
        FrameBuffer out = null;
        if (frameSlots != null && !capturing) {
            for (FrameBuffer f : frameSlots) {
                if (f != null && !f.rendered) {
                    if (out == null) {
                        out = f;
                    } else {
                        if (f.timestamp < out.timestamp) {
                            out = f;
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Turns one compressed frame into a Bitmap in the first slot marked drawn. Mode 1 copies the
     * converter's output into an RGB_565 bitmap, and mode 0 decodes the bytes as an image with
     * BitmapFactory. On every normal return pendingFrames falls by one.
     */
    public final void decodeSoftware(ByteBuffer buffer) {
        ByteBuffer out = null;
        long startTimeMs = System.currentTimeMillis();
        // Computed before frameCounter advances, so the slot gets this frame's own time. A frame
        // the converter rejects still advances the counter.
        long presentationTimeUs = frameCounter * 1000000 / frameRate;
        if (decodeMode == 1) {
            out = converter.convert(buffer);
        }
        frameCounter++;
        // In mode 1 a null conversion skips the frame entirely; mode 0 always tries to decode.
        if (out != null || decodeMode == 0) {
            boolean dropped = true;
            for (FrameBuffer f : frameSlots) {
                if (f != null && f.rendered) {
                    f.timestamp = presentationTimeUs;
                    dropped = false;
                    if (decodeMode == 1) {
                    	// FFMPEG decode
                    	if (f.bitmap == null)   f.bitmap = Bitmap.createBitmap(converter.width, converter.height, Bitmap.Config.RGB_565);
                    	else if (f.bitmap.getWidth() != converter.width) { // video size changed
                    	  // Only a width change is detected, and the old bitmap is recycled before
                    	  // it is replaced.
                    	  f.bitmap.recycle();
                    	  f.bitmap = Bitmap.createBitmap(converter.width, converter.height, Bitmap.Config.RGB_565);
                    	}
                    	// RGB_565 uses 2 bytes per pixel, so 848x480 needs 814,080 bytes; output
                    	// of any other length is not copied.
                    	if(f.bitmap.getByteCount()==out.limit())
                    	f.bitmap.copyPixelsFromBuffer(out);
                    } else {
                    	// JAVA decode
                        f.bitmap = BitmapFactory.decodeByteArray(
                                buffer.array(), buffer.arrayOffset(),
                                buffer.position());
                        // A frame that does not decode leaves the slot free.
                        if (f.bitmap == null) {
                            break;
                        }
                    }

                    // Clearing rendered hands the slot to RenderThread, and pendingRender counts
                    // it until it is drawn.
                    f.rendered = false;
                    pendingRender.incrementAndGet();
                    break;
                }

            }
            // dropped stays true only when no slot was free, that is, every slot still waits to be
            // drawn.
            if (dropped)
                Log.w(TAG, "drop image");
            if (!firstFrameShown) {
                firstFrameShown = true;
                EventHandler.getInstance().callback(
                        274, null);
            }

            if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG,
                        "cost time :"
                                + (System.currentTimeMillis() - startTimeMs));
            }

        }
        // Runs even for skipped or dropped frames, which balances the one ring slot that
        // DecoderThread consumed.
        pendingFrames.decrementAndGet();
    }

    /**
     * Copies the first len bytes of rawBuffer into the ring slot at writeIndex. Working on a
     * duplicate leaves rawBuffer's own position and limit untouched. len must fit the slot's
     * capacity, 512,000 bytes unless onVideo grew it, or put throws.
     */
    public final void storeFrame(int len) {
        ByteBuffer buffer = frameBuffers.get(writeIndex);
        ByteBuffer src = rawBuffer.duplicate();
        src.position(0);
        src.limit(len);
        buffer.clear();
        buffer.put(src);
        // Leaves the slot with position 0 and limit len, so its readable bytes are exactly the
        // frame.
        buffer.position(0);
        buffer.limit(len);
        writeIndex = (writeIndex + 1) % IMG_CACHE_SIZE;
        pendingFrames.incrementAndGet();
    }

    @Override
    public int open(String uri, int currentPosition) {
        awaitStart = true;
        // hwDecode is forced off before initDecoder, so open sets up frameSlots and RenderThread
        // rather than the codec.
        hwDecode = false;
        if (converter == null) {
            initDecoder();
        }
        mediaUrl = uri;
        Logger.d(TAG, "LIVE set media:" + mediaUrl);
        playerState = PlayerState.PLAYER_PREPARING;
        surfaceLost = false;
        try {
            if (hwDecode) {
                codec.start();
                inputBuffers = codec.getInputBuffers();
                codec.getOutputBuffers();
            } else {
                renderThread = new RenderThread("my_render_refresh");
                // The render thread runs at NORM_PRIORITY + 3, which is 8, below the decoder's
                // MAX_PRIORITY of 10.
                renderThread.setPriority(Thread.NORM_PRIORITY+3);
                renderThread.start();
            }
            decoderThread = new DecoderThread("my_decoder_thread");
            decoderThread.setPriority(Thread.MAX_PRIORITY);
            decoderThread.start();
            if (dataPort == 0) {
                // Without a data port the player reads the live url itself through the JNI
                // demuxer, whose frames jniListener stores in the same ring.
                final FFmpegRtsJniLib lib = new FFmpegRtsJniLib();
                demuxer = lib;
                lib.init(false);
                // Chooses TCP or UDP for the RTSP session from useTcp.
                lib.setOptions("rtsp_transport", useTcp ? "tcp" : "udp", 0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A result of -1 fires the error event unless stopping was already set
                        // when the call returned.
                        if (lib.demuxer(uri, rawBuffer, jniListener) == -1 && !stopping) {
                            EventHandler.getInstance().callback(266, null);
                        }
                    }
                }, "stream_demuxer").start();
            }
            // Both are set only after every thread has started, which is what stop's startup wait
            // looks for.
            startPending = false;
            playerState = PlayerState.PLAYER_PLAYING;
        } catch (Exception e) {
            Logger.exception(TAG, e);
            stop();
            playerState = PlayerState.PLAYER_ERR;
            EventHandler.getInstance()
            .callback(266, null);
        }
        return 0;
    }

    @Override
    public void detachView() {
        // Stops playback before the base class detaches the view; the END state then replaces the
        // STOP state that stop set.
        stop();
        super.detachView();
        playerState = PlayerState.PLAYER_END;
    }

    @Override
    public void setCacheFrameLimits(int max, int min) {
        minCache = min;
        maxCache = max;
    }

    @Override
    public void toggleMirror() {
        // Read on every draw, so the flip applies from the next frame.
        mirrored = !mirrored;
    }

    @Override
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        final long EXIT_IDLE_DECODER_TIMEOUT = 5 * 1000;
        Logger.d(TAG, "... start to stop!!");
        if (awaitStart) {
            int cnt = 0;
            // Polls every 50 ms for up to 3000 ms until both threads have entered run and open has
            // finished, so a stop right after open does not overlap thread startup.
            while (cnt < 3000
                    && (decoderFinished || renderFinished || startPending)) { // wait
                // for
                // fully
                // started
                ThreadUtil.sleep(50);
                cnt += 50;
            }
            if (cnt >= 3000) {
                Logger.w(TAG, "full start timeout");
            }
            awaitStart = false;
        }
        // Set before the threads are woken, so each one sees it on waking and leaves its loop.
        stopping = true;
        if (demuxer != null) {
            demuxer.stopAndWait();
            demuxer = null;
        }
        if (renderThread != null) {
            renderThread.wakeUp();
            renderThread = null;
        }
        if (decoderThread != null) {
            synchronized (frameLock) {
                // Wakes DecoderThread if it is waiting on an empty ring; it then sees stopping and
                // exits.
                frameLock.notify();
            }
            decoderThread = null;
        }
        int cnt = 0;
        // Waits up to 5000 ms in 50 ms polls; on timeout the release below still runs.
        while (cnt < EXIT_IDLE_DECODER_TIMEOUT
                && (!decoderFinished || !renderFinished)) {
            ThreadUtil.sleep(50);
            cnt += 50;
        }
        if (cnt >= EXIT_IDLE_DECODER_TIMEOUT) {
            Logger.w(TAG, "stop decoder timeout");
        }

        if (converter != null){
            converter.release();
            // A null converter makes the next open call initDecoder again, which rebuilds the ring
            // and the slots.
            converter = null;
        }
        if (codec != null) {
            // codec.stop is called only on API 16 and up; release always runs.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                codec.stop();
            }
            codec.release();
            codec = null;
        }
		if (frameSlots != null)
			for (FrameBuffer f : frameSlots) {
				// Recycled bitmaps are set to null, so captureFrame and RenderThread skip those
				// slots.
				if (f != null && f.bitmap != null) {
					f.bitmap.recycle();
					f.bitmap = null;
				}
			}
		writeIndex = 0;
		readIndex = 0;
		pendingFrames.set(0);
		playerState = PlayerState.PLAYER_STOP;
		pendingRender.set(0);
        // A null ring makes onVideo ignore any further data.
        frameBuffers = null;
        stopped = true;
        // Clears capturing so that pickReadyFrame works again after the next open.
        capturing = false;
        Logger.d(TAG, "... stopped!");
    }

    /**
     * While true, pickReadyFrame returns null and RenderThread idles.
     */
    public boolean capturing = false;

    /**
     * Returns null at once if frameSlots has not been built; otherwise it takes about 30 ms
     * because of its three 10 ms sleeps.
     */
    public Bitmap captureFrame() {
        if (frameSlots == null) {
            return null;
        }
        // Blocks pickReadyFrame for the whole capture. The result is a copy of the last undrawn
        // slot holding a picture (stop takes them away) seen over three passes 10 ms apart, or
        // null if none was found.
        capturing = true;
        Bitmap bitmap = null;
        for (int i = 3; i > 0; i--) {
            for (FrameBuffer f : frameSlots) {
                if (f != null && !f.rendered && f.bitmap != null) {
                    // copy with false makes a new immutable RGB_565 bitmap for the caller, so
                    // later slot reuse or stop's recycle does not change it.
                    bitmap = f.bitmap.copy(Bitmap.Config.RGB_565, false);
                }
            }
            ThreadUtil.sleep(10);
        }
        capturing = false;
        return bitmap;
    }
}
