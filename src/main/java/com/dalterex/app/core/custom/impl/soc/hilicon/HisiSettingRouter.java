/*
 * Fills a device's setting choices and current values by scanning every AbsApi for query paths of
 * two shapes and running each match through CmdExecutor. typeOf extracts the setting name that a
 * query shares with its setter. That name links capability replies to setter apis, and value
 * replies to config keys. Loading values ends in one sendConfig call carrying every value found.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import android.content.Context;

import app.album.router.CommonSettingRouter;
import app.core.cmd.CmdExecutor;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.api.impl.cgi.command.sender.ConfigCmdSender;
import app.util.StringUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HiSilicon family's settings, by the queries of the AbsApi table: each setting's choices from
 * its capability query (get...paramcapability.cgi, the reply's "capability", comma-separated) and
 * its value from its value query (getcamparam.cgi / getcommparam.cgi, the reply's "value"), applied
 * as the reply of the setting's own set command is (ConfigCmdSender.sendConfig).
 */
public class HisiSettingRouter extends AbsDeviceSettingRouter {

    /**
     * Used only to apply the collected values in the same way as replies to set commands.
     */
    public final ConfigCmdSender configCmd = new ConfigCmdSender();

    public HisiSettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device device) {
        for (AbsApi api : AbsApi.values()) {
            // Only paths starting getcamparamcapability.cgi? or getcommparamcapability.cgi?
            // qualify, because matches needs the whole path to fit.
            if (api.cgiPath == null || !api.cgiPath.matches("get(cam|comm)paramcapability\\.cgi\\?.*")) {
                continue;
            }
            // Each capability query is sent even if another for the same type ran before. A failed
            // query is skipped without notice.
            ApiEvent reply = CmdExecutor.execute(device, api);
            AbsApi setter = ConfigCmdSender.setterOf(typeOf(api));
            String choices = reply.code == 0 ? ((MapCmdMessage) reply).values.get("capability") : null;
            // Options are stored only for types that have a setter and a non-empty capability
            // list; "a,b,c" becomes three options.
            if (setter != null && !StringUtils.isEmpty(choices)) {
                CommonSettingRouter.putOptions(device.params, setter, choices.split(","));
            }
        }
    }

    @Override
    public ApiEvent loadingSettingItems(Device device) {
        Map<String, String> config = new LinkedHashMap<>();
        for (AbsApi api : AbsApi.values()) {
            // Capability paths do not match here, because param must be followed directly by
            // .cgi?.
            if (api.cgiPath == null || !api.cgiPath.matches("get(cam|comm)param\\.cgi\\?.*")
                    || config.containsKey(typeOf(api))) {
                continue;
            }
            ApiEvent reply = CmdExecutor.execute(device, api);
            String value = reply.code == 0 ? ((MapCmdMessage) reply).values.get("value") : null;
            if (value != null) {
                config.put(typeOf(api), value);
            }
        }
        // Sent even when no value was read; the returned event does not reflect any failed query.
        configCmd.sendConfig(device, config);
        return new ApiEvent();
    }

    /** The setting type (-type=) the api's CGI names. */
    public static String typeOf(AbsApi api) {
        // "x.cgi?-type=abc&-n=1" gives "abc". A path with no -type= fails to match and comes back
        // whole.
        return api.cgiPath.replaceFirst(".*-type=([^&]*).*", "$1");
    }
}
