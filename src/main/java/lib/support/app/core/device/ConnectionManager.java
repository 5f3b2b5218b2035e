/*
 * A shared singleton whose disconnect hands the work to CameraSettingsManager.destroy; it keeps no
 * state of its own.
 */
package lib.support.app.core.device;

import app.camera.settings.CameraSettingsManager;

/**
 * The iCatch camera's connection as the screens see it: dropped when the app goes to the background.
 */
public class ConnectionManager {

    public static ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Ends the iCatch session and disconnects its device.
     */
    public void disconnect() {
        // What the true argument selects is decided inside destroy.
        CameraSettingsManager.getInstance().destroy(true);
    }
}
