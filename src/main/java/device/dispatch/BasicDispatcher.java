/*
 * Builds URLs for basic device and Wi-Fi management calls and copies replies about model, base
 * info and recording state onto the Device. Each request appends one value to the API name: the
 * current time, an SSID or password taken from a JSON payload, or the stored language. Successful
 * JSON replies go to the shared DeviceStatusParser according to the API, and mail messages are
 * ignored.
 */
package device.dispatch;

import app.kit.base.net.message.ApiEvent;
import app.sdk.common.net.event.ApiReply;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import device.parse.DeviceStatusParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BasicDispatcher extends ApiDispatcher {
    public DeviceStatusParser statusParser = new DeviceStatusParser();
    @Override
    public String buildRequest(AbsApi api, ApiRequest apiRequest) {
        Device device = (Device) apiRequest.device;
        String url = getApiPath(api, device);
        switch (api){
            case Basic_Device_SetDate:{
                // The phone's local clock, formatted as 14 digits with no separators; a time of
                // 14:05:09 supplies the last six digits, 140509.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateStr = dateFormat.format(new Date());
                url += dateStr;
                break;
            }case Manage_Wifi_Name:{
                // The payload must be a JSONObject; a missing key leaves the URL as the bare API
                // name, because optString falls back to empty text.
                JSONObject jo = (JSONObject) apiRequest.data;
                String ssid= jo.optString("username");
                url += ssid;
                break;
            }case Manage_Wifi_Password:{
                JSONObject jo = (JSONObject) apiRequest.data;
                String pwd= jo.optString("password");
                url += pwd;
                break;
            }
            case Basic_Device_SetLanguage:{
                // Sends whatever language value is already stored in device.params, which
                // ConfigParser.parseParamValues fills from the device's reply.
                url += device.params.language;
                break;
            }
        }

        apiRequest.url = url;


        return "";
    }

    @Override
    public void onMailMsg(Device device, Object type, Object msgData) {

    }

    @Override
    public void handleResponse(AbsApi api, ApiEvent result) {
        if(result.code != 0) {
            return;
        }
        if(!(result instanceof ApiReply)) {
            return;
        }
        Object replyData = ((ApiReply)result).data;
        if(replyData==null || replyData instanceof String) {
            return;
        }
        // After the checks above, any non-string data is taken as a JSONObject; a
        // Basic_Msg_MailBox reply is read as a recording-state flag.
        JSONObject replyJo = (JSONObject) replyData;
        Device device = (Device) result.device;

        switch (api){
            case Basic_GetModel: {
                statusParser.parseModelInfo(device, replyJo);
                break;
            }
            case Basic_Device_GetBaseinfo: {
                statusParser.parseBaseInfo(device, replyJo);
                break;
            }
            case Basic_Msg_MailBox: {
                statusParser.parseRecordState(device, replyJo);

                break;
            }

        }


    }


}
