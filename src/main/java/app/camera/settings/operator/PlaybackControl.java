/*
 * Each method looks up the session's current video playback object on every call and forwards one
 * operation. It therefore always acts on whatever the session is playing now, for example a file
 * started by MediaWrapper.play.
 */
package app.camera.settings.operator;

import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.pancam.customer.ICatchPancamVideoPlayback;

/** Pause, resume, seek and length of the remote video playing in the pancam session. */
public class PlaybackControl {
    public ICatchPancamSession session;

    public PlaybackControl(ICatchPancamSession session) {
        this.session = session;
    }

    private ICatchPancamVideoPlayback videoPlayback() {
        return session.getVideoPlayback();
    }

    public boolean pausePlayback() {
        return videoPlayback().pause();
    }

    public boolean resumePlayback() {
        return videoPlayback().resume();
    }

    /** Length of the playing video as the SDK reports it, truncated to an int. */
    public int getDuration() {
        // The cast drops the fraction: a length of 125.8 returns 125.
        return (int) videoPlayback().getLength();
    }

    /**
     * Takes seconds as a double, the same unit as the positions MediaWrapper's event listener
     * reports.
     */
    public boolean seek(double seconds) {
        return videoPlayback().seek(seconds);
    }
}
