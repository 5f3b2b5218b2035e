/*
 * Fills a device's parameter record with the choice lists of its settings, taken from the options
 * in the device's command table. loadingSettingCapability walks the table, maps each key to an
 * AbsApi constant and hands the options to putOptions. putOptions stores them in the
 * DeviceParamInfo field that belongs to that setting. The table must already be loaded on the
 * device, and nothing is sent to the camera here.
 */
package app.album.router;

import android.content.Context;

import app.album.router.command.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The setting router of the cameras whose settings are named by their model's command table
 * (Device.cmdMap): the MStar family. The values come with the camera's settings dump.
 */
public class CommonSettingRouter extends AbsDeviceSettingRouter {

    public CommonSettingRouter(Context context) {
        super(context);
    }

    /**
     * The choices of each setting are the options of its table entry, shown as the camera names
     * them.
     */
    @Override
    public void loadingSettingCapability(Device device) {
        DeviceParamInfo p = device.params;
        // Table keys are matched to AbsApi by their exact constant name, and the walk follows the
        // map's own order.
        for (Map.Entry<String, CommandEntry> e : device.cmdMap.getMap().entrySet()) {
            String[] o = e.getValue().options;
            AbsApi api;
            try {
                api = AbsApi.valueOf(e.getKey());
            } catch (IllegalArgumentException ex) {
                continue;
            }
            // Entries without options, such as plain commands, leave the parameter record
            // untouched.
            if (o == null) {
                continue;
            }
            putOptions(p, api, o);
        }
    }

    /**
     * The choices o of the setting that api sets, shown as the camera names them; a setting not
     * listed here keeps its choices.
     */
    public static void putOptions(DeviceParamInfo p, AbsApi api, String[] o) {
        switch (api) {
            case Config_Video_RecordResolution:
                // A new list replaces any earlier one, so a second load does not append
                // duplicates. Each choice keeps its table position as its index: options {"1080P",
                // "720P"} give (1080P, 0) and (720P, 1).
                p.videoGraphicQCOptions = new ArrayList<>();
                for (int i = 0; i < o.length; i++) {
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    info.name = o[i];
                    info.index = i;
                    p.videoGraphicQCOptions.add(info);
                }
                // Here and in the cases below, labels share one array with options, so an element
                // changed through one field shows in the other.
                p.videoGraphicQCLabels = o;
                break;
            // Only the options field is set for this setting; its labels stay as they were.
            case Config_Video_WideDynamic: p.wdrSwitchOptions = o; break;
            case Config_Video_ENC: p.videoEncodeOptions = p.videoEncodeLabels = o; break;
            case Config_Snapshot_ImageSize: p.captureResolutionOptions = p.captureResolutionLabels = o; break;
            case Config_Snapshot_SensorLevel: p.gSensorOptions = p.gSensorLabels = o; break;
            case Config_Parking_Sensor: p.parkingSensorOptions = p.parkingSensorLabels = o; break;
            case Config_ANTI_FLICKER: p.antiFlickerOptions = p.antiFlickerLabels = o; break;
            case Config_Video_Exposure: p.movieExposureOptions = p.movieExposureLabels = o; break;
            case Config_Video_FileDuration: p.recordFileDurationOptions = p.recordFileDurationLabels = o; break;
            case Config_Volgate_level_items: p.voltageOptions = p.voltageLabels = o; break;
            case Config_Video_DisplayMode: p.displayModeOptions = p.displayModeLabels = o; break;
            case Config_Device_ScreenLight: p.screenDormantOptions = p.screenDormantLabels = o; break;
            case Config_Voice_SpeakerLevel: p.voiceSpeakerOptions = p.voiceSpeakerLabels = o; break;
            case Config_Video_Watermark_Items: p.videoOsdItemOptions = p.videoOsdItemLabels = o; break;
            case Config_PowerOff_Delay: p.autoPowerOffDurationOptions = p.autoPowerOffDurationLabels = o; break;
            case Config_Parking_RecFrame: p.timelapseRecFrameRateOptions = p.timelapseRecFrameRateLabels = o; break;
            case Config_Motion_Detect: p.motionDetectOptions = p.motionDetectLabels = o; break;
            case Config_Parking_DurationLimit: p.timelapseRecDurationOption = p.timelapseRecDurationLabels = o; break;
            case Config_Parking_Mode: p.parkModeOptions = p.parkModeLabels = o; break;
            case Config_UNIT_SPEED: p.speedUnitOptions = p.speedUnitLabels = o; break;
            case Config_Driving_Fatigue: p.drivingFatigueDurationOptions = p.drivingFatigueDurationLabels = o; break;
            case Config_Microphone_Record_Sentivity: p.micSensitivityOptions = p.micSensitivityLabels = o; break;
            case Config_Time_Zone: p.timeZoneOptions = p.timeZoneLabels = o; break;
            case Basic_Device_SetTimeFormat: p.timeFormatOptions = p.timeFormatLabels = o; break;
            // AbsApi values without a matching parameter field are ignored.
            default: break;
        }
    }
}
