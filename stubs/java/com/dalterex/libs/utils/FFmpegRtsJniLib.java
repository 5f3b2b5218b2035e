// Stand-in for the maker's ffmpeg JNI library (RTSP demuxer and software H.264 decoder), not the
// real library: plain Java with only the members the app calls. demuxer() plays the rtsp:// url
// for real (RTSP over TCP, see stub.media.RtspReader), so a wrong url fails; decodeFrame() turns
// an access unit into a plain RGB565 frame of the colour it carries instead of decoding it.
package com.dalterex.libs.utils;

import com.dalterex.libs.utils.demuxer.IDemuxer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import stub.media.H264;
import stub.media.RtspReader;

public class FFmpegRtsJniLib {
    public final Map<String, String> options = new HashMap<String, String>();
    private volatile RtspReader reader;
    private volatile boolean stopped;
    private volatile boolean running;
    private int width;
    private int height;

    public void init(boolean debug) {
        stopped = false;
    }

    public void setOptions(String key, String value, int flags) {
        options.put(key, value);
    }

    /**
     * Reads the stream until stopAndWait(): each access unit is put at the start of raw and
     * reported. Returns 0 when stopped, -1 when the stream cannot be opened or breaks.
     */
    public int demuxer(String url, ByteBuffer raw, IDemuxer.JniDemuxDataListener listener) {
        running = true;
        try {
            int timeoutMs = 5000;
            String stimeout = options.get("stimeout");
            if (stimeout != null) timeoutMs = (int) Math.max(500, Long.parseLong(stimeout) / 1000);
            RtspReader r = new RtspReader(url);
            reader = r;
            if (stopped) return 0;
            try {
                r.open(timeoutMs);
            } catch (Exception e) {
                r.close();
                return stopped ? 0 : -1;
            }
            boolean infoSent = false;
            while (!stopped) {
                byte[] au;
                try {
                    au = r.readAccessUnit();
                } catch (Exception e) {
                    return stopped ? 0 : -1;
                }
                if (r.width > 0 && (r.width != width || r.height != height)) {
                    width = r.width;
                    height = r.height;
                    infoSent = false;
                }
                if (!infoSent && width > 0) {
                    infoSent = true;
                    listener.onVideoInfo(width, height, 0);
                }
                if (au.length > raw.capacity()) continue;
                raw.clear();
                raw.put(au);
                listener.onRevData(au.length, r.keyFrame);
            }
            return 0;
        } finally {
            RtspReader r = reader;
            if (r != null) r.close();
            running = false;
        }
    }

    /**
     * Writes the access unit's picture (len bytes at the start of frame) back into frame as
     * width x height RGB565 and returns its byte count, or 0 when it holds no picture.
     */
    public long decodeFrame(ByteBuffer frame, int len, long ptsUs) {
        byte[] au = new byte[len];
        for (int i = 0; i < len; i++) au[i] = frame.get(i);
        int color = H264.color(au, 0, len);
        int size = width * height * 2;
        if (color == 0 || size <= 0 || size > frame.capacity()) return 0;
        int px = H264.rgb565(color);
        frame.clear();
        for (int i = 0; i < width * height; i++) {
            frame.put((byte) px);
            frame.put((byte) (px >> 8));
        }
        frame.flip();
        return size;
    }

    /** Ends demuxer() and waits up to 3 s for it to return. */
    public void stopAndWait() {
        stopped = true;
        RtspReader r = reader;
        if (r != null) r.close();
        for (int i = 0; i < 60 && running; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
