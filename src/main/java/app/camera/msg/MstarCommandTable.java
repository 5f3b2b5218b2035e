/*
 * Builds the MStar camera's command table once, in onInit, as a sequence of put calls. Each entry,
 * stored under the api's name, holds up to three things: the reply property to read, the
 * Config.cgi action to send, and the camera's own values for the api. A null key or action means
 * the entry has none of its own. An empty option list is stored as null, so "no choices" is always
 * null.
 */
package app.camera.msg;

import app.album.router.command.CommandEntry;
import app.detect.DetectorRegistry;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * The command table of an MStar camera (Device.cmdMap): per api, the property its replies carry
 * (key), the Config.cgi action that replaces AbsApi.propertyQuery (value) and the values the
 * camera takes, in the app's order (options: an int sent for the api picks one of them).
 */
public class MstarCommandTable extends DetectorRegistry {

    /**
     * Entries are stored under api.name(), so each api gets one entry per call. The order of the
     * options passed is the order the app's int index follows.
     */
    @Override
    public void onInit() {
        // Base info has no single reply key: one get action asks for the SSID, UUID and firmware
        // version together.
        put(AbsApi.Basic_Device_GetBaseinfo, null,
                "get&property=Net.WIFI_AP.SSID&property=Camera.Menu.UUID&property=Camera.Menu.FWversion");
        put(AbsApi.DEV_GET_VERSION, null, "get&property=Camera.Menu.FWversion");
        put(AbsApi.DEV_GET_BATTERY_STATUS, "Camera.Battery.Level", null);
        // The SD status is read from Camera.Menu.SDInfo, but the action also fetches all CardInfo
        // and EmmcInfo properties in the same request.
        put(AbsApi.DEV_SDCARD_STATUS_QUERY, "Camera.Menu.SDInfo",
                "get&property=Camera.Menu.SDInfo&property=Camera.Menu.CardInfo.*&property=Camera.Menu.EmmcInfo.*");
        put(AbsApi.DEV_EMMC_STATUS_QUERY, "Camera.Menu.EmmcInfo.Status", null);
        put(AbsApi.Basic_Msg_MailBox_2, "Camera.Menu.CardInfo.CardStatus", "get&property=Camera.Menu.CardInfo.*");
        put(AbsApi.DEV_GET_REALTIME_GPS_POS, "Camera.Preview.GPS.Info", "get&property=Camera.Preview.GPS.Info");
        put(AbsApi.Media_Play_GetCameraNum, null, "get&property=Camera.Preview.*");
        // Options only name the camera values. Index 0 picks "front" and index 1 picks "rear", as
        // the words after "value=" in this action.
        put(AbsApi.Media_Play_SwitchCamera, null, "set&property=Camera.Preview.Source.1.Camid&value=",
                "front", "rear");
        // Neither a key nor an action: only the options are given, so index 0 maps to "stop" and 1
        // to "record".
        put(AbsApi.Media_Video_SetRecordStatus, null, null, "stop", "record");
        put(AbsApi.UI_Into_Setting, null, null, "exit", "enter");
        put(AbsApi.UI_Into_Playback, null, null, "exit", "enter");
        // work modes photo, movie, playback, setting: only playback is a mode of the camera's own
        put(AbsApi.Media_Work_SetWorkMode, null, "set&property=Playback&value=", "exit", "exit", "enter", "exit");
        // Each list action asks for 28 entries at a time. The action ends at "from=" with no value
        // written here.
        put(AbsApi.Album_Video_FileList, null, "dir&property=Normal&format=all&count=28&from=");
        put(AbsApi.Album_Video_Rear_FileList, null, "dir&property=Normal_R&format=all&count=28&from=");
        put(AbsApi.Album_Photo_FileList, null, "dir&property=Photo&format=all&count=28&from=");
        put(AbsApi.Album_Photo_Rear_FileList, null, "dir&property=Photo_R&format=all&count=28&from=");
        put(AbsApi.Album_Event_FileList, null, "dir&property=Event&format=all&count=28&from=");
        put(AbsApi.Album_Event_Rear_FileList, null, "dir&property=Event_R&format=all&count=28&from=");
        put(AbsApi.Album_Park_FileList, null, "dir&property=Parking&format=all&count=28&from=");
        put(AbsApi.Album_Park_Rear_FileList, null, "dir&property=Parking_R&format=all&count=28&from=");
        put(AbsApi.Album_Emmc_copyto_sdcard, null, "set&property=CopyToSD&value=");
        // A key without an action: the reply is read at Camera.Menu.VideoRes, and no Config.cgi
        // action replaces the query.
        put(AbsApi.Config_Video_RecordResolution, "Camera.Menu.VideoRes", null);
        put(AbsApi.Config_Video_RecordResolution_Capability, "Camera.Menu.VideoRes.Items", null);
        // Options run in the app's order. For example, an int 2 for this api picks "5MIN".
        put(AbsApi.Config_Video_FileDuration, "Camera.Menu.LoopingVideo", null, "1MIN", "3MIN", "5MIN");
        put(AbsApi.Config_Video_WideDynamic, "Camera.Menu.HDR", null, "OFF", "ON");
        put(AbsApi.Config_Voice_Microphone, "Camera.Menu.SoundRecord", null, "OFF", "ON");
        // Four levels, so valid indexes are 0 to 3. Index 1 picks "LOW".
        put(AbsApi.Config_Snapshot_SensorLevel, "Camera.Menu.GSensor", null, "OFF", "LOW", "MIDDLE", "HIGH");
        // This one entry has a key, an action and options together.
        put(AbsApi.Config_PHONE_SYNC_DATE, "Camera.Menu.SyncTime", "set&property=SyncTime&value=", "OFF", "ON");
    }

    /**
     * Builds one CommandEntry from the arguments and stores it in providers under the api's name.
     */
    public void put(AbsApi api, String key, String value, String... options) {
        CommandEntry entry = new CommandEntry();
        entry.key = key;
        entry.value = value;
        // A call with no options still gets a zero-length varargs array. It is turned into null so
        // readers test one case only.
        entry.options = options.length == 0 ? null : options;
        providers.put(api.name(), entry);
    }
}
