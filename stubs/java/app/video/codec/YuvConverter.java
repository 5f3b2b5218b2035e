// Stand-in for the maker's native H.264-to-RGB565 converter (ffmpeg JNI), not the real library:
// plain Java with only the members the app calls. It reads the picture size from the stream's
// SPS and turns each access unit into a plain RGB565 frame of the colour it carries instead of
// decoding it.
package app.video.codec;

import java.nio.ByteBuffer;

import stub.media.H264;

public class YuvConverter {
    /** Output size; follows the stream's SPS once one arrives. */
    public int width;
    public int height;
    private ByteBuffer out;
    private boolean open;

    public void init() {
        open = true;
    }

    /**
     * Converts the access unit in frame (bytes 0 to position when something was just written,
     * else 0 to limit) and returns width x height RGB565, or null when it holds no picture.
     */
    public ByteBuffer convert(ByteBuffer frame) {
        if (!open) return null;
        int len = frame.position() > 0 ? frame.position() : frame.limit();
        byte[] au = new byte[len];
        for (int i = 0; i < len; i++) au[i] = frame.get(i);
        int[] size = H264.size(au, 0, len);
        if (size != null) {
            width = size[0];
            height = size[1];
        }
        int color = H264.color(au, 0, len);
        if (color == 0 || width <= 0 || height <= 0) return null;
        int bytes = width * height * 2;
        if (out == null || out.capacity() != bytes) out = ByteBuffer.allocate(bytes);
        int px = H264.rgb565(color);
        out.clear();
        for (int i = 0; i < width * height; i++) {
            out.put((byte) px);
            out.put((byte) (px >> 8));
        }
        out.flip();
        return out;
    }

    public void release() {
        open = false;
        out = null;
    }
}
