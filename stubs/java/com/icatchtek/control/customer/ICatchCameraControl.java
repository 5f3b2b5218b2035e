// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.standin.SimulatedCamera;

/** Mode changes, capture, movie recording and the SD card. */
public class ICatchCameraControl {
    private final ICatchCameraSession session;

    ICatchCameraControl(ICatchCameraSession session) {
        this.session = session;
    }

    /** Modes 1 photo, 2 video, 3 capture, 4 playback; anything else is refused. */
    public boolean changePreviewMode(int mode) {
        SimulatedCamera camera = session.camera();
        if (camera == null || mode < SimulatedCamera.MODE_PHOTO || mode > SimulatedCamera.MODE_PLAYBACK) {
            return false;
        }
        camera.mode = mode;
        return true;
    }

    /** Takes one photo; the camera stores it as a new image file. */
    public boolean capturePhoto() {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return false;
        }
        camera.capture();
        return true;
    }

    public boolean isSDCardExist() {
        SimulatedCamera camera = session.camera();
        return camera != null && camera.sdCardInserted;
    }

    /** Starts recording; refused without an SD card. */
    public boolean startMovieRecord() {
        SimulatedCamera camera = session.camera();
        if (camera == null || !camera.sdCardInserted) {
            return false;
        }
        camera.recording = true;
        return true;
    }

    public boolean stopMovieRecord() {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return false;
        }
        camera.recording = false;
        return true;
    }
}
