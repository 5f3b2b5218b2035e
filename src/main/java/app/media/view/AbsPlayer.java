/*
 * Base for video players that draw into an Android View. It keeps the view, the parent size, the
 * video size and a scale mode, and layoutSurface() turns these into the view's LayoutParams.
 * Subclasses supply playback: open, start, pause, stop, seekTo, snapshot, position and duration.
 * Speed, mirroring, muting, looping and auto-play have no effect at this level. postLayout()
 * queues a message whose handler calls layoutSurface with the fields as they are when the message
 * is handled, so callers set the parent size and videoWidth/videoHeight first.
 */
package app.media.view;

import app.base.util.Logger;
import lib.common.app.ui.util.WeakHandler;
import app.media.PlayerException;
import app.core.sdk.media.utils.BitmapUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.dalterex.libs.player.EventHandler;

public abstract class AbsPlayer {

    public static final int PLAY_TYPE_LIVE = 0;
    public static final int PLAY_TYPE_PLAYBACK = 1;
    public static final int PLAY_TYPE_LOCALFILE = 2;
    public static final int PLAY_TYPE_NETWORK = 3;
    public static final int PLAY_TYPE_INIT = -1;

    public Context context;

    /**
     * Scale modes that layoutSurface understands; any other value reaches its default branch,
     * which keeps the full parent size.
     */
    public static final int SURFACE_BEST_FIT = 1;
    public static final int SURFACE_FIT_HORIZONTAL = 2;
    public static final int SURFACE_FIT_VERTICAL = 3;
    public static final int SURFACE_16_9 = 5;
    public static final int SURFACE_4_3 = 6;
    public static final int SURFACE_ORIGINAL = 7;
    public static final int SURFACE_16_9_NOT_FULLSCREEN = 9;

    /**
     * Set by setScaleMode, read by the handler when a queued layout runs, and overwritten at the
     * end of each layoutSurface call that sizes the view.
     */
    public int scaleMode = SURFACE_FIT_HORIZONTAL;
    public View view;
    public int surfaceWidth;
    public int surfaceHeight;
    public boolean surfaceOnBottom = true; // when the video is taller than its parent,
                                           // true aligns its bottom edge, false
                                           // centers it vertically.

    public int videoWidth;
    public int videoHeight;
    /**
     * Assigned only in live layout mode; otherwise they are only logged.
     */
    public int visibleWidth;
    public int visibleHeight;
    /**
     * Reset to zero at the start of each layoutSurface call. In this class only topMargin is given
     * a value, in horizontal-fit mode, and any nonzero field overrides the best-fit offsets.
     */
    public int leftMargin = 0;
    public int topMargin = 0;
    public int rightMargin = 0;
    public int bottomMargin = 0;

    /**
     * Only PLAY_TYPE_LIVE changes layoutSurface, which then records the parent size and leaves the
     * view's size alone.
     */
    public int layoutMode = PLAY_TYPE_INIT;
    public boolean useTcp = true;
    public boolean keepAspect = true;

    public void detachView() {
        view = null;
    }

    /**
     * Wraps the value in a Bundle under "cache_value" and passes it with event code 259 to the
     * shared EventHandler.
     */
    public void reportCacheProgress(int cacheValue) {
        Bundle extras = new Bundle();
        extras.putInt("cache_value", cacheValue);
        EventHandler.getInstance().callback(259, extras);
    }

    public void setScaleMode(int mode) {
        this.scaleMode = mode;
    }

    /**
     * These setters only record the size; nothing is laid out again until postLayout or
     * layoutSurface runs.
     */
    public void setSurfaceParentHeight(int height) {
        Logger.d("AbsPlayerLib", "update surfaceParentHeight:" + height);
        surfaceHeight = height;
    }

    public void setSurfaceParentWidth(int width) {
        Logger.d("AbsPlayerLib", "update surfaceParentWidth:" + width);
        surfaceWidth = width;
    }

    /**
     * Flag flipped by subclasses that support mirroring; the base toggleMirror does nothing.
     */
    public boolean mirrored = false;

    // video url
    public String url = "";

    public int pendingSeek = -1;

    // current play position
    public abstract long getCurrentPosition();

    // get video duration
    public abstract long getDuration();

    // is player playing
    public abstract boolean isPlaying();

    // set play speed
    public boolean setSpeed(float speed) {
        // Returning false reports the speed as unchanged, and getSpeed then keeps reporting 1.
        return false;
    }

    public float getSpeed() {
        return 1;
    }

    // toggle the left-right mirror of the picture
    public void toggleMirror() {
    }

    // resume video
    public abstract void start();

    // pause video
    public abstract void pause();

    public abstract void stop();

    // seek the video
    public abstract void seekTo(long pos);

    // snap current frame
    public abstract boolean snapshot(String path);

