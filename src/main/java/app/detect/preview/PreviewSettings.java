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
}
