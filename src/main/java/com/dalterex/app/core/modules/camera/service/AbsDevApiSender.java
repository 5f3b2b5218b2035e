/*
 * Base of the per-family senders: subclasses supply execute and hasRequest, and every named call
 * here funnels into execute with a fixed AbsApi and a value. Setting calls go through sendSetting,
 * which writes the new value into dev.params first, sends it, and writes the old value back when
 * the reply code is not 0, so params follow what the camera accepted. Calls for settings with no
 * request, and unknown row ids, return an ApiEvent with code -1 without sending and without
 * touching params. httpGet is a static helper for HTTP requests, bounded by the two timeouts.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.kit.base.net.message.ApiEvent;

/**
 * The command sender of one camera family: execute builds a request from an AbsApi in the family's
 * own form, sends it and hands the reply to the family's handler. The named calls below are the
 * requests the app makes, the same for every family.
 */
public abstract class AbsDevApiSender {

    /**
     * Milliseconds passed to setConnectTimeout and setReadTimeout in httpGet; a camera that does
     * not answer within them makes httpGet return null.
     */
    public static final int CONNECT_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 5000;

    /**
     * Where sendSetting stores a setting's value (a field of device.params).
     */
    public interface ParamStore {
        /**
         * Each setting call passes a lambda that writes one field of dev.params; sendSetting calls
         * it at most twice, first with the new value and then with the old one.
         */
        void put(int value);
    }

    /**
     * Sends api with its value; the returned event has code 0 when the camera accepted it.
     */
    public abstract ApiEvent execute(Device dev, AbsApi api, Object param);

    /**
     * Whether the family has a request for api (execute sends nothing and gives -1 without one).
     */
    public abstract boolean hasRequest(Device dev, AbsApi api);

    /**
     * Shorthand for requests that carry no value: param is null.
     */
    public ApiEvent execute(Device dev, AbsApi api) {
        return execute(dev, api, null);
    }

    /**
     * Both auth calls send dev.appIp as the value.
     */
    public ApiEvent logon(Device dev) {
        return execute(dev, AbsApi.Basic_Auth_Logon, dev.appIp);
    }

    public ApiEvent logout(Device dev) {
        return execute(dev, AbsApi.Basic_Auth_Logout, dev.appIp);
    }

    /**
     * is12 is sent and stored as given. The old timeFormat is read when the arguments are
     * evaluated, which is before sendSetting stores the new value.
     */
    public ApiEvent setDevTimeFormat(Device dev, int is12) {
        return sendSetting(dev, AbsApi.Basic_Device_SetTimeFormat, dev.params.timeFormat, is12, v -> dev.params.timeFormat = v);
    }

    public ApiEvent setDeviceDatetime(Device dev) {
        // System.currentTimeMillis is read at call time, so the camera gets the phone's clock in
        // epoch ms, boxed to Long.
        return execute(dev, AbsApi.Basic_Device_SetDate, System.currentTimeMillis());
    }

    public ApiEvent setMediaRecordStatus(Device dev, boolean start) {
        // The boolean becomes 1 or 0 (a boxed Integer) before execute, the same mapping every
        // switch below uses.
        return execute(dev, AbsApi.Media_Video_SetRecordStatus, start ? 1 : 0);
    }

    public ApiEvent setMediaPreviewStatus(Device dev, boolean start) {
        // Sends 1 to start the live preview and 0 to stop it; no params field is touched.
        return execute(dev, AbsApi.Media_Start_Live, start ? 1 : 0);
    }

    public ApiEvent getMediaRecordStatus(Device dev) {
        // Queries send no value and change no field here; what the reply holds is up to the
        // family's handler.
        return execute(dev, AbsApi.Media_Video_GetRecordStatus);
    }

    public ApiEvent getMediaRecordDuration(Device dev) {
        return execute(dev, AbsApi.Media_Video_GetRecordDuration);
    }

    public ApiEvent sdcardPresentQuery(Device dev) {
        return execute(dev, AbsApi.DEV_SDCARD_STATUS_QUERY);
    }

    /**
     * index is sent as given, and params.sdcard is left unchanged even when the camera accepts it;
     * setSelectSdCard below behaves the same way.
     */
    public ApiEvent setDeviceSdcardFormat(Device dev, int index) {
        return execute(dev, AbsApi.Manage_Sdcard_Format, index);
    }

    public ApiEvent setSelectSdCard(Device dev, int index) {
        return execute(dev, AbsApi.Manage_Sdcard_Select, index);
    }

