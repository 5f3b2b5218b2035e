/*
 * Plays a file url through an IjkMediaPlayer that setMedia builds anew on each call, after
 * releasing the previous one. The listeners it wires update playerState and report numeric events
 * through the EventHandler singleton. Playback starts by itself once asynchronous preparation
 * ends; start and pause act only from given states, and seekTo is ignored while preparing or after
 * an error. holderCallback, registered by prepare, attaches or drops the display as the shared
 * surface comes and goes. stop and detachView release the player, so a new setMedia is needed
 * before playing again.
 */
package app.player.rtsp;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.player.EventHandler;

import app.base.util.Logger;
import app.media.view.SurfacePlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The playback half of RtspMediaPlayer: plays a recorded file (a camera http url or a local
 * path) with ijkplayer on the shared SurfaceView, starting as soon as it is prepared. It reports
 * like the other file players: 259 buffering, 260 playing, 261 paused, 274 first frame, 265 with
 * the url at the end, 4097 when the file cannot be played.
 */
public class PlaybackPlayer  extends SurfacePlayer {
	private static final String TAG = "PlaybackPlayer";

	/**
	 * Replaced on every setMedia and null after release; the position and duration getters copy it
	 * to a local so a concurrent release cannot null it between the check and the call.
	 */
	public IjkMediaPlayer media;

	/**
	 * Returns 0 once asynchronous preparation has been requested, or -1 after reporting 4097 when
	 * setDataSource or prepareAsync throws; the outcome of preparation arrives later through the
	 * listeners.
	 */
	public synchronized int setMedia(String url, int type, boolean isTransparent) {
		release();
		this.url = url;
		playerState = PlayerState.PLAYER_PREPARING;
		media = new IjkMediaPlayer();
		// With no view the display stays null until holderCallback supplies a holder in
		// surfaceCreated.
		media.setDisplay(surfaceView != null ? surfaceView.getHolder() : null);
		media.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// Drops a prepared event from a player already replaced by a later setMedia, so it
				// cannot start the new player early or overwrite its state.
				if (mp != media) {
					return;
				}
				media.start();
				playerState = PlayerState.PLAYER_PLAYING;
				EventHandler.getInstance().callback(260, null);
			}
		});
		media.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
				// Zero sizes are skipped so the layout is never computed from an empty frame.
				if (width > 0 && height > 0) {
					videoWidth = width;
					videoHeight = height;
					postLayout();
				}
			}
		});
		media.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				reportCacheProgress(percent);
			}
		});
		media.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					EventHandler.getInstance().callback(274, null);
				}
				return false;
			}
		});
		media.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// PLAYER_END lets start() replay the file from here.
				playerState = PlayerState.PLAYER_END;
				Bundle bundle = new Bundle();
				bundle.putString("url", PlaybackPlayer.this.url);
				EventHandler.getInstance().callback(265, bundle);
			}
		});
		media.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Logger.error(TAG, "play error " + what + "," + extra + ": " + PlaybackPlayer.this.url);
				playerState = PlayerState.PLAYER_ERR;
				EventHandler.getInstance().callback(4097, null);
				// Returning true tells the player the error was handled here.
				return true;
			}
		});
		try {
			media.setDataSource(url);
			media.prepareAsync();
		} catch (Exception e) {
			Logger.error(TAG, e);
			playerState = PlayerState.PLAYER_ERR;
			EventHandler.getInstance().callback(4097, null);
			return -1;
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return media != null && media.isPlaying();
	}

	@Override
	public synchronized void start() {
		// Only resumes from PAUSE or END; while PREPARING the prepared listener does the starting,
		// so a call then does nothing.
		if (media != null && (playerState == PlayerState.PLAYER_PAUSE || playerState == PlayerState.PLAYER_END)) {
			media.start();
			playerState = PlayerState.PLAYER_PLAYING;
			EventHandler.getInstance().callback(260, null);
		}
	}

	@Override
	public synchronized void pause() {
		if (media != null && playerState == PlayerState.PLAYER_PLAYING) {
			media.pause();
			playerState = PlayerState.PLAYER_PAUSE;
			EventHandler.getInstance().callback(261, null);
		}
	}

	/** Shows the playback on the view again (RtspMediaPlayer calls it when it switches here). */
	public void prepare() {
		if (surfaceView != null) {
			// RtspMediaPlayer removes this callback when it switches modes, so this puts it back.
			surfaceView.getHolder().addCallback(holderCallback);
		}
	}

	@Override
	public synchronized void stop() {
		release();
		playerState = PlayerState.PLAYER_STOP;
	}

	private void release() {
		if (media != null) {
			media.release();
			media = null;
		}
	}

	@Override
	public void detachView() {
		// The native player is released before the view is detached.
		stop();
		super.detachView();
	}

	/** The SurfaceView's pixels cannot be read back, so there is no snapshot. */
	@Override
	public boolean snapshot(String path) {
		return false;
	}

	@Override
	public synchronized void seekTo(long seekValue) {
		// Seeks are dropped until preparation has finished and after an error.
		if (media != null && playerState != PlayerState.PLAYER_PREPARING && playerState != PlayerState.PLAYER_ERR) {
			media.seekTo(seekValue);
		}
	}

	@Override
	public long getCurrentPosition() {
		IjkMediaPlayer m = media;
		return m != null ? m.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		IjkMediaPlayer m = media;
		return m != null ? m.getDuration() : 0;
	}

	@Override
	public int open(String url, int position) {
		// The position is not passed on, so playback starts from the file's beginning.
		return setMedia(url, 1, true);
	}

	public SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (media != null) {
				media.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (media != null) {
				media.setDisplay(null);
			}
		}
	};

	protected PlaybackPlayer() {
		super(null, null);
	}

	public PlaybackPlayer(SurfaceView view, Context context) {
		super(view, context);
	}
}
