/*
 * Builds Wi-Fi name and password parameters from a JSON request param; replies are not applied.
 */
package app.camera.command.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class WifiCmdHandler extends BaseCmdHandler {
    @Override
    public String getParamValue(AbsApi api, ApiRequest req) {
        String value = "";
        Device dev = (Device) req.device;
        switch (api){
            case Manage_Wifi_Name:{
                JSONObject data = (JSONObject) req.param;
                // optString returns an empty string when the key is absent.
                value = data.optString("username");
            }
            break;

            case Manage_Wifi_Password:{
                JSONObject data = (JSONObject) req.param;
                value = data.optString("password");
            }
            break;
            case Manage_Wifi_Name_And_Password:
                JSONObject data = (JSONObject) req.param;
                String username = data.optString("username");
                String pwd = data.optString("password");
                // Here the full command is written into req.cmd instead of the return value: the
                // command template from lookupValue receives username then password as format
                // arguments, and the method still returns the empty string.
                req.cmd = String.format(lookupValue(api,dev), username, pwd);
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public void applySetting(AbsApi api, ApiEvent msg) {

    }
}
