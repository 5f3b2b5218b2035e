/*
 * Stores the reported work mode and starts or stops the device's recording state from a parsed
 * work-state reply.
 */
package app.kit.sdk.main.api.impl.cgi.command.sender;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Applies the CGI camera's media replies to the device.
 */
public class MediaCmdSender {

    /**
     * The work state (getworkstate): the work mode (key workmode) and whether it records (key
     * state, "RECORDING" or another state).
     */
    public void queryWorkModeState(Device dev, Map<String, String> values) {
        // The mode is stored even when the key is missing, which leaves null and makes
        // ConfigOptionUtil.supportsWorkModeSwitch false.
        dev.status.workMode = values.get("workmode");
        if ("RECORDING".equals(values.get("state"))) {
            dev.recordInfo.started();
        } else {
            dev.recordInfo.stoped();
        }
    }
}
