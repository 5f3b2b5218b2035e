/*
 * Drives one SurfaceView with either a live child (RtspDirectPlayer) or the file child
 * (PlaybackPlayer), and isLive picks which child receives every control call and decoder callback.
 * setMedia loads at once when the mode is unchanged and pendingUrl is empty; otherwise a
 * background task stops the current child, then the post-execute step removes both children's
 * surface callbacks, flips isLive, re-prepares the view and loads the url on the task pool.
 * requestCounter lets a newer setMedia cancel an older switch still in flight. Size, scale and
 * cache settings are copied to the children.
 */
package app.player.rtsp;

import app.base.util.Logger;
import app.base.util.NamedTask;
import app.base.util.TaskPool;
import app.base.util.ThreadUtil;
import app.base.util.UrlUtils;
import app.task.BackgroundTask;
import app.media.player.decoder.stream.DecoderListener;
import app.media.player.decoder.stream.FrameBuffer;
import app.media.player.decoder.stream.FrameInfo;

import app.media.ClipInfo;
import app.media.PlayerException;
import app.media.PlaybackCallback;
import app.media.proxy.CacheManager;
import app.media.proxy.PlayUrlSource;
import app.media.view.PlayerListener;
import app.media.view.SurfacePlayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.dalterex.libs.player.EventHandler;

import java.util.List;

public class RtspMediaPlayer extends SurfacePlayer implements PlaybackCallback, DecoderListener, PlayerListener {
	private static final String TAG = "RtspDecodAndIjkPlayerLib";

	/**
	 * Playback urls starting with this prefix are not handed to the proxy server.
	 */
	public String proxyUrlPrefix;
	public String liveUrlPrefix;

	//表示当前播放的是实时码流还是回放码流，true表示实时码流，false表示回放码流
	public boolean isLive;
	//当前正在播放的url
	public String currentUrl;
	//打开实时码流时设置的url
	public String pendingUrl;
	public String host;
    /**
     * Given to CacheManager before a same-mode playback load when the proxy is enabled.
     */
    public List<? extends ClipInfo> mediaItems;
	public boolean proxyEnabled;
	public PlayUrlSource proxyServer;

	public RtspDirectPlayer livePlayer;
	public PlaybackPlayer playbackPlayer;
	/**
	 * Raised under the lock on each setMedia; a background switch whose captured value no longer
	 * matches gives up.
	 */
	public int requestCounter;


	@Override
	public void setSurfaceParentHeight(int height) {
		super.setSurfaceParentHeight(height);
		if (livePlayer != null) {
			livePlayer.setSurfaceParentHeight(height);
		}
		if (playbackPlayer != null) {
			playbackPlayer.setSurfaceParentHeight(height);
		}
	}

	@Override
	public void setSurfaceParentWidth(int width) {
		super.setSurfaceParentWidth(width);
		if (livePlayer != null) {
			livePlayer.setSurfaceParentWidth(width);
		}
		if (playbackPlayer != null) {
			playbackPlayer.setSurfaceParentWidth(width);
		}
	}

	@Override
	public void setHwDecode(boolean hwDecode) {
	}

	@Override
	public long getCurrentPosition() {
		// Both children exist only with the public constructor; the protected one leaves them
		// null, so these forwards need it.
		if (isLive) {
			return livePlayer.getCurrentPosition();
		} else {
			return playbackPlayer.getCurrentPosition();
		}
	}

	@Override
	public PlayerState getPlayerState() {
		if (isLive) {
			return livePlayer.getPlayerState();
		} else {
			return playbackPlayer.getPlayerState();
		}
	}

	@Override
	public long getDuration() {

		// Always 0, whichever child is playing.
		return 0;
	}

	@Override
	public boolean isPlaying() {
		if (isLive) {
			return livePlayer.isPlaying();
		} else {
			return playbackPlayer.isPlaying();
		}
	}

