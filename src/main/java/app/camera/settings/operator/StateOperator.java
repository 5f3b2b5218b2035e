/*
 * Reads recording state and mode from the SDK state client. isPlayback and isCapturing each query
 * the camera again instead of reusing getMode, so two calls in a row can see different modes.
 */
package app.camera.settings.operator;

import com.icatchtek.control.customer.ICatchCameraState;

/** Camera state through the SDK state client. Modes: 3 capturing, 4 playback. */
public class StateOperator {
    public static final int MODE_CAPTURE = 3;
    public static final int MODE_PLAYBACK = 4;

    public ICatchCameraState stateClient;

    public StateOperator(ICatchCameraState stateClient) {
        this.stateClient = stateClient;
    }

    public boolean isRecording() {
        return stateClient.isMovieRecording();
    }

    /** The camera's mode (1 photo, 2 video, 3 capturing, 4 playback); -1 when it does not answer. */
    public int getMode() {
        return stateClient.getCameraMode();
    }

    /**
     * A camera that does not answer returns -1, so both this method and isCapturing return false
     * in that case.
     */
    public boolean isPlayback() {
        return stateClient.getCameraMode() == MODE_PLAYBACK;
    }

    public boolean isCapturing() {
        return stateClient.getCameraMode() == MODE_CAPTURE;
    }
}
