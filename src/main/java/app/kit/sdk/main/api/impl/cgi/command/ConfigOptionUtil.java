/*
 * Static helpers the CGI command code uses for settings: an option lookup, and a test of whether
 * the device's last reported work mode is known, which MediaCmdSender.queryWorkModeState stores.
 */
package app.kit.sdk.main.api.impl.cgi.command;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.util.StringUtils;

/**
 * Setting values of a CGI camera, which are sent and answered as option strings.
 */
public class ConfigOptionUtil {

    /** The index of the option the camera answered (case ignored), -1 when none matches. */
    public static int findIndex(String[] options, String value) {
        return DeviceParamInfo.indexOf(options, value);
    }

    /**
     * A camera that reports its work mode (the CGI camera's PHOTO / NORM_REC in status.workMode)
     * takes photos in photo mode and records in movie mode, so the preview switches it first.
     */
    public static boolean supportsWorkModeSwitch(Device device) {
        // A missing or empty work mode, including the null a work-state reply without the key
        // leaves, gives false.
        return !StringUtils.isEmpty(device.status.workMode);
    }
}
