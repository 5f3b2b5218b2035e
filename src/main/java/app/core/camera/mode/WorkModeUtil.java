/*
 * One mapping serves both directions because it is its own inverse: applying it twice returns the
 * input. Example: camera mode 0 (record) gives work mode 1 (movie), and work mode 1 gives camera
 * mode 0.
 */
package app.core.camera.mode;

/**
 * The GeneralPlus camera's modes (0 record, 1 capture, 2 playback, 3 menu) against the app's
 * work modes (CameraService: 0 photo, 1 movie, 2 playback, 3 setting).
 */
public class WorkModeUtil {

    /**
     * toDevice false: the app's work mode of the camera's mode; true: the camera's mode of the
     * app's work mode. Record and capture swap places; the others keep their number.
     */
    public static int toWorkMode(int mode, boolean toDevice) {
        switch (mode) {
            case 0:
                return 1;
            case 1:
                return 0;
            // Any other number, including negative or unknown ones, is returned unchanged.
            default:
                return mode;
        }
    }
}