	@Override
	public void start() {
		Logger.debug(TAG, "lib pause");
		if (isLive) {
			livePlayer.start();
			// Only the live branch sets this wrapper's own playerState; in playback mode
			// getPlayerState reads the child instead.
			playerState = PlayerState.PLAYER_PLAYING;
		} else {
			playbackPlayer.start();
		}
	}

	@Override
	public void pause() {
		Logger.debug(TAG, "lib play");
		if (isLive) {
			livePlayer.pause();
			playerState = PlayerState.PLAYER_PAUSE;
		} else {
			playbackPlayer.pause();
		}
	}

	@Override
	public void stop() {

		if (isLive) {
			Logger.debug(TAG, "stop livePlayer");
			livePlayer.stop();
			playerState = PlayerState.PLAYER_STOP;
		} else {
			Logger.debug(TAG, "stop playbackPlayer");
			playbackPlayer.stop();
		}
	}

	public void prepare() {
		if (isLive) {
			// Live mode starts the decoder again; playback mode re-adds its surface callback.
			livePlayer.initDecoder();
		} else {
			playbackPlayer.prepare();
		}
	}

	public RtspDirectPlayer getLive() {
		return livePlayer;
	}

	@Override
	public void detachView() {
		// The playback child's detachView also stops and releases its player.
		livePlayer.detachView();
		playbackPlayer.detachView();

	}

	@Override
	public int open(String url, int jumpMode) {
		return setMedia(url, jumpMode, true);
	}

	@Override
	public void onComplete() {
		Bundle bundle = new Bundle();
		// The url is encoded before being reported with event 4098.
		String currentUrlstr = UrlUtils.encode(currentUrl);
		bundle.putString("url", currentUrlstr);
		Logger.debug(TAG, "the url is end ,switch next,cur is:" + currentUrlstr);
		EventHandler.getInstance().callback(4098, bundle);
	}

	@Override
	public void seekTo(long timeMs) {
		if (!isLive) {
			playbackPlayer.seekTo(timeMs);
		} else {
			livePlayer.seekTo(timeMs);
		}
	}

	@Override
	public void setScaleMode(int mode) {
		super.setScaleMode(mode);
		if(livePlayer!=null) {
			livePlayer.setScaleMode(mode);
		}
		if(playbackPlayer!=null) {
			playbackPlayer.setScaleMode(mode);
		}
	}

