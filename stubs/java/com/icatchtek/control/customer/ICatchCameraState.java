// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.standin.SimulatedCamera;

/** Reads the camera's state; an unreachable camera reads as idle with mode -1. */
public class ICatchCameraState {
    private final ICatchCameraSession session;

    ICatchCameraState(ICatchCameraSession session) {
        this.session = session;
    }

    public boolean isMovieRecording() {
        SimulatedCamera camera = session.camera();
        return camera != null && camera.recording;
    }

    /** 1 photo, 2 video, 3 capturing, 4 playback. */
    public int getCameraMode() {
        SimulatedCamera camera = session.camera();
        return camera == null ? -1 : camera.mode;
    }
}
