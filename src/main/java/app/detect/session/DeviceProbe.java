package app.detect.session;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Checks a camera against the session that was opened for it.
 */
public class DeviceProbe {

    /**
     * The session when it belongs to the device (status 0), else a session with status -1.
     */
    public static ConfigHolder.Session probe(Device device, ConfigHolder.Session session) {
        if (session.device == device) {
            return session;
        }
        ConfigHolder.Session other = new ConfigHolder.Session(device);
        other.status = -1;
        return other;
    }
}
