/*
 * Plays an RTSP stream onto a SurfaceView. A native demuxer fills one shared direct buffer and,
 * through a listener, each packet is copied into a ten-slot ring of 2 MB buffers. A decoder thread
 * drains the ring in order. In hardware mode it feeds a MediaCodec that renders to the surface; in
 * software mode it decodes into RGB_565 bitmaps in a three-entry cache, and a refresh thread draws
 * the oldest undrawn bitmap at about the frame rate. open starts a thread that launches these
 * loops and then blocks in the demuxer, while the caller waits up to about 5 s for the first shown
 * frame. stop signals the loops, waits for them to end, then releases the native player, the codec
 * and the bitmaps.
 */
package app.player.rtsp;

import app.base.util.Logger;
import app.base.util.ThreadUtil;
import app.media.PlayerConfig;
import app.media.view.AbsPlayer.PlayerState;
import app.media.view.PlayerListener;
import app.media.view.SurfacePlayer;
import app.media.player.decoder.stream.FrameBuffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.utils.FFmpegRtsJniLib;
import com.dalterex.libs.utils.demuxer.IDemuxer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RtspPlayer extends SurfacePlayer implements PlayerListener {
    private static final String TAG = "RtspMDcoderPlayerLib";
    public FFmpegRtsJniLib ffmpegPlayer;
    public MediaCodec mediaCodec;
    public ByteBuffer[] inputBuffers;
    /**
     * Set when the surface is destroyed and cleared by prepareDecoder and open; while set,
     * queueHardwareFrame discards each frame it is given.
     */
    public boolean surfaceLost = false;
    public DecoderThread decoderThread;
    public RefreshThread refreshThread;
    /**
     * Checked by both loops and by the demux listener; once true, every loop ends at its next
     * check.
     */
    public boolean stopRequested = false;
    /**
     * Set by open so that stop first waits for a freshly opened session to reach its running state
     * before tearing it down.
     */
    public boolean startRequested = true;
    /**
     * Makes stop a no-op until prepareDecoder clears it for a new session.
     */
    public boolean stopped = true;
    public boolean keyFrameReceived;
    /**
     * These flags start true, each loop clears its own flag on entry and sets it again on exit,
     * and stop polls them. The refresh flag stays true in hardware mode because that thread never
     * starts.
     */
    public boolean decoderThreadFinished = true;
    public boolean refreshThreadFinished = true;
    public boolean demuxerFinished = true;
    public static final int IMG_CACHE_SIZE = 3;
    /**
     * Handed to the native demuxer; pushFrameData copies the first size bytes of it for each
     * packet the listener reports.
     */
    public ByteBuffer rawBuffer = ByteBuffer.allocateDirect(2 * 1024 * 1024);
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public long lastRenderTime = System.currentTimeMillis();

    /**
     * Ten preallocated packet slots; writeIndex and readIndex walk them, and pendingDataCount
     * holds how many are written but not yet consumed.
     */
    public ArrayList<ByteBuffer> frameQueue;
    public Object frameLock = new Object();

    public Rect surfaceRect = new Rect();

    /**
     * Software-mode bitmap cache. Only an entry marked rendered is refilled by
     * decodeSoftwareFrame, and the refresh thread marks an entry rendered once it has drawn it.
     */
    public FrameBuffer[] frameBuffers = null;
    /**
     * Count of decoded bitmaps not yet drawn. The decoder thread raises it and the refresh thread
     * lowers it, and the refresh thread compares it with the two watermarks below to pace drawing.
     */
    public int pendingFrames = 0;

    public int lowWatermark = 1;
    public int highWatermark = 3;
    public int frameRate = 30;

    /**
     * Integer division gives 1000 / 30 = 33 ms. It is computed once at construction, so a later
     * change to frameRate does not change it.
     */
    public int frameIntervalMs = 1000 / frameRate;
    public int writeIndex = 0;
    public int readIndex = 0;
    public AtomicInteger pendingDataCount = new AtomicInteger(0);

    /**
     * Default size, used to configure the codec and to allocate bitmaps until onVideoInfo reports
     * a positive size.
     */
    public int frameWidth = 848;
    public int frameHeight = 480;

    /**
     * Frame number from which presentation timestamps are derived; at 30 fps frame 45 gives 45 *
     * 1000000 / 30 = 1,500,000 us. Neither stop nor prepareDecoder resets it, so it keeps counting
     * across sessions.
     */
    public long frameCounter = 0;
    public boolean firstFrameShown = false;
    /**
     * While true, findOldestPendingFrame returns null, so nothing is drawn; stop clears it.
     */
    public boolean renderingPaused = false;

    public RtspPlayer(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);

        // The callback keeps surfaceRect equal to the surface size and keeps surfaceReady and
        // surfaceLost in step with the surface's life.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.d(TAG, "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format+",mSurfaceView.getWidth():"+surfaceView.getWidth()+",mSurfaceView.getHeight():"+surfaceView.getHeight());
                // The refresh thread draws every bitmap into this rect, so each frame is stretched
                // to the surface size whatever its own aspect.
                surfaceRect.set(0, 0, width, height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.d(TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
                surfaceReady = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                Logger.d(TAG, "--surfaceDestroyed--");
                surfaceLost = true;
            }
        };

        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    @Override
    public synchronized void stop() {

        if (stopped) {
            return;
        }

        Logger.d(TAG, "... start to stop!!");

        if (startRequested) {
            int waitedTime = 0;
            // The finished flags turn false only once each loop is running, so this waits up to
            // 3000 ms, in 50 ms steps, for a just-opened session to reach that point before
            // tearing it down. Hardware decoding runs no refresh thread, so its flag is not
            // awaited.
            while ((waitedTime < 3000) && (decoderThreadFinished || (refreshThreadFinished && !hwDecode) || demuxerFinished)) {
                ThreadUtil.sleep(50);
                waitedTime += 50;
            }
            if (waitedTime >= 3000) {
                Logger.warn(TAG, "full start timeout");
            }
            startRequested = false;
        }

        // Both loops see this flag on their next pass. The wakeUp and notify calls below cut short
        // their current waits so they reach that check promptly.
        stopRequested = true;

        if (refreshThread != null) {
            refreshThread.wakeUp();
            refreshThread = null;
        }

        if (decoderThread != null) {
            synchronized (frameLock) {
                frameLock.notify();
            }
            decoderThread = null;
        }

        // Waits up to 5 s for both loops to exit, because the native player and the codec freed
        // below are still in use while they run.
        int waitedTime = 0;
        while ((waitedTime < 5000) && (!decoderThreadFinished || !refreshThreadFinished)) {
            ThreadUtil.sleep(50);
            waitedTime += 50;
        }
        if (waitedTime >= 5000) {
            Logger.warn(TAG, "stop decoder timeout");
        }

        if (ffmpegPlayer != null) {
            ffmpegPlayer.stopAndWait();
            ffmpegPlayer = null;
        }

        if (mediaCodec != null) {
            // MediaCodec.stop is called only on API 16 and above, while release runs on every
            // level.
            if (Build.VERSION.SDK_INT >= 16) {
                mediaCodec.stop();
            }
            mediaCodec.release();
            mediaCodec = null;
        }

        // Only the bitmaps are recycled. Because ffmpegPlayer is now null, the next open runs
        // prepareDecoder again and builds a fresh cache and a fresh ring.
        if (frameBuffers != null) {
            for (FrameBuffer buffer : frameBuffers) {
                if ((null != buffer) && (null != buffer.bitmap)) {
                    buffer.bitmap.recycle();
                    buffer.bitmap = null;
                }
            }
        }

        writeIndex = 0;
        readIndex = 0;
        pendingDataCount.set(0);

        playerState = PlayerState.PLAYER_STOP;
        pendingFrames = 0;
        frameQueue = null;

        stopped = true;
        renderingPaused = false;

        Logger.d(TAG, "... stopped!");
    }

    /**
     * Logs the name of every decoder (encoders are skipped) on API 21 and above; on earlier levels
     * it does nothing.
     */
    public final void printDecoders() {
        if (Build.VERSION.SDK_INT >= 21) {
            MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] mediaCodecInfo = mcl.getCodecInfos();
            StringBuilder sb = new StringBuilder();
            for (MediaCodecInfo mci : mediaCodecInfo) {

                if (!mci.isEncoder()) {
                    sb.append(mci.getName());
                    sb.append("\n");
                }

            }
            Logger.d(TAG, "displayDecoders:\n" + sb.toString());
        }

    }

    /**
     * Returns the undrawn cache entry with the smallest timestamp. For example, with undrawn
     * entries at 66666 and 33333 us, it picks 33333. It returns null in hardware mode (no cache),
     * while rendering is paused, or when every entry is drawn.
     */
    public FrameBuffer findOldestPendingFrame() {
        FrameBuffer oldestBuffer = null;

        if (frameBuffers != null && !renderingPaused) {
            for (FrameBuffer buffer : frameBuffers) {
                if ((null != buffer) && (!buffer.rendered)) {
                    if ((null == oldestBuffer) || (buffer.timestamp < oldestBuffer.timestamp)) {
                        oldestBuffer = buffer;
                    }
                }
            }
        }

        return oldestBuffer;
    }

    /**
     * Called by open only when no native player exists, which is on the first open or after stop.
     * It resets the session flags, creates the native player with its options, allocates the ring
     * and empties it, then sets up either the codec or the bitmap cache.
     */
    public void prepareDecoder() {

        Logger.d(TAG, "init, use tcp:" + useTcp);

        stopped = false;
        stopRequested = false;
        surfaceLost = false;

        ffmpegPlayer = new FFmpegRtsJniLib();
        ffmpegPlayer.init(false);

        // useTcp selects TCP or UDP transport. buffer_size is 50000 when keepAspect is set,
        // otherwise 100000 for TCP and 300000 for UDP.
        ffmpegPlayer.setOptions("rtsp_transport", useTcp ? "tcp" : "udp", 0);
        ffmpegPlayer.setOptions("buffer_size", keepAspect ? "50000" : useTcp ? "100000" : "300000", 0);
        ffmpegPlayer.setOptions("max_delay", "0", 0);
        ffmpegPlayer.setOptions("stimeout", "2000000", 0);
        ffmpegPlayer.setOptions("probesize", "20480", 0);
        ffmpegPlayer.setOptions("analyzeduration", "50000", 0);
        ffmpegPlayer.setOptions("protocol_whitelist", "file,udp,tcp,http,rtp", 0);

        frameQueue = new ArrayList<ByteBuffer>(10);

        for (int i = 0; i < 10; i++) {
            ByteBuffer dataBuffer = ByteBuffer.allocateDirect(2 * 1024 * 1024);

            frameQueue.add(dataBuffer);
        }

        writeIndex = 0;
        readIndex = 0;
        pendingDataCount.set(0);

        firstFrameShown = false;

        // The codec is configured with the current frameWidth and frameHeight and renders straight
        // to the view's surface. A failure here is only logged; the starter thread's
        // mediaCodec.start call then throws, and the session ends in PLAYER_ERR.
        if (hwDecode) {
            try {
                printDecoders();

                mediaCodec = MediaCodec.createDecoderByType("video/avc");

                MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", frameWidth, frameHeight);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                mediaCodec.configure(mediaFormat, surfaceView.getHolder().getSurface(), null, 0);
            } catch (Exception e) {
                Logger.warn(TAG, e.getMessage());
            }
        } else {
            // Software mode keeps three FrameBuffer entries; their bitmaps are created lazily by
            // decodeSoftwareFrame.
            frameBuffers = new FrameBuffer[IMG_CACHE_SIZE];
            for (int i = 0; i < IMG_CACHE_SIZE; i++) {
                FrameBuffer buffer = new FrameBuffer();
                frameBuffers[i] = buffer;
            }
        }
    }

    @Override
    public int open(final String media, int previewId) {

        startRequested = true;

        if (ffmpegPlayer == null) {
            prepareDecoder();
        }

        Logger.d(TAG, "LIVE set media:" + media + ",isHwDecode:" + hwDecode);

        playerState = PlayerState.PLAYER_PREPARING;
        surfaceLost = false;

        // This thread brings up the codec or the refresh thread, then the decoder thread, and then
        // stays inside the demuxer call until that call returns.
        Thread fullStarterThread = new Thread(() -> {
            try {
                if (hwDecode) {
                    mediaCodec.start();
                    // The input buffer array is fetched after start, and queueHardwareFrame
                    // indexes into it with the slots returned by dequeueInputBuffer.
                    inputBuffers = mediaCodec.getInputBuffers();
                    mediaCodec.getOutputBuffers();
                } else {
                    refreshThread = new RefreshThread("my_render_refresh");
                    refreshThread.setPriority(Thread.NORM_PRIORITY + 3);
                    refreshThread.start();
                }
                decoderThread = new DecoderThread("my_decoder_thread");
                decoderThread.setPriority(Thread.NORM_PRIORITY + 5);
                decoderThread.start();

                playerState = PlayerState.PLAYER_PLAYING;
                demuxerFinished = false;
                int res = ffmpegPlayer.demuxer(media, rawBuffer, demuxListener);
                demuxerFinished = true;
                // A result of -1 raises event 266, the same event the listener raises for size -1
                // and the catch block raises below.
                if (res == -1) {
                    EventHandler.getInstance().callback(266, null);
                }
                Logger.d(TAG, "demuxer thread is exist... ret:" + res);
            } catch (Exception e) {
                Logger.error(TAG, e);
                stop();
                playerState = PlayerState.PLAYER_ERR;
                EventHandler.getInstance().callback(266, null);
            }
        });

        fullStarterThread.setPriority(Thread.NORM_PRIORITY + 5);
        fullStarterThread.start();

        int totalWaitTime = 0;
        // Polls every 300 ms. The total goes 300, 600, … 4800, 5100, so the wait ends after at
        // most 17 polls, or sooner when a frame is shown or an error is set.
        while (totalWaitTime < 5000 && !firstFrameShown && playerState != PlayerState.PLAYER_ERR) {
            ThreadUtil.sleep(300);
            totalWaitTime += 300;
            Logger.d(TAG, "wait preview first frame show: " + totalWaitTime);
        }

        if (totalWaitTime >= 5000 || playerState == PlayerState.PLAYER_ERR) {
            Logger.warn(TAG, "wait preview first frame show timeout 5s or  curStatus is:" + playerState);
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Copies one ring slot into a codec input buffer, then takes at most one output buffer and
     * renders it. Output can therefore lag input by several frames.
     */
    public final void queueHardwareFrame(ByteBuffer img) {
        if (stopRequested || surfaceLost) {
            // The frame is skipped, but still taken off the ring.
            pendingDataCount.decrementAndGet();
            return;
        }

        int index = -1;

        // MediaCodec timeouts are in microseconds, so each attempt waits up to 10 ms. Attempts
        // repeat until an input slot frees up or a stop is requested.
        index = mediaCodec.dequeueInputBuffer(10000);

        while (index < 0 && !stopRequested) {
            index = mediaCodec.dequeueInputBuffer(10000);
        }

        if (PlayerConfig.IS_SHOW_DECODER_LOG) {
            Logger.d(TAG, "in queueInputBuffer inIndex:" + index);
        }

        // If a stop arrives before a slot frees up, the frame is not queued and the pending count
        // is not lowered.
        if (index >= 0) {

            ByteBuffer buffer = inputBuffers[index];
            ((Buffer) buffer).rewind();

            // img spans the packet, because pushFrameData set its position to 0 and its limit to
            // the packet size; img.limit() below is therefore the byte count.
            buffer.put(img);

            pendingDataCount.decrementAndGet();

            // At 30 fps, frame 3 gets 3 * 1000000 / 30 = 100000 us.
            mediaCodec.queueInputBuffer(index, 0, img.limit(), frameCounter * 1000000 / frameRate, 0);
            frameCounter++;
        }

        // Waits up to 30 ms for one decoded output.
        index = mediaCodec.dequeueOutputBuffer(bufferInfo, 30000);
        if (PlayerConfig.IS_SHOW_DECODER_LOG) {
            Logger.d(TAG, "in handleFrame :" + index);
        }
        switch (index) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Logger.info("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                mediaCodec.getOutputBuffers();
                break;

            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Logger.info("DecodeActivity", "New format " + mediaCodec.getOutputFormat());
                break;

            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Logger.info("DecodeActivity", "dequeueOutputBuffer timed out!");
                break;

            default:
                // Releasing with render true sends the frame to the surface the codec was
                // configured with.
                mediaCodec.releaseOutputBuffer(index, true);
                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                    long nowTime = System.currentTimeMillis();
                    Logger.d(TAG, "cost time :" + (nowTime - lastRenderTime));
                    lastRenderTime = nowTime;
                }
                // The first rendered frame ends open's wait and raises event 274 exactly once per
                // session.
                if (firstFrameShown == false) {
                    firstFrameShown = true;
                    EventHandler.getInstance().callback(274, null);
                }
                break;
        }

        // Only logged; playback is not stopped here
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Logger.info("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
        }

    }

    /**
     * The native decoder receives the packet, and its return value is read as the byte count of
     * decoded pixels, which the code then copies from the same buffer into the first free cache
     * bitmap. At RGB_565's 2 bytes per pixel, 848x480 gives 814,080 bytes.
     */
    public final void decodeSoftwareFrame(ByteBuffer img) {
        long nowTime = System.currentTimeMillis();

        // The same microsecond timestamp is stored on the FrameBuffer, and findOldestPendingFrame
        // orders frames by it.
        long presentationTimeUs = frameCounter * 1000000 / frameRate;

        long imgSize = ffmpegPlayer.decodeFrame(img, img.limit(), presentationTimeUs);
        frameCounter++;
        if (imgSize > 0) {
            // If all three entries are still undrawn, no entry is refilled and the decoded frame
            // is not shown.
            for (FrameBuffer freeBuffer : frameBuffers) {
                if (freeBuffer == null || !freeBuffer.rendered) {
                    continue;
                }

                freeBuffer.rendered = false;
                freeBuffer.timestamp = presentationTimeUs;
                if (freeBuffer.bitmap == null) {
                    // A bitmap is created once, at the size known at that moment, and is reused
                    // afterwards even if onVideoInfo later reports a different size.
                    freeBuffer.bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                }
                ((Buffer) img).position(0);
                ((Buffer) img).limit((int) imgSize);

                freeBuffer.bitmap.copyPixelsFromBuffer(img);
                if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                    Logger.d(TAG, "bitmap size :" + freeBuffer.bitmap.getByteCount() + ", imgSize:" + imgSize);
                }

                pendingFrames++;
                break;
            }

            // ensure first frame open show only one time
            if (firstFrameShown == false) {
                firstFrameShown = true;
                EventHandler.getInstance().callback(274, null);
            }

            if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                Logger.d(TAG, "cost time :" + (System.currentTimeMillis() - nowTime));
            }

        }

        // The count is lowered even when decoding yields no image, so the ring slot is always
        // released.
        pendingDataCount.decrementAndGet();

    }

    @Override
    public void detachView() {
        stop();
        super.detachView();
        playerState = PlayerState.PLAYER_END;
    }

    @Override
    public void setCacheFrameLimits(int max, int min) {
        // max becomes the high watermark and min the low one. The order of the two values is not
        // checked.
        lowWatermark = min;
        highWatermark = max;

    }

    /**
     * Called for each packet the native demuxer produces. dropFrames persists across calls, so
     * drop mode lasts until a key frame ends it.
     */
    public IDemuxer.JniDemuxDataListener demuxListener = new IDemuxer.JniDemuxDataListener() {
        public boolean dropFrames = false;

        @Override
        public void onRevData(int size, boolean isKeyFrame) {
            if (PlayerConfig.IS_SHOW_DECODER_LOG) {
                Logger.d(TAG,
                        "new data coming,size:" + size + ",curDataNum:" + pendingDataCount.get() + ", is I frame:" + isKeyFrame);
            }
            // A stop request discards all data. A size of -1 raises event 266, and any other size
            // of zero or less is ignored.
            if (stopRequested) {
                return;
            } else if (size == -1) {
                EventHandler.getInstance().callback(266, null);
                return;
            } else if (size <= 0) {
                return;
            }
            // With 9 of 10 slots pending, incoming frames are dropped until the next key frame.
            // That key frame ends drop mode and is queued, so decoding resumes from a
            // self-contained frame; with all 10 slots pending it is dropped too.
            if (dropFrames || (pendingDataCount.get() >= 9)) {
                // Example: with 9 slots pending, a non-key frame is dropped and drop mode starts.
                // A later key frame arriving with 8 pending leaves drop mode and is queued.
                dropFrames = true;
                if (isKeyFrame && pendingDataCount.get() < 10) {
                    dropFrames = false;
                    keyFrameReceived = true;
                    pushFrameData(size);
                } else {
                    Logger.e(TAG, "data buffer overflow!!!");
                }
            } else {
                pushFrameData(size);
            }

            // The decoder thread waits only when the count is 0, so a notify is sent only when the
            // count reaches 1.
            if (pendingDataCount.get() == 1) {
                synchronized (frameLock) {
                    frameLock.notify();
                }
            }
        };

        @Override
        public void onVideoInfo(int width, int height, int colorFormat) {
            Logger.d(TAG, "video info from ffmpeg, video width:" + width + ",height:" + height + ",clolor format:" + colorFormat);

            if ((width > 0) && (height > 0)) {
                frameWidth = width;
                frameHeight = height;
            }
        }
    };

    /**
     * Copies size bytes from rawBuffer into the next write slot. The listener calls this only with
     * fewer than 10 slots pending, so a slot that has not been read is never overwritten.
     */
    public final void pushFrameData(int size) {
        // writeIndex is the producer slot here, and readIndex is the consumer slot in
        // DecoderThread. Both wrap at 10, so 9 + 1 becomes 0.
        ByteBuffer currentData = frameQueue.get(writeIndex);

        // Working on a duplicate leaves rawBuffer's own position and limit untouched for the
        // native side.
        ByteBuffer src = rawBuffer.duplicate();
        ((Buffer) src).position(0);
        ((Buffer) src).limit(size);
        ((Buffer) currentData).clear();
        currentData.put(src);
        ((Buffer) currentData).position(0);
        ((Buffer) currentData).limit(size);

        writeIndex = (writeIndex + 1) % 10;
        pendingDataCount.incrementAndGet();
    }

    public class DecoderThread extends Thread {
        public DecoderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            decoderThreadFinished = false;
            // Consumes ring slots in order, waiting on frameLock when none are pending; the wait
            // rechecks the count and the stop flag under the lock, so a notify that comes just
            // before it is not missed. An interrupt is treated as a stop request.
            while (!stopRequested) {

                if (pendingDataCount.get() > 0) {
                    if(PlayerConfig.IS_SHOW_DECODER_LOG)Logger.d(TAG, "to decode one data.");

                    // Slots are read in the order they were written. Each slot's position and
                    // limit, set by pushFrameData, bound the packet being decoded.
                    ByteBuffer currentData = frameQueue.get(readIndex);
                    readIndex = (readIndex + 1) % 10;
                    if (hwDecode) {
                        queueHardwareFrame(currentData);
                    } else {
                        decodeSoftwareFrame(currentData);
                    }

                } else {
                    synchronized (frameLock) {
                        try {
                            while (pendingDataCount.get() == 0 && !stopRequested) {
                                frameLock.wait();
                            }
                        } catch (InterruptedException e) {
                            stopRequested = true;
                        }
                    }
                }
            }
            // Set only after the loop ends, so stop knows this thread no longer touches the codec
            // or the native player.
            decoderThreadFinished = true;
            Logger.d(TAG, "decoder thread exit...");
        }
    }

    public class RefreshThread extends Thread {
        /**
         * renderLock is used only for this thread's timed waits and for wakeUp. canvas holds the
         * canvas that was locked on the previous pass.
         */
        public Object renderLock = new Object();
        public Canvas canvas = null;

        public RefreshThread(String name) {
            super(name);
        }

        public void wakeUp() {
            synchronized (renderLock) {
                renderLock.notify();
            }
        }

        @Override
        public void run() {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();

            refreshThreadFinished = false;
            Logger.d(TAG, "RefreshFrameThread started...");
            while (!stopRequested) {
                long starttime = System.currentTimeMillis();

                FrameBuffer frame = findOldestPendingFrame();
                // With nothing to draw, the thread waits up to 5 ms, or until wakeUp, and then
                // tries again.
                if (frame == null) {
                    try {
                        synchronized (renderLock) {
                            renderLock.wait(5);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                // Only draw while the surface exists
                try {
                    if (canvas != null) {
                        // Each drawn canvas stays locked until the next frame is drawn, and is
                        // posted even when the surface has gone meanwhile, as its teardown waits
                        // for it. The last one is posted after the loop exits.
                        surfaceView.getHolder().unlockCanvasAndPost(canvas);
                        canvas = null;
                    }
                    // While the surface is not ready the frame stays unrendered, so it is offered
                    // again on the next pass.
                    if (surfaceReady) {
                        if (surfaceHolder.getSurface().isValid()) {
                            canvas = surfaceHolder.lockCanvas();
                            if (canvas != null) {
                                if ((frame != null) && (frame.bitmap != null) && !frame.bitmap.isRecycled()) {
                                    canvas.drawBitmap(frame.bitmap, null, surfaceRect, null);
                                    frame.rendered = true;
                                    pendingFrames--;
                                }

                            }
                        }
                    }
                    synchronized (renderLock) {

                        int waitDelay;

                        // Example with 33 ms intervals: if pendingFrames is 0 and the pass took 5
                        // ms, the wait is min(33 + 10 - 5, 66) = 38 ms. If 5 frames are pending
                        // and the high watermark is 3, the wait is 33 - 3 - 5 = 25 ms.
                        if (pendingFrames < lowWatermark && pendingFrames >= 0) {
                            waitDelay = 10;
                        } else if (pendingFrames > highWatermark) {
                            // Too many pending frames: shorten the wait
                            waitDelay = -3 * 1;
                        } else {
                            waitDelay = 0;

                        }

                        long renderTime = System.currentTimeMillis() - starttime;
                        long timeToWait = Math.min(frameIntervalMs + waitDelay - renderTime, 2 * frameIntervalMs);
                        if (timeToWait > 0) {
                            long waitTimeStart = System.currentTimeMillis();
                            // Sleeps in steps of half the wait until the full wait has elapsed;
                            // for 38 ms, that means 19 ms steps.
                            do {
                                ThreadUtil.sleep(timeToWait / 2);
                            } while ((System.currentTimeMillis() - waitTimeStart) < timeToWait);
                        }

                    }
                } catch (Exception e) {
                    // An error in one pass is logged and the loop carries on with the next frame.
                    Logger.error(TAG, e);
                }
            }

            // Posts the canvas still held from the last pass so the surface is left unlocked when
            // the thread exits.
            if (canvas != null) {
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
                canvas = null;
            }
            refreshThreadFinished = true;
            Logger.d(TAG, "refresh frame thread exit...");
        }
    }

}
