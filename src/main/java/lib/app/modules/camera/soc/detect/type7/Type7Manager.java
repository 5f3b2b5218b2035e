/*
 * Holds one shared Device for later use: prepare only stores it in the public device field,
 * replacing any earlier one.
 */
package lib.app.modules.camera.soc.detect.type7;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The GeneralPlus camera (devApiType 7), made ready before it connects.
 */
public class Type7Manager {

    public static Type7Manager instance = new Type7Manager();

    public Device device;

    public static Type7Manager getInstance() {
        return instance;
    }

    public void prepare(Device device) {
        this.device = device;
    }
}
