package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.base.util.Logger;
import app.media.view.AbsPlayer;
import app.player.exo.ExoMediaPlayer;
import app.player.exo.TextureMediaPlayer;

/**
 * A view that plays one video file (a local path or a camera url): a TextureView, in a
 * LinearLayout that AbsPlayer sizes to the scale mode, and the AbsPlayer that draws on it.
 * Render mode 3 plays with ExoPlayer (hardware decoders), 4 with ijkplayer (TextureMediaPlayer,
 * the default). controllerLayout, when set, shows the player's controls.
 */
public class AbsPlayView extends FrameLayout {
    private static final String TAG = "AbsPlayView";
    public static final int RENDER_EXO = 3;
    public static final int RENDER_IJK = 4;

    public AbsPlayer playerLib;
    public SimplePlayerControllerLayout controllerLayout;
    public TextureView textureView;
    public LinearLayout surfaceParent;
    public int renderMode = RENDER_IJK;
    public boolean cacheParentLayout;
    public boolean hwDecode;
    public boolean supportPause = true;
    public boolean playLoop;
    public boolean showPlayBtn = true;
    public int rotation;

    public AbsPlayView(Context context) {
        this(context, null);
    }

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceParent = new LinearLayout(context);
        surfaceParent.setGravity(Gravity.CENTER);
        addView(surfaceParent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        createPlayer();
    }

    /** Makes a new TextureView and the player of the render mode; an old player is released. */
    public void createPlayer() {
        if (playerLib != null) {
            playerLib.detachView();
        }
        surfaceParent.removeAllViews();
        textureView = new TextureView(getContext());
        textureView.setRotation(rotation * 90);
        surfaceParent.addView(textureView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        playerLib = renderMode == RENDER_EXO ? new ExoMediaPlayer(textureView, getContext())
                : new TextureMediaPlayer(textureView, getContext());
        playerLib.setHwDecode(hwDecode);
        playerLib.setLooping(playLoop);
        if (controllerLayout != null) {
            controllerLayout.setPlayerLib(playerLib);
        }
    }

    public void setRenderMode(int mode) {
        if (mode != renderMode) {
            renderMode = mode;
            createPlayer();
        }
    }

    public void setCacheParentLayout(boolean cache) {
        this.cacheParentLayout = cache;
    }

    public void setHwDecodeMode(boolean hw) {
        this.hwDecode = hw;
        playerLib.setHwDecode(hw);
    }

    public void setSupportPause(boolean support) {
        this.supportPause = support;
    }

    public void setPlayLoop(boolean loop) {
        this.playLoop = loop;
        playerLib.setLooping(loop);
    }

    public void setShowPlayBtn(boolean show) {
        this.showPlayBtn = show;
    }

    /** Turns the picture by quarter turns (3: a quarter turn to the left). */
    public void rotate(int quarterTurns) {
        this.rotation = quarterTurns;
        textureView.setRotation(quarterTurns * 90);
    }

    /** Opens url and plays it, from seekMs when that is above 0; extra is unused. */
    public void play(String url, long seekMs, Object extra) {
        Logger.d(TAG, "play " + url + " from " + seekMs);
        try {
            playerLib.url = url;
            playerLib.open(url, (int) Math.max(0, seekMs));
            if (seekMs > 0) {
                playerLib.seekTo(seekMs);
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /** The GPS track of the playing video has arrived: the controls show it. */
    public void refreshTrack() {
        if (controllerLayout != null) {
            controllerLayout.trackShown = true;
        }
    }

    public void stop() {
        playerLib.stop();
    }

    /** Releases the player; the view cannot play afterwards. */
    public void destroy() {
        playerLib.stop();
        playerLib.detachView();
    }
}
