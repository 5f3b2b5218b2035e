/*
 * Applies a full configuration dump key by key. For each key it finds the api whose set command
 * carries that type, then hands ConfigCmdHandler a one-value message, as if that setting alone had
 * been answered.
 */
package app.kit.sdk.main.api.impl.cgi.command.sender;

import app.camera.command.handler.ConfigCmdHandler;
import app.kit.base.net.message.MapCmdMessage;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Collections;
import java.util.Map;

/**
 * Applies the CGI camera's setting replies to the device.
 */
public class ConfigCmdSender {

    /**
     * The camera's whole configuration: each key is a setting's type (the -type of its set
     * command, such as Rec_Split_Time or WDR) and is applied to device.params as that setting's
     * own reply would be. Keys of no known setting are skipped.
     */
    public void sendConfig(Device dev, Map<String, String> values) {
        // One handler serves every entry, while each entry gets its own message carrying only
        // "value"; entries are applied in the map's own iteration order.
        ConfigCmdHandler handler = new ConfigCmdHandler();
        for (Map.Entry<String, String> e : values.entrySet()) {
            AbsApi api = setterOf(e.getKey());
            if (api == null) {
                continue;
            }
            MapCmdMessage msg = new MapCmdMessage();
            msg.device = dev;
            msg.values = Collections.singletonMap("value", e.getValue());
            handler.applySetting(api, msg);
        }
    }

    /** The first api whose set command has this type, or null. */
    public static AbsApi setterOf(String type) {
        for (AbsApi api : AbsApi.values()) {
            // The type must sit between "-type=" and "&", so "WDR" matches "...-type=WDR&..." but
            // not "-type=WDR_MODE&". A type at the very end of a path, with no "&" after it, never
            // matches.
            if (api.cgiPath != null && api.cgiPath.startsWith("set")
                    && api.cgiPath.contains("-type=" + type + "&")) {
                return api;
            }
        }
        return null;
    }
}
