// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer;

import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.pancam.customer.type.ICatchGLEvent;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.standin.SimulatedCamera;

import stub.media.MediaFile;

/**
 * Remote video playback of a pancam session. play() streams a file of the camera: its length
 * comes from the file's MP4 boxes (or the camera's record of it), and the session's listeners get
 * the playback events on a clock instead of decoded pictures: 72 (long1 1: buffering), 71
 * (buffered percent), 72 (long1 2: first frame), 67 (position in seconds, every 100 ms while
 * not paused) and 69 at the end. With no stream playing, pause, resume and seek are refused and
 * the length is 0.
 */
public class ICatchPancamVideoPlayback {
    private final ICatchPancamControl control;
    /** Stand-in plumbing: the camera of the prepared session. */
    SimulatedCamera camera;
    private boolean playing;
    private boolean paused;
    private double length;
    private double position;
    private int generation;

    ICatchPancamVideoPlayback(ICatchPancamControl control) {
        this.control = control;
    }

    /** Starts streaming file; false when the camera does not have it. */
    public boolean play(ICatchFile file, boolean disableAudio, boolean fromRemote)
            throws IchGLFormatNotSupportedException {
        SimulatedCamera cam = camera;
        if (cam == null || file == null || !cam.exists(file)) {
            return false;
        }
        MediaFile info = new MediaFile(file.getFilePath());
        double seconds = info.readInfo(cam.data(file)) && info.durationMs > 0 ? info.durationMs / 1000.0
                : file.getFileDuration();
        if (seconds <= 0) {
            throw new IchGLFormatNotSupportedException("cannot play " + file.getFilePath());
        }
        final int gen;
        synchronized (this) {
            gen = ++generation;
            playing = true;
            paused = false;
            length = seconds;
            position = 0;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                stream(gen);
            }
        }, "icatch-stand-in-playback");
        t.setDaemon(true);
        t.start();
        return true;
    }

    private void stream(int gen) {
        try {
            emit(gen, 72, 1, 0);
            emit(gen, 71, 50, 0);
            Thread.sleep(50);
            emit(gen, 71, 100, 0);
            emit(gen, 72, 2, 0);
            while (true) {
                Thread.sleep(100);
                double pos;
                synchronized (this) {
                    if (gen != generation || !playing) return;
                    if (paused) continue;
                    position = Math.min(length, position + 0.1);
                    pos = position;
                }
                emit(gen, 67, 0, pos);
                if (pos >= length) {
                    synchronized (this) {
                        if (gen == generation) playing = false;
                    }
                    control.dispatch(new ICatchGLEvent(69, 0, pos));
                    return;
                }
            }
        } catch (InterruptedException e) {
            // ended
        }
    }

    private void emit(int gen, int id, long value, double dvalue) {
        synchronized (this) {
            if (gen != generation || !playing) return;
        }
        control.dispatch(new ICatchGLEvent(id, value, dvalue));
    }

    public synchronized boolean stop() {
        generation++;
        boolean was = playing;
        playing = false;
        paused = false;
        return was;
    }

    public synchronized boolean pause() {
        if (!playing || paused) {
            return false;
        }
        paused = true;
        return true;
    }

    public synchronized boolean resume() {
        if (!playing || !paused) {
            return false;
        }
        paused = false;
        return true;
    }

    /** Position in seconds, within the stream's length. */
    public synchronized boolean seek(double seconds) {
        if (!playing || seconds < 0 || seconds > length) {
            return false;
        }
        position = seconds;
        return true;
    }

    /** Length of the playing stream in hundredths of a second. */
    public synchronized double getLength() {
        return playing ? length * 100 : 0;
    }
}