    /**
     * Reset, update and lock act on the camera itself and store nothing locally.
     */
    public ApiEvent setDeviceReset(Device dev) {
        return execute(dev, AbsApi.Manage_Reset_Config);
    }

    public ApiEvent sendUpateCmd(Device dev) {
        return execute(dev, AbsApi.DEV_SEND_UPDATE_CMD);
    }

    public ApiEvent setLockVideo(Device dev) {
        return execute(dev, AbsApi.Media_Video_Lock);
    }

    /**
     * Stores a setting's new value (through store) and sends it with api; a refused change puts
     * the old value back.
     */
    public ApiEvent sendSetting(Device dev, AbsApi api, int oldValue, int value, ParamStore store) {
        // The new value is written before sending, so it is already in params while execute runs;
        // only a non-zero code restores oldValue. For example, with wdrSwitch at 0, turning it on
        // sets the field to 1; a reply code of 0 keeps 1, while a reply of -1 puts 0 back.
        store.put(value);
        ApiEvent event = execute(dev, api, value);
        // Any non-zero code counts as refused, including the -1 a family gives when hasRequest is
        // false, so an unsupported setting leaves params as they were.
        if (event.code != 0) {
            store.put(oldValue);
        }
        return event;
    }

    public ApiEvent setVoiceMicrophone(Device dev, boolean on) {
        // Every boolean setter captures the current field as oldValue when its arguments are
        // evaluated, before sendSetting writes the new value.
        return sendSetting(dev, AbsApi.Config_Voice_Microphone, dev.params.voiceMicrophone, on ? 1 : 0,
                v -> dev.params.voiceMicrophone = v);
    }

    public ApiEvent setRearMirror(Device dev, boolean mirror) {
        return sendSetting(dev, AbsApi.Config_Video_ALL_MIRROR, dev.params.rearMirror, mirror ? 1 : 0,
                v -> dev.params.rearMirror = v);
    }

