// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer;

/**
 * Remote video playback of a pancam session. Nothing in the app starts a stream through this
 * stand-in yet, so with no stream playing pause, resume and seek are refused and the length is 0.
 */
public class ICatchPancamVideoPlayback {
    private boolean playing;
    private boolean paused;
    private double length;

    ICatchPancamVideoPlayback() {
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
        return playing && seconds >= 0 && seconds <= length;
    }

    /** Length of the playing stream in seconds. */
    public synchronized double getLength() {
        return playing ? length : 0;
    }
}
