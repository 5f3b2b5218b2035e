/*
 * Ties a profile to one Device for its whole life; the final field cannot be reassigned after
 * construction.
 */
package app.detect.device;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The profile of one camera model: what the app allows for the device it is made for.
 */
public class BaseDeviceProfile {

    public final Device device;

    public BaseDeviceProfile(Device device) {
        this.device = device;
    }
}
