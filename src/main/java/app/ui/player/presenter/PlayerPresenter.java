/*
 * Base presenter that turns numeric events from the shared EventHandler into PlayerListener
 * callbacks for one player. The constructor registers a WeakHandler with EventHandler, and every
 * message it receives is routed to onPlayerEvent. release unregisters the handler and clears it.
 * Buffer progress is debounced through two runnables posted on the same handler.
 */
package app.ui.player.presenter;

import app.core.util.TextUtil;
import lib.common.app.ui.util.WeakHandler;

import android.os.Bundle;
import android.os.Message;

import app.media.PlaybackCallback;
import app.media.view.AbsPlayer;

import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.libs.player.EventHandler;

public abstract class PlayerPresenter {
    public String tag = getClass().getSimpleName();
    public AbsPlayerUiActivity activity;
    public AbsPlayer player;
    public PlayerListener listener;

    /**
     * -1 means no buffer value has been seen yet, so a first cache_value of 0 still counts as a
     * change.
     */
    public int cachePercent = -1;

    public WeakHandler<PlayerPresenter> handler = new WeakHandler<PlayerPresenter>(this) {
        @Override
        public void handleMessage(Message msg) {
            onPlayerEvent(msg.what, msg.obj);
        }
    };

    public Runnable bufferDoneTask = new Runnable() {
        @Override
        public void run() {
            listener.onStarted();
        }
    };

    /**
     * Reads cachePercent when it runs, so a delayed post reports the latest value rather than the
     * one it was posted for.
     */
    public Runnable bufferProgressTask = new Runnable() {
        @Override
        public void run() {
            listener.onBuffering(cachePercent);
        }
    };

    public PlayerPresenter(AbsPlayerUiActivity activity, AbsPlayer player, PlayerListener listener) {
        this.activity = activity;
        this.player = player;
        this.listener = listener;
        EventHandler.getInstance().addHandler(handler);
    }

    public void onPlayerEvent(int what, Object obj) {
        switch (what) {
            // Only a changed cache_value reschedules. Below 100, the pending done task is
            // cancelled and a progress report is posted 500 ms out; at 100 or more, both are
            // cancelled and onStarted fires after 1500 ms. Example: 40 then 100 within 500 ms
            // gives one onStarted and no progress report.
            case 259:
                int cache = ((Bundle) obj).getInt("cache_value");
                if (cache != cachePercent) {
                    cachePercent = cache;
                    if (cache >= 100) {
                        handler.removeCallbacks(bufferProgressTask);
                        handler.removeCallbacks(bufferDoneTask);
                        handler.postDelayed(bufferDoneTask, 1500);
                    } else {
                        handler.removeCallbacks(bufferDoneTask);
                        handler.postDelayed(bufferProgressTask, 500);
                    }
                }
                break;
            case 260:
                listener.onPlaying();
                break;
            case 261:
                listener.onPaused();
                break;
            // Immediate start: cancels any pending buffer reports and pins cachePercent at 100, so
            // a later cache_value of 100 is ignored.
            case 274:
                handler.removeCallbacks(bufferProgressTask);
                handler.removeCallbacks(bufferDoneTask);
                cachePercent = 100;
                listener.onStarted();
                break;
            case 276:
                listener.onFinished();
                break;
            // A player that has reached its end and supports playback callbacks is told it
            // completed. Otherwise the error is reported as RTSP_ERROR when the Bundle's rtspError
            // flag is set, else as UNKNOWN.
            case 266:
                if (player.getPlayerState() == AbsPlayer.PlayerState.PLAYER_END
                        && player instanceof PlaybackCallback) {
                    ((PlaybackCallback) player).onComplete();
                } else if (obj != null && ((Bundle) obj).getBoolean("rtspError")) {
                    listener.onPresenterChanged(PlayerListener.PlayerErrorType.RTSP_ERROR);
                } else {
                    listener.onPresenterChanged(PlayerListener.PlayerErrorType.UNKNOWN);
                }
                break;
            case 4098:
            case 265:
                String url = null;
                if (obj instanceof Bundle) {
                    url = ((Bundle) obj).getString("url");
                }
                // An empty URL on 265 completes playback for a playback player; in all other cases
                // the player is stopped and the URL, possibly null, is passed to the listener.
                if (TextUtil.isEmpty(url) && (what == 265) && player instanceof PlaybackCallback) {
                    ((PlaybackCallback) player).onComplete();
                } else {
                    player.stop();
                    listener.onUrlReady(url);
                }
                break;
            case 4097:
                if (player.getPlayerState() == AbsPlayer.PlayerState.PLAYER_END
                        && player instanceof PlaybackCallback) {
                    ((PlaybackCallback) player).onComplete();
                } else {
                    listener.onPresenterChanged(PlayerListener.PlayerErrorType.UNSUPPORT);
                }
                break;
            default:
                break;
        }
    }

    public void release() {
        EventHandler.getInstance().removeHandler(handler);
        handler.clear();
    }
}