    // play status enum
    public enum PlayerState {
        PLAYER_IDLE, // player is idle
        PLAYER_INITED, // player set data source
        PLAYER_PREPARED, // player is prepared
        PLAYER_PREPARING, // player is preparing, pls wait
        PLAYER_LOADING, // player is buffering
        PLAYER_PLAYING, // player is playing
        PLAYER_PAUSE, // player is paused
        PLAYER_PLAYBACK_END, // player reach end of the video
        PLAYER_STOP, // player is stopped
        PLAYER_ERR, // player is error
        PLAYER_END, // player is end
        PLAYER_UNCONNECT,
    }

    /**
     * Starts idle; this class never assigns it again, so subclasses move it through the other
     * states.
     */
    public PlayerState playerState = PlayerState.PLAYER_IDLE;

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setAutoPlay(boolean autoPlay) {

    }

    public void setMuted(boolean flag) {

    }

    // play the same file again from its start when it ends
    public void setLooping(boolean looping) {
    }

    /**
     * Stores the view as given; subclass constructors check its type.
     */
    public AbsPlayer(View view, Context context) {
        this.context = context;
        this.view = view;
    }

    /**
     * getOwner supplies the player whose scaleMode and parent sizes are read; message code 1 runs
     * a layout and other codes are ignored.
     */
    public WeakHandler<AbsPlayer> handler = new WeakHandler<AbsPlayer>(this) {
        @Override
        public void handleMessage(Message msg) {
            AbsPlayer player = getOwner();
            switch (msg.what) {
            case 1:
                layoutSurface(player.scaleMode,
                        player.surfaceWidth, player.surfaceHeight);
                break;
            }
        }
    };

