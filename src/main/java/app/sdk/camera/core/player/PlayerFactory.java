/*
 * Picks and builds the AbsPlayer for a screen from a decoder type number, one class per type.
 * Every player gets the same SurfaceView and Context, and only the hardware type needs an extra
 * call after it is built. Unknown types fall through to the software stream decoder, so the result
 * is never null.
 */
package app.sdk.camera.core.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import app.media.view.AbsPlayer;
import app.player.gp.GeneralPlusPlayer;
import app.player.rtsp.RtspDirectPlayer;
import app.player.rtsp.RtspMediaPlayer;
import app.player.rtsp.RtspPlayer;
import app.player.rtsp.StreamPlayer;

/**
 * Makes the live player for a decoder type (SocUtils.getDecoderType): 1 the software stream
 * decoder (RtspDirectPlayer), 2 frames pushed from a data port (StreamPlayer), 7 the live and
 * playback player pair (RtspMediaPlayer), 8 the GeneralPlus GL renderer (GeneralPlusPlayer, on a
 * GLSurfaceView), 9 the hardware decoder (RtspPlayer with MediaCodec). Any other type gets the
 * software stream decoder.
 */
public class PlayerFactory {
    public static final int DECODER_DIRECT = 1;
    public static final int DECODER_STREAM = 2;
    public static final int DECODER_MEDIA = 7;
    public static final int DECODER_GPLUS = 8;
    public static final int DECODER_HARDWARE = 9;

    public static AbsPlayer create(View view, Context context, int decoderType) {
        // view must be a SurfaceView or a subclass such as GLSurfaceView; any other View makes
        // this cast throw ClassCastException before any type is checked.
        SurfaceView surface = (SurfaceView) view;
        switch (decoderType) {
            case DECODER_STREAM:
                return new StreamPlayer(surface, context);
            case DECODER_MEDIA:
                return new RtspMediaPlayer(surface, context);
            case DECODER_GPLUS:
                return new GeneralPlusPlayer(surface, context);
            case DECODER_HARDWARE:
                RtspPlayer player = new RtspPlayer(surface, context);
                // The same RtspPlayer class decodes in software unless this is set, so type 9
                // differs from the others only by this call.
                player.setHwDecode(true);
                return player;
            // Type 1 and every unlisted value, for example 0 or 3, share this branch.
            case DECODER_DIRECT:
            default:
                return new RtspDirectPlayer(surface, context);
        }
    }
}
