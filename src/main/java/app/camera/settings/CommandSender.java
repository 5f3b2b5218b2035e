/*
 * Maps iCatch apis onto calls of the SDK objects held by the CameraSettingsManager singleton. A
 * few apis have calls of their own in CALLS. Settings are resolved through the capability table
 * (settingId) and the option arrays of DeviceParamInfo (settingOptions). setSetting then turns an
 * option index into the camera value. Every result is 0 or -1, and nothing is sent without a
 * connected manager.
 */
package app.camera.settings;

import app.camera.settings.capability.DeviceCapability;
import app.camera.settings.capability.ParamLoader;
import app.camera.settings.operator.CameraParamSource;
import app.kit.base.net.message.ApiEvent;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The iCatch family's sender. The camera has no request format of its own: each api is a call on
 * the SDK session that CameraSettingsManager holds (state, control, properties by the ids of its
 * capability table). An api the camera has no call for, or any api without a session, gives -1.
 */
public class CommandSender extends AbsDevApiSender {

    /** The camera's date and time, a String "yyyyMMdd'T'HHmmss". */
    public static final int DATE_TIME_ID = 20497;
    /** The apis execute has a call of its own for (the settings go by the capability table). */
    public static final Set<AbsApi> CALLS = EnumSet.of(AbsApi.Basic_Msg_MailBox, AbsApi.Basic_Device_SetDate,
            AbsApi.DEV_SDCARD_STATUS_QUERY, AbsApi.Media_Video_GetRecordStatus,
            AbsApi.Media_Video_SetRecordStatus, AbsApi.Manage_Reset_Config);

    @Override
    public boolean hasRequest(Device dev, AbsApi api) {
        CameraSettingsManager mgr = CameraSettingsManager.getInstance();
        // && binds tighter than ||, so CALLS apis always count. Settings count only once the
        // capability table exists and gives an id.
        return CALLS.contains(api) || mgr.deviceInfo != null && settingId(mgr.deviceInfo, api) != -1;
    }

    @Override
    public ApiEvent execute(Device dev, AbsApi api, Object param) {
        CameraSettingsManager mgr = CameraSettingsManager.getInstance();
        // Without a connection every api, even a heartbeat, gives -1.
        if (!mgr.isConnected()) {
            return new ApiEvent(-1);
        }
        boolean ok;
        switch (api) {
            case Basic_Msg_MailBox: {
                // The heartbeat: the camera answers when its mode can be read.
                ok = mgr.stateOperator.getMode() != -1;
                if (ok) {
                    // The heartbeat also refreshes the record state, but only when the mode was
                    // read.
                    dev.recordInfo.isStarted = mgr.stateOperator.isRecording();
                }
                break;
            }
            case Basic_Device_SetDate: {
                // A non-Long param, such as null, sends the current time.
                long time = param instanceof Long ? (Long) param : System.currentTimeMillis();
                ok = mgr.propertyOperator.setStringValue(DATE_TIME_ID,
                        new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date(time)));
                break;
            }
            case DEV_SDCARD_STATUS_QUERY:
                // 0 the card works, 2 no card
                dev.status.sdcardState = mgr.cameraClient.hasSdCard() ? 0 : 2;
                ok = true;
                break;
            case Media_Video_GetRecordStatus:
                dev.recordInfo.isStarted = mgr.stateOperator.isRecording();
                ok = true;
                break;
            case Media_Video_SetRecordStatus: {
                // Only Integer 1 starts recording. 0, null or a Long 1 all stop it.
                boolean start = Integer.valueOf(1).equals(param);
                ok = mgr.cameraClient.setRecording(start);
                if (ok) {
                    // The record state follows only when the camera accepts.
                    dev.recordInfo.isStarted = start;
                }
                break;
            }
            case Manage_Reset_Config:
                // The factory reset is sent as the int 1 on its property id.
                ok = mgr.propertyOperator.setIntValue(ParamLoader.ICATCH_CMD_ID_RESET_FACTORY, 1);
                break;
            default: {
                int id = mgr.deviceInfo == null ? -1 : settingId(mgr.deviceInfo, api);
                // An unknown setting, or a param that is not an Integer, gives -1 without touching
                // the camera.
                if (id == -1 || !(param instanceof Integer)) {
                    return new ApiEvent(-1);
                }
                ok = setSetting(mgr.propertyOperator, id, settingOptions(dev.params, api), (Integer) param);
                break;
            }
        }
        // The SDK's boolean becomes code 0 or -1.
        return new ApiEvent(ok ? 0 : -1);
    }

    /**
     * A setting with choices gets the index of the picked choice: the camera is sent the option at
     * that index. An on/off setting (no options) is sent the value itself.
     */
    public static boolean setSetting(CameraParamSource source, int id, String[] options, int value) {
        // With options, value must be a valid index. For example, with {"1","3","5"}, value 2
        // sends 5, while value 3 or -1 returns false without sending.
        if (options != null) {
            if (value < 0 || value >= options.length) {
                return false;
            }
            try {
                // An option text that is not an integer fails the call instead of sending.
                value = Integer.parseInt(options[value].trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // With no options, the index itself is sent, for example 1 for on.
        return source.setIntValue(id, value);
    }

    /** The property id of a setting api in the capability table; -1 when the table has none. */
    public static int settingId(DeviceCapability cap, AbsApi api) {
        // Only the apis listed here are settings. Each returns the id its DeviceCapability holds.
        switch (api) {
            case Config_Video_FileDuration:
                return cap.recordFileDurationId;
            case Config_Video_WideDynamic:
                return cap.wdrSwitchId;
            case Config_Video_Exposure:
                return cap.movieExposureId;
            case Config_Video_AutoRecord:
                return cap.autoRecordId;
            case Config_Snapshot_SensorLevel:
                return cap.gSensorId;
            case Config_Parking_Guard:
                return cap.parkProtectId;
            case Config_Parking_RecFrame:
                return cap.timelapseRecFrameRateId;
            case Config_Parking_DurationLimit:
                return cap.timelapseRecDurationId;
            case Config_PowerOff_Delay:
                return cap.autoPowerOffDurationId;
            case Config_Device_ScreenSaverDuration:
                return cap.autoScreenSaverDurationId;
            case Config_Voice_StartUp:
                return cap.startupVoiceSwitchId;
            case Config_Voice_Microphone:
                return cap.voiceMicrophoneId;
            case Basic_Device_SetLanguage:
                return cap.languageId;
            case Config_UNIT_SPEED:
                return cap.speedUnitId;
            default:
                return -1;
        }
    }

    /** The camera values of a setting with choices (as buildSettingOptions filled them); null for on/off. */
    public static String[] settingOptions(DeviceParamInfo params, AbsApi api) {
        // Apis with an id but no case here, such as wide dynamic or the microphone, get null, so
        // their value is sent unchanged.
        switch (api) {
            case Config_Video_FileDuration:
                return params.recordFileDurationOptions;
            case Config_Video_Exposure:
                return params.movieExposureOptions;
            case Config_Snapshot_SensorLevel:
                return params.gSensorOptions;
            case Config_Parking_RecFrame:
                return params.timelapseRecFrameRateOptions;
            case Config_Parking_DurationLimit:
                return params.timelapseRecDurationOption;
            case Config_PowerOff_Delay:
                return params.autoPowerOffDurationOptions;
            case Config_Device_ScreenSaverDuration:
                return params.autoScreenSaverDurationOptions;
            case Basic_Device_SetLanguage:
                return params.languageOptions;
            default:
                return null;
        }
    }
}