    /**
     * Queued rather than called directly, so the layout uses the values the fields hold when the
     * message is handled; each call queues one more layout.
     */
    public void postLayout() {
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void layoutSurface(int newScaleMode, int surfaceParentWidth, // 父控件的宽度
            int surfaceParentHeight) { // 父控件的高度

        // After detachView the view is null and no layout is done.
        if (this.view == null) {
            Logger.e("AbsPlayerLib", "Invalid surfaceView, return.");
            return;
        }

        // Cleared so that a margin from an earlier mode, such as horizontal fit's negative top
        // margin, does not carry into the next layout.
        leftMargin = 0;
        topMargin = 0;
        rightMargin = 0;
        bottomMargin = 0;
        int parentWidth = surfaceParentWidth;
        int parentHeight = surfaceParentHeight;

        // When the parent is as tall as the screen, its width is clamped to the screen width. For
        // example, a 2400-wide parent on a 2340-wide screen of equal height is laid out as 2340
        // wide.
        DisplayMetrics dm = BitmapUtils.getDisplayMetrics(context);
        if (dm.heightPixels == parentHeight) {
            parentWidth = surfaceParentWidth > dm.widthPixels ? dm.widthPixels
                    : surfaceParentWidth;
        }
        // Live mode returns here without touching LayoutParams, so scaleMode is not updated
        // either.
        if (layoutMode == PLAY_TYPE_LIVE) {
            visibleWidth = parentWidth;
            visibleHeight = parentHeight;
            return;
        }
        // A zero in either the parent or the video size skips sizing and only logs the sizes.
        if (parentWidth * parentHeight != 0
                && videoWidth * videoHeight != 0) {

            int surfaceWidth = parentWidth;
            int surfaceHeight = parentHeight;
            // centering offsets of the best-fit mode, applied before the margin fields
            int offsetLeft = 0;
            int offsetTop = 0;
            double parentAspectRatio = (double) parentWidth / parentHeight;
            double displayAspectRatio = (double) videoWidth / videoHeight;

            switch (newScaleMode) {

            // Fits the whole picture inside the parent. Parent 1080x1920 with video 1920x1080: the
            // parent ratio 0.5625 is below 1.78, so the height becomes ceil(1080/1.78) = 608,
            // offsetLeft stays 0, and offsetTop = 1920 - 608 = 1312. The vertical gap is not
            // halved, so the picture sits at the bottom, while a horizontal gap is halved and the
            // picture is centered.
            case SURFACE_BEST_FIT:
                if (parentAspectRatio < displayAspectRatio) {
                    surfaceHeight = (int) Math.ceil(surfaceWidth
                            / displayAspectRatio);
                } else {
                    surfaceWidth = (int) Math.ceil(surfaceHeight
                            * displayAspectRatio);
                }
                if (surfaceWidth < parentWidth) {
                    offsetLeft = (parentWidth - surfaceWidth) / 2;
                }
                if (surfaceHeight < parentHeight) {
                    offsetTop = parentHeight - surfaceHeight;
                }
                break;
            // Fills the parent's width and lets the height overflow. Parent 1080x500 with video
            // 1920x1080 gives a height of 608; the 108-pixel excess becomes topMargin -108 when
            // surfaceOnBottom is true, or -54 when it is false.
            case SURFACE_FIT_HORIZONTAL:
                surfaceHeight = (int) Math.ceil(surfaceWidth
                        / displayAspectRatio);
                if (parentHeight != 0) {
                    double tempVideoHeight = surfaceHeight;
                    if (tempVideoHeight > parentHeight) {
                        if (surfaceOnBottom) {
                            topMargin = (int) (-(tempVideoHeight - parentHeight));
                        } else {
                            topMargin = (int) (-(tempVideoHeight - parentHeight) / 2);
                        }
                    }
                }
                break;
            // Fills the parent's height; the derived width may exceed the parent's width, and no
            // margin is set for that.
            case SURFACE_FIT_VERTICAL:
                surfaceWidth = (int) Math.ceil(surfaceHeight
                        * displayAspectRatio);
                break;
            // Uses a 16:9 box whatever the video's own aspect. A 1080x1080 parent has ratio 1,
            // which is below 16/9, so the height becomes ceil(1080/1.78) = 608 and the width stays
            // 1080.
            case SURFACE_16_9:
            case SURFACE_16_9_NOT_FULLSCREEN:

                if (parentAspectRatio < 1.7777777777777777D) {
                    surfaceHeight = (int) Math.ceil(surfaceWidth / 1.7777777777777777D);
                } else {
                    surfaceWidth = (int) Math.ceil(surfaceHeight * 1.7777777777777777D);
                }
                break;
            // Same rule as 16:9, with a 4:3 box.
            case SURFACE_4_3:
                if (parentAspectRatio < 1.3333333333333333D) {
                    surfaceHeight = (int) Math.ceil(surfaceWidth / 1.3333333333333333D);
                } else {
                    surfaceWidth = (int) Math.ceil(surfaceHeight * 1.3333333333333333D);
                }
                break;
            // A video larger than the parent in either dimension is shrunk as in best fit, but
            // without centering offsets; otherwise it keeps its native pixel size at the start and
            // top.
            case SURFACE_ORIGINAL:
                if (videoHeight > parentHeight || videoWidth > parentWidth) {
                    if (parentAspectRatio < displayAspectRatio) {
                        surfaceHeight = (int) Math.ceil(surfaceWidth
                                / displayAspectRatio);
                    } else {
                        surfaceWidth = (int) Math.ceil(surfaceHeight
                                * displayAspectRatio);
                    }
                } else {
                    surfaceWidth = videoWidth;
                    surfaceHeight = videoHeight;
                }
                break;

            default:
                break;
            }

            // The view's layout params must be LinearLayout.LayoutParams, or this cast throws
            // ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
            // Start and top margins are cleared first, then set from the best-fit offsets, and
            // then from the margin fields, so a nonzero field overrides an offset.
            lp.setMarginStart(0);
            lp.topMargin = 0;
            if (offsetLeft != 0) {
                lp.setMarginStart(offsetLeft);
            }
            if (offsetTop != 0) {
                lp.topMargin = offsetTop;
            }
            if (this.leftMargin != 0) {
                lp.setMarginStart(this.leftMargin);
            }
            if (this.topMargin != 0) {
                lp.topMargin = this.topMargin;
            }
            if (this.rightMargin != 0) {
                lp.setMarginEnd(this.rightMargin);
            }
            if (this.bottomMargin != 0) {
                lp.bottomMargin = this.bottomMargin;
            }
            view.setLayoutParams(lp);
            view.invalidate();
            // Stored only after the view has been sized; live mode and invalid sizes keep the
            // previous mode.
            setScaleMode(newScaleMode);
            Logger.d(
                    "AbsPlayerLib",
                    "mSurfaceView size,"
                            + "mVideoVisibleWidth:" + visibleWidth + "-"
                            + "mVideoVisibleHeight" + visibleHeight + ","
                            + "video.width:" + videoWidth + ","
                            + "video.height :" + videoHeight + ","
                            + "lp.width:" + lp.width + ","
                            + "lp.height :" + lp.height + ","
                            + "lp.leftMargin:" + lp.leftMargin + ","
                            + "lp.topMargin:" + lp.topMargin + ","
                            + "isShowSurfaceViewBottom:" + surfaceOnBottom + ","
                            + "tmpParentWidth:" + parentWidth + ","
                            + "tmpParentHeight:" + parentHeight
                            + ", modeType = " + newScaleMode);
            Logger.d(
                    "AbsPlayerLib",
                    "mSurfaceView size,"
                            + "leftMargin:" + leftMargin
                            + " topMargin:" + topMargin
                            + " rightMargin:" + rightMargin
                            + " bottomMargin:" + bottomMargin
                            + " ," + "setFixedSize ,videoWidth:" + videoWidth
                            + " videoHeight:" + videoHeight);
        } else {
            Logger.d(
                    "AbsPlayerLib",
                    "Invalid surface size,"
                            + "mVideoWidth:" + videoWidth + ","
                            + "mVideoHeight :" + videoHeight + ","
                            + "width:" + parentWidth + ","
                            + "height :" + parentHeight);
        }

    }

    /**
     * Subclasses open the given url; a failure is reported as a PlayerException.
     */
    abstract public int open(String url, int length) throws PlayerException;

    /**
     * Records the preference for subclasses; this class does not read hwDecode.
     */
    public void setHwDecode(boolean hw) {
        hwDecode = hw;
        Logger.d("AbsPlayerLib",
                "player set hw decode is :" + (hw ? "true" : "false"));
    }

    public boolean hwDecode = false;
}
