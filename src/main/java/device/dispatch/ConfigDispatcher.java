/*
 * Builds configuration-setting URLs from values already stored in the Device's DeviceParamInfo and
 * feeds configuration replies back into it. Each setter appends one current param value to the API
 * name, so callers change device.params before sending the request. Language is the exception: its
 * index comes from the app's current locale instead of the stored value. Capability and item-value
 * replies go to ConfigParser, which fills option lists and current values, while the microphone
 * query reply is stored directly.
 */
package device.dispatch;

import app.kit.base.net.message.ApiEvent;
import app.sdk.common.net.event.ApiReply;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import device.parse.ConfigParser;

import java.util.Locale;

import org.json.JSONObject;

public class ConfigDispatcher extends ApiDispatcher {
    public ConfigParser configParser = new ConfigParser();
    @Override
    public String buildRequest(AbsApi api, ApiRequest apiRequest) {
        Device device = (Device) apiRequest.device;
        // device and its params must be non-null for every API here, including those that append
        // nothing.
        DeviceParamInfo params = device.params;
        String url = getApiPath(api, device);
        switch (api){
            case Config_Voice_Microphone:{
                // Values are appended as decimal text; for example, voiceMicrophone 1 makes the
                // URL end in 1.
                url += params.voiceMicrophone;
                break;
            }
            case Config_Voice_SpeakerLevel:{
                url += params.voiceSpeaker;
                break;
            }
            case Config_Video_Watermark:{
                url += params.videoOsd;
                break;
            }
            case Config_Video_RecordResolution:{
                // Sends the resolution's index, not its label; parseParamValues replaces
                // videoGraphicQC with an object that has only the index set.
                url += params.videoGraphicQC.index;
                break;
            }
            case Config_Video_FileDuration:{
                url += params.recordFileDuration;
                break;
            }
            case Config_Video_ENC:{
                url += params.videoEncode;
                break;
            }
            case Config_Snapshot_SensorLevel:{
                url += params.gSensor;
                break;
            }
            case Config_Parking_RecFrame:{
                url += params.timelapseRecFrameRate;
                break;
            }
            case Config_Parking_DurationLimit:{
                url += params.timelapseRecDuration;
                break;
            }
            case Config_Parking_Sensor:{
                url += params.parkingSensor;
                break;
            }
            case Config_ANTI_FLICKER:{
                url += params.antiFlicker;
                break;
            }
            case Config_Rear_Mirror:{
                url += params.rearMirror;
                break;
            }
            case Config_Video_WideDynamic:{
                url += params.wdrSwitch;
                break;
            }
            case Config_Parking_Mode:{
                url += params.parkMode;
                break;
            }
            case Config_Voice_Ctrl_Switch:{
                url += params.voiceCtrlSwitch;
                break;
            }
            case Config_Preview_Rear_first:{
                url += params.rearFirstPreviewSwitch;
                break;
            }
            case Config_Device_ScreenSaverDuration:{
                url += params.autoScreenSaverDuration;
                break;
            }
            case Config_PowerOff_Delay:{
                url += params.autoPowerOffDuration;
                break;
            }
            case Basic_Device_SetLanguage:{
                // the device expects the index of the app's language in this list, 0 if not found
                String[] lanArray = {"EN","FR","ES","PO","DE","IT","SC","TC","RU","JP"};
                // The default 0 selects the first entry, "EN", for any language not in the list.
                int languageIndex = 0;
                Locale locale = DalterexSDK.configMgr.appInfo.curLocale;
                // Upper-cased language code, so "fr" becomes "FR" and maps to index 1.
                String curLanguage = locale.getLanguage().toUpperCase();
                // Portuguese, Japanese and Chinese (simplified or traditional) go by the list's codes.
                if ("PT".equals(curLanguage)) {
                    curLanguage = "PO";
                } else if ("JA".equals(curLanguage)) {
                    curLanguage = "JP";
                } else if ("ZH".equals(curLanguage)) {
                    // Traditional characters are chosen by a Hant script or a TW or HK country, so
                    // zh_TW maps to "TC" at index 7, while zh_CN maps to "SC" at index 6.
                    curLanguage = "Hant".equals(locale.getScript()) || "TW".equals(locale.getCountry())
                            || "HK".equals(locale.getCountry()) ? "TC" : "SC";
                }
                for(int i=0; i< lanArray.length; i++){
                    // Uses contains rather than equals; the first list entry found inside the code
                    // wins.
                    if(curLanguage.contains(lanArray[i])){
                        languageIndex = i;
                        break;
                    }
                }
                // The index is appended, not the code, so "DE" sends 4.
                url += languageIndex;
                break;
            }
            default:break;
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
        if(replyData==null || replyData instanceof String){
            return;
        }
        Device device = (Device) result.device;


        switch (api){
            case Config_All_Capability: {
                // Both replies arrive as JSON arrays; parseParamOptions fills each setting's
                // option and label arrays, and parseParamValues fills its current value.
                configParser.parseParamOptions(device, replyData);
                break;
            }
            case Config_All_Items_Value: {
                configParser.parseParamValues(device, replyData);
                break;
            }
            case Config_QUERY_Voice_Microphone: {
                // -1 marks a reply whose "value" is missing or not numeric.
                device.params.voiceMicrophone = ((JSONObject) replyData).optInt("value", -1);
                break;
            }
        }


    }

}
