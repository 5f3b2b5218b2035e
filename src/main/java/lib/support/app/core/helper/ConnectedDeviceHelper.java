/*
 * Reopens the camera settings session when a screen resumes while CameraService still has a
 * connected device.
 */
package lib.support.app.core.helper;

import android.app.Activity;

import app.camera.settings.CameraSettingsManager;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

/**
 * Keeps the iCatch session of the connected camera open while the app's screens are shown.
 */
public class ConnectedDeviceHelper {

    /**
     * A screen came to the front with an iCatch camera connected: its SDK session is opened again
     * when it was closed meanwhile.
     */
    public static void onActivityResumed(Activity activity) {
        CameraSettingsManager mgr = CameraSettingsManager.getInstance();
        // Read fresh on every resume, so once the device is gone the session is no longer
        // reopened.
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // Does nothing with no device or with an open session, so it can be called on every resume
        // and never prepares an open session again.
        if (device != null && !mgr.isConnected()) {
            mgr.prepare(device);
        }
    }
}
