/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the TexturePlayer contract and renders video into the
 * inherited TextureView. open() builds the player on first use through initPlayer(), which also
 * attaches the callbacks from addPlayerListeners(), then prepares a progressive media source over
 * HTTP or a default data source. The state field is written both by start() and pause() and by the
 * playback-state callback, and getPlayerState() reports it. detachView() releases the player and
 * sets it to null, so a later open() builds a fresh one, and the control methods check for a null
 * player before touching it.
 */
package app.player.exo;

import app.base.util.Logger;
import app.media.PlayerConfig;
import app.media.view.AbsPlayer;
import app.media.view.TexturePlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;
import com.dalterex.libs.player.EventHandler;

/**
 * ExoPlayer的封装实现，基于TextureView。
 */
public class ExoMediaPlayer extends TexturePlayer {

    /**
     * Null until first written, which getPlayerState() reports as PLAYER_IDLE; set by start(),
     * pause() and the playback-state listener, so the last writer wins.
     */
    public AbsPlayer.PlayerState state;
    /**
     * Null before open() or initPlayer() and again after detachView(); initPlayer() refuses to run
     * while it is set.
     */
    public SimpleExoPlayer player;
    /**
     * Created together with the player in initPlayer(); setMuted() changes its parameters, and
     * findAudioRendererIndex() dereferences it, so both need initPlayer() to have run.
     */
    public DefaultTrackSelector trackSelector;

    public ExoMediaPlayer(TextureView textureView, Context context) {
        super(textureView, context);
    }

    @Override
    public PlayerState getPlayerState() {
        return state == null ? PlayerState.PLAYER_IDLE : state;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // While the media's length is not yet known, ExoPlayer reports C.TIME_UNSET here rather
        // than 0.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public synchronized void pause() {
        // Pauses by clearing playWhenReady; the player and its media stay prepared.
        if (player != null) {
            Logger.d("ExoMediaPlayerText", "--pause--");
            player.setPlayWhenReady(false);
            state = AbsPlayer.PlayerState.PLAYER_PAUSE;
        }
    }

