/*
 * Adds nothing to BaseDeviceProfile; it only passes the camera to the superclass constructor.
 */
package app.feature.model.wrapped;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.device.BaseDeviceProfile;

public class WrappedDeviceProfile extends BaseDeviceProfile {

    public WrappedDeviceProfile(Device camera) {
        super(camera);
    }

}
