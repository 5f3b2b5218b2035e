/*
 * Starts the connection to a camera on a background task through the camera service module. The
 * static flag is read from outside the class.
 */
package base.kit.app.ui.connect;

import android.app.Activity;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.base.util.NamedTask;

/**
 * Keeps a camera connected for the screen it was made for.
 */
public class DeviceConnector {
    /**
     * Set while the user is sent to join a camera's Wi-Fi for a firmware update: the camera tab
     * then leaves the next connect to that flow.
     */
    public static boolean isForUpdateConnectDevWifi = false;

    /**
     * The activity is only stored here; connect does not use it.
     */
    public final Activity activity;

    public DeviceConnector(Activity activity) {
        this.activity = activity;
    }

    /** Connects the camera (off the UI thread) unless it is connected. */
    public void connect(final Device device) {
        // A null device, or one already connected, starts no task.
        if (device == null || device.isConnected()) {
            return;
        }
        // deviceConnect runs on a NamedTask thread named "device_connector", so the caller, often
        // the UI thread, does not block. This method returns before the connection is made.
        new NamedTask("device_connector") {
            @Override
            public void vrun() {
                DalterexSDK.getModule(CameraService.class).deviceConnect(device);
            }
        }.start();
    }
}
