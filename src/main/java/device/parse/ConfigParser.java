/*
 * Reads the device's configuration replies into DeviceParamInfo. parseParamOptions takes the
 * capability list, where each entry names a setting with parallel "index" and "items" arrays, and
 * stores them as that setting's option values and labels. parseParamValues takes the
 * current-values list and stores each named setting's "value" as an int. Both choose the target
 * field by the entry's name, so unknown names are ignored and a later entry with the same name
 * overwrites an earlier one.
 */
package device.parse;

import app.sdk.core.main.api.impl.protocol.device.JsonArrayUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {
    public void parseParamOptions(Device device, Object curData){
        // deviceParams is read before the null check, so device must be non-null even when there
        // is no data.
        DeviceParamInfo deviceParams = device.params;
        if(curData == null){
            return;
        }
        // The reply must be a JSONArray; entries that are not objects are skipped.
        JSONArray replyArray = (JSONArray) curData;
        for(int i=0; i<replyArray.length(); i++){
            JSONObject ejo = replyArray.optJSONObject(i);
            if(ejo == null){
                continue;
            }
            String name = ejo.optString("name");
            // Options are the "index" values and labels are the "items" texts. The rec_resolution
            // branch reads a label for every option, so labels must be at least as long as options
            // and in the same order.
            String[] keyOptions = JsonArrayUtils.toIndexArray(ejo.optJSONArray("index"));
            String[] keyLabels = JsonArrayUtils.toItemArray(ejo.optJSONArray("items"));

            // A setting without option values is skipped entirely, labels included.
            if(keyOptions == null || keyOptions.length<=0){
                continue;
            }
            // mic and osd get no option lists here; their values are still read by
            // parseParamValues.
            if(name.equals("mic") || name.equals("osd") || name.equals("osd")){
                continue;
            }else if(name.equals("speaker")) {
                deviceParams.voiceSpeakerOptions = keyOptions;
                deviceParams.voiceSpeakerLabels = keyLabels;
            }else if(name.equals("rec_resolution")){

                // Each option is paired with its label and parsed as an int, so index ["0","1"]
                // with items ["A","B"] gives (A,0) and (B,1); a non-numeric option throws
                // NumberFormatException out of the method.
                List<DeviceParamInfo.RecordResolutionInfo> optionList = new ArrayList<>();
                for(int x=0; x<keyOptions.length; x++){
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    info.name = keyLabels[x];
                    info.index = Integer.valueOf(keyOptions[x]);
                    optionList.add(info);
                }
                deviceParams.videoGraphicQCOptions = optionList;
                deviceParams.videoGraphicQCLabels = keyLabels;

            }else if(name.equals("rec_split_duration")){

                // The remaining settings store their options and labels unchanged under the
                // matching DeviceParamInfo fields.
                deviceParams.recordFileDurationOptions = keyOptions;
                deviceParams.recordFileDurationLabels = keyLabels;
            }else if(name.equals("encodec")) {
                deviceParams.videoEncodeOptions = keyOptions;
                deviceParams.videoEncodeLabels = keyLabels;
            }else if(name.equals("speaker")) {
                deviceParams.voiceSpeakerOptions = keyOptions;
                deviceParams.voiceSpeakerLabels = keyLabels;
            }else if(name.equals("gsr_sensitivity")) {
                deviceParams.gSensorOptions = keyOptions;
                deviceParams.gSensorLabels = keyLabels;
            }else if(name.equals("language")) {
                deviceParams.languageOptions = keyOptions;
                deviceParams.languageLabels = keyLabels;
            }else if(name.equals("timelapse_rate")) {
                deviceParams.timelapseRecFrameRateOptions = keyOptions;
                deviceParams.timelapseRecFrameRateLabels = keyLabels;
            }else if(name.equals("park_record_time")) {
                deviceParams.timelapseRecDurationOption = keyOptions;
                deviceParams.timelapseRecDurationLabels = keyLabels;
            }else if(name.equals("park_gsr_sensitivity")) {
                deviceParams.parkingSensorOptions = keyOptions;
                deviceParams.parkingSensorLabels = keyLabels;
            }else if(name.equals("light_fre")) {
                deviceParams.antiFlickerOptions = keyOptions;
                deviceParams.antiFlickerLabels = keyLabels;
            }else if(name.equals("parking_mode")) {
                deviceParams.parkModeOptions = keyOptions;
                deviceParams.parkModeLabels = keyLabels;
            }else if(name.equals("screen_standby")) {
                deviceParams.autoScreenSaverDurationOptions = keyOptions;
                deviceParams.autoScreenSaverDurationLabels = keyLabels;
            }else if(name.equals("auto_poweroff")) {
                deviceParams.autoPowerOffDurationOptions = keyOptions;
                deviceParams.autoPowerOffDurationLabels = keyLabels;
            }

        }

    }
    public void parseParamValues(Device device, Object curData){
        // As above, device must be non-null before data is checked.
        DeviceParamInfo deviceParams = device.params;
        if(curData == null){
            return;
        }

        JSONArray replyArray = (JSONArray) curData;
        for(int i=0; i<replyArray.length(); i++){
            JSONObject ejo = replyArray.optJSONObject(i);
            String name = ejo.optString("name");
            if(StringUtils.isEmpty(name)){
                continue;
            }
            if(name.equals("mic")){
                // Each value defaults to -1 when missing or not numeric; the matching
                // ConfigDispatcher setters append these ints to request URLs.
                deviceParams.voiceMicrophone =  ejo.optInt("value", -1);
            }else if(name.equals("osd")) {
                deviceParams.videoOsd =  ejo.optInt("value", -1);
            }else if(name.equals("rec_split_duration")) {
                deviceParams.recordFileDuration = ejo.optInt("value", -1);
            }else if(name.equals("speaker")){
                deviceParams.voiceSpeaker =  ejo.optInt("value", -1);
            }else if(name.equals("gsr_sensitivity")) {
                deviceParams.gSensor =  ejo.optInt("value", -1);
            }else if(name.equals("rec_resolution")) {
                // A new RecordResolutionInfo replaces the previous one and carries only the index;
                // its name is not filled here.
                DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                info.index = ejo.optInt("value", -1);
                deviceParams.videoGraphicQC = info;
            }else if(name.equals("encodec")) {
                deviceParams.videoEncode =  ejo.optInt("value", -1);
            }else if(name.equals("language")) {
                // This is the value BasicDispatcher appends for Basic_Device_SetLanguage;
                // ConfigDispatcher works out its own index from the locale instead.
                deviceParams.language =  ejo.optInt("value", -1);
            }else if(name.equals("timelapse_rate")) {
                deviceParams.timelapseRecFrameRate =  ejo.optInt("value", -1);
            }else if(name.equals("park_record_time")) {
                deviceParams.timelapseRecDuration =  ejo.optInt("value", -1);
            }else if(name.equals("park_gsr_sensitivity")) {
                deviceParams.parkingSensor =  ejo.optInt("value", -1);
            }else if(name.equals("light_fre")) {
                deviceParams.antiFlicker =  ejo.optInt("value", -1);
            }
            else if(name.equals("rear_mirror")) {
                // rear_mirror, wdr, voice_control and rear_first have values here but no option
                // lists in parseParamOptions.
                deviceParams.rearMirror =  ejo.optInt("value", -1);
            } else if(name.equals("wdr")) {
                deviceParams.wdrSwitch =  ejo.optInt("value", -1);
            }else if(name.equals("parking_mode")) {
                deviceParams.parkMode =  ejo.optInt("value", -1);
            }else if(name.equals("voice_control")) {
                deviceParams.voiceCtrlSwitch =  ejo.optInt("value", -1);
            } else if(name.equals("screen_standby")) {
                deviceParams.autoScreenSaverDuration =  ejo.optInt("value", -1);
            }else if(name.equals("auto_poweroff")) {
                deviceParams.autoPowerOffDuration =  ejo.optInt("value", -1);
            }else if(name.equals("rear_first")) {
                deviceParams.rearFirstPreviewSwitch =  ejo.optInt("value", -1);
            }
        }
    }
}