	public int setMedia(final String url, final int jumpMode, final boolean isTransparent) {
		synchronized (this) {
			int thisRequestCounter = ++requestCounter;

			Logger.debug(TAG, "set media:" + url + ",is live:" + isLive + ",playType:" + jumpMode);

			// 类型0表示实时码流
			final boolean isLiveTarget = (jumpMode == PLAY_TYPE_LIVE);
			// loadMedia sets pendingUrl on every live load and nothing shown clears it, so after
			// the first live load every later call takes the background path.
			if (isLive == isLiveTarget && TextUtils.isEmpty(pendingUrl)) {
				if (!isLive) {
					// 回放场景
					if (proxyEnabled) {
						// The clip list is handed over before the cache is cleared.
						CacheManager.getInstance().setClips(mediaItems);
						CacheManager.getInstance().clear();
					}
					// Stops and releases the current file player before the new url is loaded.
					playbackPlayer.detachView();
				}
				loadMedia(url, jumpMode, isTransparent);
			} else {
				new BackgroundTask<Object, Object>("playing") {
					@Override
					public Object doInBackground(Object param) {
						// A newer setMedia has already been made, so the old switch stops here.
						if (thisRequestCounter != requestCounter) {
							return null;
						}

						if (isLive) {
							livePlayer.stop();
							// 等待解码器停止
							if (livePlayer.decoder != null) {
								// Polls every 200 ms with no upper limit until the live decoder
								// reports it has stopped, then waits 200 ms more.
								while (livePlayer.decoder.startDecoder) {
									Logger.debug(TAG, "isStartDecoder false");
									ThreadUtil.sleep(200);
								}
							}
							ThreadUtil.sleep(200);
						} else {


							if (proxyEnabled) {
								CacheManager.getInstance().clear();
							}
							playbackPlayer.detachView();
						}
						return null;
					}


					@Override
					public void onPostExecute(Object result) {
						// Callbacks are removed even for a superseded request, since this runs
						// before the counter check.
						if (livePlayer.surfaceView != null) {
							if (livePlayer.surfaceView.getHolder() != null) {
								livePlayer.surfaceView.getHolder().removeCallback(livePlayer.surfaceCallback);
							}
						}
						if (playbackPlayer.surfaceView != null) {
							if (playbackPlayer.surfaceView.getHolder() != null) {
								playbackPlayer.surfaceView.getHolder().removeCallback(playbackPlayer.holderCallback);
							}
						}
						if (thisRequestCounter != requestCounter) {
							return;
						}
						// isLive changes only here, after the old child has stopped.
						isLive = isLiveTarget;

						if (surfaceView != null) {
							// The view is hidden around prepare and shown again afterwards.
							surfaceView.setVisibility(View.GONE);
						}

						prepare();

						if (surfaceView != null) {
							surfaceView.setVisibility(View.VISIBLE);
						}

						// Loading runs on the task pool; an exception there is only logged.
						TaskPool.post(new NamedTask("set_media") {
							@Override
							public void vrun() {
								try {
									loadMedia(url, jumpMode, isTransparent);

								} catch (Exception ex) {
									Logger.error(TAG, ex);
								}
							}
						});
					}
				}.execute();
			}
			// Always 0; a failure inside loadMedia is not returned.
			return 0;

		}
	}

	public final void loadMedia(String url, int jumpMode, Boolean isTransparent) {
		if (isLive) {

			// Recorded on every live open; setMedia reads it to choose the background path.
			pendingUrl = url;
			livePlayer.open(url, jumpMode);
			return;

		}

		currentUrl = url;
		if (!url.startsWith(liveUrlPrefix)) {
			url = "http://" + host + "/" + url;
			currentUrl = url;
		}

		if (proxyEnabled) {
			// The proxy gets the encoded url while the file child still plays the unencoded one.
			if (!url.startsWith(proxyUrlPrefix)) {
				proxyServer.setUrl(UrlUtils.encode(url));
			}
		}
		playbackPlayer.setMedia(url, jumpMode, isTransparent.booleanValue());

	}

	@Override
	public boolean snapshot(String path) {
		if (isLive) {
			return livePlayer.snapshot(path);
		} else {
			return playbackPlayer.snapshot(path);
		}
	}

	@Override
	public void onFrameInfo(FrameInfo frame) {
		// Decoder callbacks are dropped in playback mode.
		if (isLive) {
			livePlayer.onFrameInfo(frame);
		}

	}

	@Override
	public void onFirstFrame(FrameBuffer frame) {
		if (isLive) {
			livePlayer.onFirstFrame(frame);
		}

	}

	@Override
	public void onError(int errno) {
		if (isLive) {
			livePlayer.onError(errno);
		}

	}

	protected RtspMediaPlayer() {
		super(null, null);
	}

	/**
	 * Both children draw on the same SurfaceView; the live one plays first.
	 */
	public RtspMediaPlayer(SurfaceView view, Context context) {
		super(view, context);
		livePlayer = new RtspDirectPlayer(view, context);
		playbackPlayer = new PlaybackPlayer(view, context);
		// Without this, the first setMedia would take the background switch path.
		isLive = true;
	}

	/**
	 * The live child's frame cache limits (max, min), as RtspDirectPlayer takes them.
	 */
	@Override
	public void setCacheFrameLimits(int max, int min) {
		livePlayer.setCacheFrameLimits(max, min);
	}

}