    public ApiEvent setVideoWideDynamic(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_WideDynamic, dev.params.wdrSwitch, on ? 1 : 0, v -> dev.params.wdrSwitch = v);
    }

    public ApiEvent setVideoMotionCheck(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_MotionCheck, dev.params.motionCheck, on ? 1 : 0, v -> dev.params.motionCheck = v);
    }

    public ApiEvent setVideoAutoRecord(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_AutoRecord, dev.params.autoRecord, on ? 1 : 0, v -> dev.params.autoRecord = v);
    }

    public ApiEvent setTimelapseRecMode(Device dev, boolean on) {
        // Sets only the on/off switch; the timelapse duration and frame rate are list settings
        // with their own calls below.
        return sendSetting(dev, AbsApi.Config_Parking_TimeLapseSwitch, dev.params.timelapseRecMode, on ? 1 : 0, v -> dev.params.timelapseRecMode = v);
    }

    public ApiEvent setVideoWatermark(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_Watermark, dev.params.videoOsd, on ? 1 : 0, v -> dev.params.videoOsd = v);
    }

    public ApiEvent setVideoHorMirror(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_Horizontal_MIRROR, dev.params.horizontalMirrorMode, on ? 1 : 0, v -> dev.params.horizontalMirrorMode = v);
    }

    public ApiEvent setVideoVerFlip(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_Vertical_FLIP, dev.params.verticalMirrorMode, on ? 1 : 0, v -> dev.params.verticalMirrorMode = v);
    }

    public ApiEvent setVideoAllMirror(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_ALL_MIRROR, dev.params.allMirrorMode, on ? 1 : 0, v -> dev.params.allMirrorMode = v);
    }

    public ApiEvent setVTone(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Voice_Tone, dev.params.toneSwitch, on ? 1 : 0, v -> dev.params.toneSwitch = v);
    }

    public ApiEvent setTiltSnapshoot(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Tilt_Snapshoot, dev.params.tiltSnapshootSwitch, on ? 1 : 0, v -> dev.params.tiltSnapshootSwitch = v);
    }

    public ApiEvent setPowerSave(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Power_save, dev.params.powerSaveSwitch, on ? 1 : 0, v -> dev.params.powerSaveSwitch = v);
    }

    public ApiEvent setRecOsdSpeed(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Video_OSD_Speed, dev.params.osdSpeed, on ? 1 : 0, v -> dev.params.osdSpeed = v);
    }

    public ApiEvent setParkProtect(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Parking_Guard, dev.params.parkProtect, on ? 1 : 0, v -> dev.params.parkProtect = v);
    }

    public ApiEvent setStartUpVoice(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Voice_StartUp, dev.params.startupVoiceSwitch, on ? 1 : 0, v -> dev.params.startupVoiceSwitch = v);
    }

    public ApiEvent setLDWS(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_ALARM_LDWS, dev.params.ldwsSwitch, on ? 1 : 0, v -> dev.params.ldwsSwitch = v);
    }

    public ApiEvent setFCWS(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_ALARM_FCWS, dev.params.fcwsSwitch, on ? 1 : 0, v -> dev.params.fcwsSwitch = v);
    }

    public ApiEvent setEmotionTip(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_VOICE_EMOTION_TIP, dev.params.emotionTip, on ? 1 : 0, v -> dev.params.emotionTip = v);
    }

    public ApiEvent setVoiceSpeakerSwitch(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Voice_Speaker_Switch, dev.params.voiceSpeakerSwitch, on ? 1 : 0, v -> dev.params.voiceSpeakerSwitch = v);
    }

    public ApiEvent setVoiceCtrlSwitch(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Voice_Ctrl_Switch, dev.params.voiceCtrlSwitch, on ? 1 : 0, v -> dev.params.voiceCtrlSwitch = v);
    }

    public ApiEvent setAdas(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_ALARM_ADAS, dev.params.adasSwitch, on ? 1 : 0, v -> dev.params.adasSwitch = v);
    }

    public ApiEvent setHeadLightAlert(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_HeadLight_Alert, dev.params.headLightAlert, on ? 1 : 0, v -> dev.params.headLightAlert = v);
    }

    public ApiEvent setFormattingAlert(Device dev, boolean on) {
        return sendSetting(dev, AbsApi.Config_Format_Alert, dev.params.formatAlert, on ? 1 : 0, v -> dev.params.formatAlert = v);
    }

    /**
     * A switch no request of AbsApi names (anti-protect, power-off voice, e-dog voice, snapshot with
     * video): refused with -1 and nothing stored.
     */
    public ApiEvent setAntiProtect(Device dev, boolean on) {
        // Returns without calling execute, so a caller that treats code != 0 as a refusal sees
        // this exactly like a camera refusal.
        return new ApiEvent(-1);
    }

    public ApiEvent setPowerOffVoice(Device dev, boolean on) {
        return new ApiEvent(-1);
    }

    public ApiEvent setEDogVoice(Device dev, boolean on) {
        return new ApiEvent(-1);
    }

    public ApiEvent setSnapshotAssociateVideo(Device dev, boolean on) {
        return new ApiEvent(-1);
    }

    /**
     * The switches the settings screen sends by its row id (voice prompts, sync, DMS, rear first,
     * external storage); a row without a request is refused with -1.
     */
    public ApiEvent setNormalSwitchAction(int id, Device dev, boolean on) {
        // p is read once, so every case stores into the same params object that was current when
        // the call began.
        DeviceParamInfo p = dev.params;
        int value = on ? 1 : 0;
        switch (id) {
            // Row ids are the settings screen's own numbers; each case pairs one request with the
            // one field it stores to.
            case 23:
                return sendSetting(dev, AbsApi.Config_VOICE_GPS, p.gpsReadyVoiceSwitch, value, v -> p.gpsReadyVoiceSwitch = v);
            case 27:
                return sendSetting(dev, AbsApi.Config_VOICE_GESTURE_SNAPSHOT, p.snapshotVoiceGestureSwitch, value, v -> p.snapshotVoiceGestureSwitch = v);
            case 28:
                return sendSetting(dev, AbsApi.Config_VOICE_GSENSOR_SNAPSHOT, p.snapshotVoiceGsensorSwitch, value, v -> p.snapshotVoiceGsensorSwitch = v);
            case 29:
                return sendSetting(dev, AbsApi.Config_VOICE_PHONE_SNAPSHOT, p.snapshotVoicePhoneSwitch, value, v -> p.snapshotVoicePhoneSwitch = v);
            case 30:
                return sendSetting(dev, AbsApi.Config_VOICE_MONITOR, p.snapshotVoiceMonitorSwitch, value, v -> p.snapshotVoiceMonitorSwitch = v);
            case 36:
                return sendSetting(dev, AbsApi.Config_GPS_SYNC_TIME, p.gpsSyncTime, value, v -> p.gpsSyncTime = v);
            case 37:
                return sendSetting(dev, AbsApi.Config_ALARM_DMS, p.dmsSwitch, value, v -> p.dmsSwitch = v);
            case 43:
                return sendSetting(dev, AbsApi.Config_PHONE_SYNC_DATE, p.phoneSyncDateSwitch, value, v -> p.phoneSyncDateSwitch = v);
            case 45:
                return sendSetting(dev, AbsApi.Config_Preview_Rear_first, p.rearFirstPreviewSwitch, value, v -> p.rearFirstPreviewSwitch = v);
            case 46:
                return sendSetting(dev, AbsApi.Config_Enable_external_storage, p.externalRecSwitch, value, v -> p.externalRecSwitch = v);
            // A row added to the screen needs a case here, or it always gets -1 without being
            // sent.
            default:
                return new ApiEvent(-1);
        }
    }

    /**
     * The list settings: index is the position of the picked option in the setting's labels.
     */
    public ApiEvent setVideoEncode(Device dev, int index) {
        // index is sent and stored as it is, with no lookup in the setting's option array; for
        // example, picking the third label stores and sends 2.
        return sendSetting(dev, AbsApi.Config_Video_ENC, dev.params.videoEncode, index, v -> dev.params.videoEncode = v);
    }

    public ApiEvent setSnapshotSensor(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Snapshot_SensorLevel, dev.params.gSensor, index, v -> dev.params.gSensor = v);
    }

    public ApiEvent setParkingSensorLevel(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Parking_Sensor, dev.params.parkingSensor, index, v -> dev.params.parkingSensor = v);
    }

    public ApiEvent setVideoRecordFileDuration(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Video_FileDuration, dev.params.recordFileDuration, index, v -> dev.params.recordFileDuration = v);
    }

    public ApiEvent setTimelapseRecDuration(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Parking_DurationLimit, dev.params.timelapseRecDuration, index, v -> dev.params.timelapseRecDuration = v);
    }

    public ApiEvent setAntiFlicker(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_ANTI_FLICKER, dev.params.antiFlicker, index, v -> dev.params.antiFlicker = v);
    }

    public ApiEvent setVoiceSpeakerLevel(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Voice_SpeakerLevel, dev.params.voiceSpeaker, index, v -> dev.params.voiceSpeaker = v);
    }

    public ApiEvent setMovieExposure(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Video_Exposure, dev.params.movieExposure, index, v -> dev.params.movieExposure = v);
    }

    public ApiEvent setTimelapseRecFrameRate(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Parking_RecFrame, dev.params.timelapseRecFrameRate, index, v -> dev.params.timelapseRecFrameRate = v);
    }

    public ApiEvent setFormatType(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_format_type, dev.params.formateType, index, v -> dev.params.formateType = v);
    }

    public ApiEvent setDevWorkMode(Device dev, int index) {
        // Stores into devWorkMode, which DeviceParamInfo compares with CAR_WORK_MODE (0) and
        // MOTO_WORK_MODE (1).
        return sendSetting(dev, AbsApi.Config_Dev_WorkMode, dev.params.devWorkMode, index, v -> dev.params.devWorkMode = v);
    }

    public ApiEvent setMicRecordSentivity(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Microphone_Record_Sentivity, dev.params.micSensitivity, index, v -> dev.params.micSensitivity = v);
    }

    public ApiEvent setScreenLight(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Device_ScreenLight, dev.params.screenDormant, index, v -> dev.params.screenDormant = v);
    }

    public ApiEvent setIntoScreenSaverDuration(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Device_ScreenSaverDuration, dev.params.autoScreenSaverDuration, index, v -> dev.params.autoScreenSaverDuration = v);
    }

    public ApiEvent setAutoPowerOffDuration(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_PowerOff_Delay, dev.params.autoPowerOffDuration, index, v -> dev.params.autoPowerOffDuration = v);
    }

    public ApiEvent setTvMode(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Video_DisplayMode, dev.params.displayMode, index, v -> dev.params.displayMode = v);
    }

    public ApiEvent setSnapshotImageRes(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Snapshot_ImageSize, dev.params.captureResolution, index, v -> dev.params.captureResolution = v);
    }

    public ApiEvent setParkingModel(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Parking_Mode, dev.params.parkMode, index, v -> dev.params.parkMode = v);
    }

    public ApiEvent setVideoWaterOsdItem(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Video_Watermark_Items, dev.params.videoOsdItem, index, v -> dev.params.videoOsdItem = v);
    }

    public ApiEvent setSnapshotGesture(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Snapshot_Gesture_level, dev.params.gestureSensor, index, v -> dev.params.gestureSensor = v);
    }

    public ApiEvent setUnitSpeed(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_UNIT_SPEED, dev.params.speedUnit, index, v -> dev.params.speedUnit = v);
    }

    public ApiEvent setFormatTimeDuration(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_format_time_duration, dev.params.formateTimeDuration, index, v -> dev.params.formateTimeDuration = v);
    }

    public ApiEvent setDevTheme(Device dev, int index) {
        return sendSetting(dev, AbsApi.Basic_Device_SetTheme, dev.params.theme, index, v -> dev.params.theme = v);
    }

    public ApiEvent setAdasItem(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_ALARM_ADAS_ITEMS, dev.params.adasItem, index, v -> dev.params.adasItem = v);
    }

    public ApiEvent setParkingVoltageLevelSaving(Device dev, int index) {
        // Stores into voltageIndex, the list position, not the voltage field.
        return sendSetting(dev, AbsApi.Config_Volgate_level, dev.params.voltageIndex, index, v -> dev.params.voltageIndex = v);
    }

    public ApiEvent setDevLanguage(Device dev, int index) {
        return sendSetting(dev, AbsApi.Basic_Device_SetLanguage, dev.params.language, index, v -> dev.params.language = v);
    }

    public ApiEvent setDrivingFatigueDuration(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Driving_Fatigue, dev.params.drivingFatigueDuration, index, v -> dev.params.drivingFatigueDuration = v);
    }

    public ApiEvent setDevTimeZone(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Time_Zone, dev.params.timeZone, index, v -> dev.params.timeZone = v);
    }

    public ApiEvent setVideoFileFormat(Device dev, int index) {
        return sendSetting(dev, AbsApi.Config_Video_FILE_FORMAT, dev.params.videoFileFormat, index, v -> dev.params.videoFileFormat = v);
    }

    /**
     * The record resolution at position index of videoGraphicQCOptions, sent as the camera's own
     * index of it.
     */
    public ApiEvent setVideoQuality(Device dev, int index) {
        // The previous entry is kept so a refusal can restore it; it may be null when no
        // resolution was ever read.
        DeviceParamInfo.RecordResolutionInfo old = dev.params.videoGraphicQC;
        // index must be a position in videoGraphicQCOptions, or get throws
        // IndexOutOfBoundsException; the list starts empty, so the options must have been read
        // first.
        dev.params.videoGraphicQC = dev.params.videoGraphicQCOptions.get(index);
        // Sends the entry's own index, not its position: for example, position 0 holding an entry
        // with index 3 sends 3, and an entry whose index was never set sends -1.
        ApiEvent event = execute(dev, AbsApi.Config_Video_RecordResolution, dev.params.videoGraphicQC.index);
        // Same restore rule as sendSetting, written out by hand because the stored value is an
        // object, not an int.
        if (event.code != 0) {
            dev.params.videoGraphicQC = old;
        }
        return event;
    }

    /**
     * Photo quality has no request in AbsApi: refused with -1.
     */
    public ApiEvent setSnapshotImageQuality(Device dev, int index) {
        return new ApiEvent(-1);
    }

    /**
     * The list settings the settings screen sends by its row id (motion detect, slow-motion play);
     * a row without a request (the photo exposure, sharpness, ISO, OSD and white balance) is
     * refused with -1.
     */
    public ApiEvent setNormalItemAction(int id, Device dev, int index) {
        // As in setNormalSwitchAction, p is captured once for the lambdas.
        DeviceParamInfo p = dev.params;
        switch (id) {
            case 237:
                // index is the picked position and is stored as-is, like the other list setters.
                return sendSetting(dev, AbsApi.Config_Motion_Detect, p.motionDetect, index, v -> p.motionDetect = v);
            case 241:
                return sendSetting(dev, AbsApi.Config_Video_Play_SlowMotion, p.slowMotionPlay, index, v -> p.slowMotionPlay = v);
            default:
                return new ApiEvent(-1);
        }
    }

    /**
     * The body of an HTTP GET, or null when the camera does not answer or answers with an error.
     */
    public static String httpGet(String url) {
        // Declared outside the try so finally can disconnect whatever was opened, even after an
        // error.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Without these timeouts the default of 0 (no limit) applies, and a silent camera
            // would block this thread. A timeout throws an IOException, which makes the method
            // return null.
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Any status outside 200–299 gives null (for example, 404 / 100 is 4), and the body of
            // an error reply is not read.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // try-with-resources closes the stream even when reading fails.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream; the buffer is never empty, so a return
                // of 0 never ends the loop early.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // The bytes are decoded as UTF-8 whatever charset the reply declares.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            // Connect failures, timeouts and read errors all end here, so callers see only null
            // for any of them.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return for a bad status, so the
                // connection is always released.
                conn.disconnect();
            }
        }
    }
}
