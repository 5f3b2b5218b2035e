/*
 * Adds nothing to WrappedDeviceProfile; the constructor just forwards the camera.
 */
package app.feature.model.wrapped;

import com.dalterex.app.core.modules.camera.model.Device;

public class WrappedDeviceProfileChild extends WrappedDeviceProfile {

    public WrappedDeviceProfileChild(Device camera) {
        super(camera);
    }
    
}
