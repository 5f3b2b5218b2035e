/*
 * Holds process-wide preview state in plain static fields with no synchronization. startPlayback
 * and stopPlayback only set playbackIndex and send nothing to the camera.
 */
package app.detect.preview;

/**
 * The live preview's current settings (the GeneralPlus camera's, devType 7).
 */
public class PreviewSettings {

    /**
     * 0: the stream goes through the local proxy.
     */
    public static int previewMode = 0;

    /** The GeneralPlus camera's current mode; the preview allows a mode change only in 0. */
    public static int curMode = 0;

    /** The GeneralPlus camera reported that it has no SD card. */
    public static boolean isNoSdCard = false;

    /** The capture-or-record mode the preview switches the camera back to (WorkModeUtil). */
    public static int curCaptureOrRecordMode = 0;

    /**
     * The camera file (its own index) the GeneralPlus camera plays on its live stream instead of
     * the live picture, -1 for none. No GeneralPlus command channel is joined to the device layer
     * (the detector has no devType 7 probe), so this only keeps the state of the request.
     */
    public static int playbackIndex = -1;

    /**
     * Overwrites any earlier index, and no value is rejected, so negatives other than -1 are
     * stored as given.
     */
    public static void startPlayback(int fileIndex) {
        playbackIndex = fileIndex;
    }

    /**
     * Resets to -1, the value that means no file is being played.
     */
    public static void stopPlayback() {
        playbackIndex = -1;
    }
}