    @Override
    public void start() {
        if (player != null) {
            Logger.d("ExoMediaPlayerText", "--play--");
            // In STATE_IDLE, reached after stop() or an error, retry() prepares the current source
            // again; in STATE_ENDED, playback is rewound to 0 so it starts over instead of staying
            // at the end.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.retry();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                seekTo(0);
            }
            player.setPlayWhenReady(true);
            // Set at once so callers see PLAYING immediately; the listener overwrites it when the
            // playback state next changes.
            state = AbsPlayer.PlayerState.PLAYER_PLAYING;
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            Logger.d("ExoMediaPlayerText", "--stop--");
            // The player is stopped but kept; start() retries it from STATE_IDLE.
            player.stop();
        }
    }

    /**
     * Returns the first renderer of audio type that has at least one mapped track group, else 1;
     * for example renderers video, audio, text give 1, and before any tracks are mapped the
     * fallback 1 is returned.
     */
    public final int findAudioRendererIndex() {
        int rendererIndex = 1;

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // 遍历所有渲染器类型，查找音频渲染器
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    // 获取该渲染器映射的轨道组
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    // An audio renderer with no track groups is skipped, so the search moves on to
                    // any later audio renderer.
                    if (trackGroups != null && trackGroups.length > 0) {
                        rendererIndex = i;
                        Logger.d("ExoMediaPlayerText", "find cur audio render index:" + rendererIndex);
                        break;
                    }
                }
            }
        }

        return rendererIndex;
    }

    @SuppressLint("WrongConstant")
    public void initPlayer() {
        // Only one player per lifetime; open() checks for null before calling this, and
        // detachView() clears the field so it can run again.
        if (player != null) {
            throw new IllegalArgumentException("player is inited already.");
        }

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        // PREFER places any bundled extension renderers ahead of the built-in decoders for the
        // same track type.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        trackSelector = new DefaultTrackSelector(this.context);
        player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector).build();
        // Playback begins as soon as a prepared source is ready, without a separate start() call.
        player.setPlayWhenReady(true);

        this.addPlayerListeners();
        // Video frames are drawn into the TextureView held by the parent class.
        player.setVideoTextureView(textureView);
    }

    public final void addPlayerListeners() {
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                String stateString;
                // This overwrites the state set by start() and pause(); READY maps to PLAYER_PLAYING,
                // or to PLAYER_PAUSE while playWhenReady is cleared.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        state = AbsPlayer.PlayerState.PLAYER_IDLE;
                        stateString = "ExoPlayer.STATE_IDLE      -";
                        break;
                    case Player.STATE_BUFFERING:
                        state = AbsPlayer.PlayerState.PLAYER_LOADING;
                        stateString = "ExoPlayer.STATE_BUFFERING -";
                        // Buffering reports 20 and becoming ready or drawing the first frame
                        // reports 100; no value in between is reported.
                        reportCacheProgress(20);
                        break;
                    case Player.STATE_READY:
                        state = player.getPlayWhenReady() ? AbsPlayer.PlayerState.PLAYER_PLAYING
                                : AbsPlayer.PlayerState.PLAYER_PAUSE;
                        stateString = "ExoPlayer.STATE_READY     -";
                        Logger.i("ExoMediaPlayerText", "media video out.......");
                        // The shared extras bundle is cleared and refilled with the current url,
                        // and event 274 is sent every time the player becomes ready, including
                        // after a seek that buffered.
                        extras.clear();
                        extras.putString("PARAM_KEY_1", url);
                        EventHandler.getInstance().callback(274, extras);
                        reportCacheProgress(100);
                        break;
                    case Player.STATE_ENDED:
                        state = AbsPlayer.PlayerState.PLAYER_END;
                        stateString = "ExoPlayer.STATE_ENDED     -";
                        break;
                    default:
                        stateString = "UNKNOWN_STATE             -";
                        break;
                }

                Logger.v("ExoMediaPlayerText", "changed state to " + stateString + " playbackState: " + playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Logger.d("ExoMediaPlayerText", "Player error:" + error.getMessage());
                // Marks the current player as unsupported in PlayerConfig and sends event 4097
                // with no extras; state is not set here, since ExoPlayer drops to STATE_IDLE and
                // the state callback maps that to PLAYER_IDLE.
                PlayerConfig.isSupportCurPlayer = PlayerConfig.PLAY_UNSUPPORT;
                EventHandler.getInstance().callback(4097, null);
            }

            @Override
            public void onRenderedFirstFrame() {
                Logger.d("ExoMediaPlayerText", "[onRenderedFirstFrame]");
                reportCacheProgress(100);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Logger.d("ExoMediaPlayerText", "[onVideoSizeChanged] width:" + videoSize.width + ",height:" + videoSize.height);
                // Zero sizes are ignored, so audio-only media or an unknown size leaves the
                // previous dimensions and layout alone.
                if (videoSize.width != 0 && videoSize.height != 0) {
                    videoWidth = videoSize.width;
                    videoHeight = videoSize.height;
                    visibleWidth = videoWidth;
                    visibleHeight = videoHeight;

                    // Portrait video switches to best fit, e.g. 1080 by 1920 does; landscape such
                    // as 1920 by 1080 keeps the current scale mode.
                    if (videoHeight > videoWidth) {
                        setScaleMode(SURFACE_BEST_FIT);
                    }
                    postLayout();
                }
            }
        });

        // Logs playback and analytics events; the logger gets its own new track selector instance
        // rather than the trackSelector field.
        player.addAnalyticsListener(new EventLogger(new DefaultTrackSelector(context)));
    }

    @Override
    public void setLooping(boolean loop) {
        if (player != null) {
            // Sets repeat mode: true repeats the current item, false plays once.
            player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void setMuted(boolean mute) {
        if (player != null) {
            // Muting both zeroes the volume and disables the audio renderer in track selection, so
            // audio is not decoded; unmuting enables the same renderer index again.
            int audioRendererIndex = findAudioRendererIndex();
            if (mute) {
                player.setVolume(0.0f);
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setRendererDisabled(audioRendererIndex, true));
            } else {
                player.setVolume(100);
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setRendererDisabled(audioRendererIndex, false));
            }
        }
    }

    @Override
    public int open(String mediaPath, int size) {
        if (player == null) {
            initPlayer();
        }

        this.url = mediaPath;
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(mediaPath));
        boolean isLocalFile = !url.toLowerCase().startsWith("http");
        MediaSource mediaSource = createMediaSource(mediaItem, isLocalFile);
        // setMediaSource replaces any earlier item, so open() can be called again on the same
        // player to switch media.
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
        // Returns 0 without waiting for preparation; load failures arrive later through
        // onPlayerError.
        return 0;
    }

    @Override
    public synchronized void detachView() {
        // The parent detaches first, then the player is released and nulled; a later open()
        // creates a new one through initPlayer().
        super.detachView();
        if (player != null) {
            Logger.d("ExoMediaPlayerText", "--destory--");
            player.release();
            player = null;
        }
    }

    /**
     * Both branches build a progressive single-file source with default extractors; only the data
     * source differs.
     */
    public final MediaSource createMediaSource(MediaItem mediaItem, boolean isLocalFile) {
        if (isLocalFile)  {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(context, "viidure-player"),
                    new DefaultExtractorsFactory());
            return factory.createMediaSource(mediaItem);
        }

        HttpDataSource.BaseFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("viidure-player");

        httpDataSourceFactory.getDefaultRequestProperties().set("Accept", "*/*");
        return new ProgressiveMediaSource.Factory(httpDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItem);
    }

    @Override
    public void seekTo(long ms) {
        if (player != null) {
            Logger.d("ExoMediaPlayerText", "seek to " + ms);
            player.seekTo(ms);
            // Re-enters start() only when state is PLAYER_PLAYING; while ended the listener has set
            // PLAYER_END, so the rewind from start() does not call back here.
            if (state == AbsPlayer.PlayerState.PLAYER_PLAYING) {
                start();
            }
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        if (player != null) {
            Logger.d("ExoMediaPlayerText", "--set speed : " + speed);
            // The second argument is pitch; 1 keeps the pitch unchanged while speed scales the
            // tempo, e.g. 2 plays twice as fast at normal pitch.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1);
            player.setPlaybackParameters(playbackParameters);
        }

        // Returns true even when no player exists and nothing was changed.
        return true;
    }
}
