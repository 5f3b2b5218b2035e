/*
 * Copies the model and the software and hardware versions from a parsed device-attribute reply
 * onto the Device, one field at a time.
 */
package app.kit.sdk.main.api.impl.cgi.command.sender;

import app.util.StringUtils;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Applies the CGI camera's basic replies to the device.
 */
public class BasicCmdSender {

    /**
     * The device attributes (getdeviceattr): model, softversion and hardversion; a key the camera
     * leaves out keeps what the device had.
     */
    public void queryBaseInfo(Device dev, Map<String, String> values) {
        String model = values.get("model");
        // An empty or missing value is skipped, so a reply holding only a model changes the model
        // and keeps both versions.
        if (StringUtils.isNotEmpty(model)) {
            dev.model = model;
        }
        String version = values.get("softversion");
        if (StringUtils.isNotEmpty(version)) {
            dev.version = version;
        }
        String hardversion = values.get("hardversion");
        if (StringUtils.isNotEmpty(hardversion)) {
            dev.hardversion = hardversion;
        }
    }
}
