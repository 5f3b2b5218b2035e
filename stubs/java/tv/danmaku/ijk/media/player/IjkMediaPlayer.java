// Stand-in for ijkplayer (tv.danmaku.ijk, native ffmpeg player, not served), not the real
// library: only the members the app uses. It reads the file or http url it is given for real
// (stub.media.MediaFile: Range requests, MP4 boxes for duration and size), so a wrong url fails,
// and plays it on a clock instead of decoding: buffering follows the bytes actually read,
// position follows time and speed, completion comes at the file's duration. Callbacks arrive on
// the main looper, as ijkplayer's do for a player made on a thread without a looper.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import stub.media.MediaFile;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Options set, keyed "category:name". */
    public final Map<String, String> options = new HashMap<String, String>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSize;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    private String dataSource;
    private volatile MediaFile file;
    private volatile boolean prepared;
    private volatile boolean playing;
    private volatile boolean looping;
    private volatile boolean released;
    private volatile boolean renderedFirst;
    private float speed = 1f;
    private long basePosition;
    private long startedAt;
    private volatile int generation;
    private Thread ticker;
    private Surface surface;

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSize = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setAudioStreamType(int type) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.surface = holder == null ? null : holder.getSurface();
    }

    public void setVolume(float left, float right) {
    }

    public void setDataSource(String path) throws IOException {
        if (released) throw new IllegalStateException("released");
        if (dataSource != null) throw new IllegalStateException("data source already set");
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("empty path");
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Reads the source's header on a worker; prepared or an error follows on the main looper. */
    public void prepareAsync() {
        if (dataSource == null || released) throw new IllegalStateException("no data source");
        final int gen = ++generation;
        final MediaFile f = new MediaFile(dataSource);
        file = f;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    f.readInfo();
                } catch (IOException e) {
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            if (onError != null) onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN,
                                    MEDIA_ERROR_IO);
                        }
                    });
                    return;
                }
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        prepared = true;
                        if (onVideoSize != null) {
                            onVideoSize.onVideoSizeChanged(IjkMediaPlayer.this, f.width, f.height, 1, 1);
                        }
                        if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
                    }
                });
                download(gen, f, 0);
            }
        }, "ijk-stand-in-prepare");
        t.setDaemon(true);
        t.start();
    }

    /** Reads the source from offset to its end, reporting the buffered percent. */
    private void download(int gen, MediaFile f, long offset) {
        InputStream in = null;
        try {
            in = f.open(offset);
            long read = offset;
            byte[] buf = new byte[16 * 1024];
            int lastPercent = -1;
            while (gen == generation && !released) {
                int n = in.read(buf);
                if (n < 0) break;
                read += n;
                final int percent = f.length > 0 ? (int) (read * 100 / f.length) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            if (onBuffering != null) onBuffering.onBufferingUpdate(IjkMediaPlayer.this, percent);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // the read stopped; playback goes on with what the clock says
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void post(final int gen, final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && !released) r.run();
            }
        });
    }

    public synchronized void start() {
        if (!prepared) throw new IllegalStateException("not prepared");
        if (playing) return;
        if (file != null && basePosition >= file.durationMs) basePosition = 0;
        startedAt = System.currentTimeMillis();
        playing = true;
        final int gen = generation;
        if (!renderedFirst) {
            renderedFirst = true;
            post(gen, new Runnable() {
                @Override
                public void run() {
                    if (onInfo != null) onInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
        // a clock of an earlier start ends by itself when it sees a later seek or a pause
        ticker = new Thread(new Runnable() {
            @Override
            public void run() {
                tick(gen);
            }
        }, "ijk-stand-in-clock");
        ticker.setDaemon(true);
        ticker.start();
    }

    private void tick(int gen) {
        while (gen == generation && !released) {
            synchronized (this) {
                if (!playing) break;
                if (getCurrentPosition() >= file.durationMs) {
                    if (looping) {
                        basePosition = 0;
                        startedAt = System.currentTimeMillis();
                    } else {
                        basePosition = file.durationMs;
                        playing = false;
                        post(gen, new Runnable() {
                            @Override
                            public void run() {
                                if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
                            }
                        });
                        break;
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public synchronized void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
        }
    }

    public synchronized void stop() {
        pause();
        prepared = false;
    }

    /** Moves the clock; an http source is read again from the matching byte offset. */
    public synchronized void seekTo(long msec) {
        if (!prepared) throw new IllegalStateException("not prepared");
        final MediaFile f = file;
        long pos = Math.max(0, Math.min(msec, f.durationMs));
        basePosition = pos;
        startedAt = System.currentTimeMillis();
        final int gen = ++generation;
        if (playing) {
            playing = false;
            start();
        }
        final long offset = f.length > 0 && f.durationMs > 0 ? f.length * pos / f.durationMs : 0;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        if (onSeekComplete != null) onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
                    }
                });
                download(gen, f, offset);
            }
        }, "ijk-stand-in-seek");
        t.setDaemon(true);
        t.start();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setSpeed(float speed) {
        synchronized (this) {
            basePosition = getCurrentPosition();
            startedAt = System.currentTimeMillis();
            this.speed = speed;
        }
    }

    public float getSpeed(float defaultValue) {
        return speed;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        MediaFile f = file;
        return prepared && f != null ? f.durationMs : 0;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!playing) return basePosition;
        long pos = basePosition + (long) ((System.currentTimeMillis() - startedAt) * speed);
        MediaFile f = file;
        return f != null ? Math.min(pos, f.durationMs) : pos;
    }

    public synchronized void reset() {
        generation++;
        playing = false;
        prepared = false;
        renderedFirst = false;
        dataSource = null;
        file = null;
        basePosition = 0;
    }

    public void release() {
        reset();
        released = true;
    }
}
