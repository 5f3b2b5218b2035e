// Stand-in for the maker's native live-stream decoder (RTSP client and H.264 decoder in one), not
// the real library: plain Java with only the members the app calls. It plays the rtsp:// url it
// is given for real (RTSP over TCP, see stub.media.RtspReader), so a wrong url fails, and turns
// each access unit into a plain frame of the colour it carries instead of decoding it.
package app.media.player.decoder.stream;

import android.graphics.Bitmap;

import stub.media.H264;
import stub.media.RtspReader;

public class Decoder {
    /** Frames kept for the player: a decoded frame waits here until the player has drawn it. */
    private static final int SLOTS = 10;

    public boolean initialized;
    /** True while decode() runs. */
    public volatile boolean startDecoder;
    /** Decoded frames not yet drawn; the player counts down the ones it draws. */
    public volatile int validCacheBitmapNum;

    private boolean tcp = true;
    private boolean lowDelay;
    private int displayWidth;
    private int displayHeight;
    private DecoderListener listener;
    private RtspReader reader;
    private final FrameBuffer[] slots = new FrameBuffer[SLOTS];
    private FrameBuffer last;
    private int frameWidth;
    private int frameHeight;

    /** True asks for RTSP over TCP; the stand-in only speaks TCP either way. */
    public void setKeepLayout(boolean tcp) {
        this.tcp = tcp;
    }

    public void setKeepAspect(boolean lowDelay) {
        this.lowDelay = lowDelay;
    }

    public void setDisplaySize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
    }

    public void init() {
        for (int i = 0; i < SLOTS; i++) {
            slots[i] = new FrameBuffer();
        }
        initialized = true;
    }

    public void setDecoderListener(DecoderListener listener) {
        this.listener = listener;
    }

    /** Opens the stream; throws when the camera cannot be reached or refuses the url. */
    public void setDataSource(String url) throws Exception {
        RtspReader r = new RtspReader(url);
        reader = r;
        try {
            r.open(5000);
        } catch (Exception e) {
            r.close();
            throw e;
        }
    }

    /** Reads and "decodes" frames until decodeEnd(); a broken stream is reported as errno -1. */
    public void decode() {
        RtspReader r = reader;
        if (r == null) {
            return;
        }
        startDecoder = true;
        boolean first = true;
        try {
            while (!r.isClosed()) {
                byte[] au = r.readAccessUnit();
                int color = H264.color(au, 0, au.length);
                if (color == 0 || r.width <= 0 || r.height <= 0) {
                    continue;
                }
                if (r.width != frameWidth || r.height != frameHeight) {
                    frameWidth = r.width;
                    frameHeight = r.height;
                    if (listener != null) listener.onFrameInfo(new FrameInfo(frameWidth, frameHeight));
                }
                FrameBuffer slot = freeSlot();
                if (slot == null) {
                    continue; // the player is behind: the frame is dropped
                }
                if (slot.bitmap == null || slot.bitmap.getWidth() != frameWidth
                        || slot.bitmap.getHeight() != frameHeight) {
                    slot.bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                }
                slot.bitmap.eraseColor(color);
                synchronized (slots) {
                    slot.timestamp = System.nanoTime() / 1000;
                    slot.rendered = false;
                    last = slot;
                    validCacheBitmapNum++;
                }
                if (first) {
                    first = false;
                    if (listener != null) listener.onFirstFrame(slot);
                }
            }
        } catch (Exception e) {
            if (!r.isClosed() && listener != null) {
                listener.onError(-1);
            }
        } finally {
            r.close();
            startDecoder = false;
        }
    }

    private FrameBuffer freeSlot() {
        synchronized (slots) {
            for (FrameBuffer f : slots) {
                if (f.rendered && f != last) return f;
            }
            return null;
        }
    }

    /** Stops decode(); it returns after the frame it is reading. */
    public void decodeEnd(int code) {
        RtspReader r = reader;
        if (r != null) r.close();
    }

    /** The oldest decoded frame not yet drawn, or null. */
    public FrameBuffer getShowBitmap() {
        synchronized (slots) {
            FrameBuffer out = null;
            for (FrameBuffer f : slots) {
                if (f != null && !f.rendered && f.bitmap != null
                        && (out == null || f.timestamp < out.timestamp)) {
                    out = f;
                }
            }
            return out;
        }
    }

    /** A copy of the last decoded frame, or null before the first one. */
    public Bitmap getFrameBitmap() {
        synchronized (slots) {
            if (last == null || last.bitmap == null) return null;
            return last.bitmap.copy(Bitmap.Config.RGB_565, false);
        }
    }
}
