package app.detect.session;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The session of a Jieli camera (devApiType 4), opened before it connects.
 */
public class ConfigHolder {

    public static ConfigHolder instance = new ConfigHolder();

    public Session current;

    public static ConfigHolder getInstance() {
        return instance;
    }

    public void prepare(Device device) {
        current = new Session(device);
    }

    public static class Session {
        public final Device device;
        public int mode;
        public int status;

        public Session(Device device) {
            this.device = device;
        }

        public int getMode() {
            return mode;
        }
    }
}
