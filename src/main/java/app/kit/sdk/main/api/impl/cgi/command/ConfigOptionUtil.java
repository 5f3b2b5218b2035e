package app.kit.sdk.main.api.impl.cgi.command;

import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

/**
 * Setting values of a CGI camera, which are sent and answered as option strings.
 */
public class ConfigOptionUtil {

    /** The index of the option the camera answered (case ignored), -1 when none matches. */
    public static int findIndex(String[] options, String value) {
        return DeviceParamInfo.indexOf(options, value);
    }
}
