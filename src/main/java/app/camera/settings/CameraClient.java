/*
 * Thin wrapper over the two iCatch SDK clients passed to its constructor. It forwards each call
 * unchanged and returns the SDK's boolean result.
 */
package app.camera.settings;

import com.icatchtek.control.customer.ICatchCameraAssist;
import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.reliant.customer.type.ICatchFile;

/**
 * Camera commands: mode changes, capture, recording and the SD card on the control client, file
 * protection on the assist client.
 */
public class CameraClient {
    public ICatchCameraControl controlClient;
    public ICatchCameraAssist cameraAssist;

    public CameraClient(ICatchCameraControl controlClient, ICatchCameraAssist cameraAssist) {
        this.controlClient = controlClient;
        this.cameraAssist = cameraAssist;
    }

    /** SDK modes: 1 photo, 2 video, 3 capturing, 4 playback (see ICatchHelper.mapWorkMode, refreshMode). */
    public boolean setMode(int mode) {
        // The int is passed to changePreviewMode as it is.
        return controlClient.changePreviewMode(mode);
    }

    /** 0 clears the protection so the file can be deleted. */
    public boolean setFileProtection(ICatchFile file, int protection) {
        return cameraAssist.setFileProtection(file, protection);
    }

    /** Takes a photo and tells whether the camera stored it. */
    public boolean isCaptureSuccess() {
        return controlClient.capturePhoto();
    }

    public boolean hasSdCard() {
        // Asks the control client whether an SD card is present. CommandSender maps the answer to
        // sdcardState.
        return controlClient.isSDCardExist();
    }

    /** Starts (true) or stops (false) movie recording; false when the camera refuses. */
    public boolean setRecording(boolean start) {
        // The boolean picks between startMovieRecord and stopMovieRecord.
        return start ? controlClient.startMovieRecord() : controlClient.stopMovieRecord();
    }
}
