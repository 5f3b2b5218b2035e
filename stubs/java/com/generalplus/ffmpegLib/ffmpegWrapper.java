// Stand-in for the GeneralPlus ffmpeg library (a vendor SDK with native code: stream client,
// decoder and GL renderer), not the real thing: plain Java with only the members the app uses.
// It plays the rtsp:// url it is given for real (RTSP over TCP, see stub.media.RtspReader), so a
// wrong url fails, and keeps each access unit as a plain frame of the colour it carries instead
// of decoding it; the renderer clears the GL surface to that colour.
package com.generalplus.ffmpegLib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import stub.media.H264;
import stub.media.RtspReader;

public class ffmpegWrapper implements GLSurfaceView.Renderer {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_ERROR = -1;

    private static ffmpegWrapper instance;

    private volatile int status = STATUS_IDLE;
    private volatile RtspReader reader;
    private volatile int color;
    private volatile int width;
    private volatile int height;
    /** Frames received since naInitAndPlay. */
    public volatile long frames;

    public static synchronized ffmpegWrapper getInstance() {
        if (instance == null) {
            instance = new ffmpegWrapper();
        }
        return instance;
    }

    /** Starts playing url on a thread of its own (options: "tcp" or "udp"); 0, or -1 for no url. */
    public synchronized int naInitAndPlay(final String url, String options) {
        naStop();
        if (url == null || url.isEmpty()) {
            return -1;
        }
        final RtspReader r = new RtspReader(url);
        reader = r;
        status = STATUS_CONNECTING;
        frames = 0;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    r.open(5000);
                    while (!r.isClosed()) {
                        byte[] au = r.readAccessUnit();
                        int c = H264.color(au, 0, au.length);
                        if (c == 0) continue;
                        width = r.width;
                        height = r.height;
                        color = c;
                        frames++;
                        if (reader == r) status = STATUS_PLAYING;
                    }
                } catch (Exception e) {
                    if (!r.isClosed() && reader == r) status = STATUS_ERROR;
                } finally {
                    r.close();
                }
            }
        }, "gp-ffmpeg-stand-in");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    public synchronized int naStop() {
        RtspReader r = reader;
        reader = null;
        if (r != null) r.close();
        status = STATUS_IDLE;
        return 0;
    }

    /** STATUS_IDLE, STATUS_CONNECTING, STATUS_PLAYING or STATUS_ERROR. */
    public int naGetStatus() {
        return status;
    }

    /** {width, height} of the stream, {0, 0} before its first frame. */
    public int[] naGetVideoRes() {
        return new int[] {width, height};
    }

    /** The frame shown now, or null before the first one. */
    public Bitmap naGetFrameBitmap() {
        if (status != STATUS_PLAYING || width <= 0 || height <= 0) return null;
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int c = color;
        GLES20.glClearColor(((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
