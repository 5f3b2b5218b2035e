package app.player.rtsp;

import android.view.SurfaceHolder;

import app.media.view.SurfacePlayer;

public class PlaybackPlayer  extends SurfacePlayer {
	public native int setMedia(String url, int type, boolean isTransparent);

	@Override
	public native boolean isPlaying();

	@Override
	public native void start();

	@Override
	public native void pause();

	public native void prepare();

	@Override
	public native void stop();

	@Override
	public native void detachView();

	@Override
	public native boolean snapshot(String path);

	@Override
	public native void seekTo(long seekValue);

	@Override
	public native long getCurrentPosition();

	/**
	 * Removed from the surface holder by RtspMediaPlayer when it switches between live and
	 * playback streams.
	 */
	public SurfaceHolder.Callback holderCallback;

	protected PlaybackPlayer() {
		super(null, null);
	}
}
