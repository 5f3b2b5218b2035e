/*
 * Turns each supported AbsApi into one request and reply exchange over a single DeviceClient held
 * in static fields. execute sends logon to connect, logout to close and everything else through
 * buildCmd and then send. Replies and the topics the camera pushes both reach the one
 * ParamCmdHandler as CmdEvent objects tagged with their device. connect has to run first: with no
 * client, send reports code -1 for every request. sendCover works apart from the exchange, reading
 * the static device and the album lists and registering its thread and thumbnail reader in
 * ConfigHolder so it can be stopped.
 */
package app.sdk.core.modules.camera.device.jieli.cmd;

import app.camera.cmd.handler.ParamCmdHandler;
import app.detect.NetworkConstants;
import app.detect.session.ConfigHolder;
import app.detect.session.DeviceProbe;
import app.kit.base.net.message.ApiEvent;
import app.sdk.core.modules.camera.device.jieli.cmd.event.CmdEvent;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.VideoThumbnail;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Jieli family's sender (devApiType 4): a request is a topic of the camera's command protocol,
 * sent through the Jieli SDK's DeviceClient to the camera's command port (dev.mailSocketPort). The
 * camera answers with the same topic and its values, which ParamCmdHandler.dispatchCmd applies; the
 * topics it sends on its own (its state after APP_ACCESS, later changes) go to
 * ParamCmdHandler.applyParamsFromCmd.
 */
public class CmdSender extends AbsDevApiSender {

    /**
     * The method strings a CmdInfo carries: GET reads a topic's values, PUT sets them or starts an
     * action such as APP_ACCESS or opening the stream.
     */
    public static final String GET = "GET";
    public static final String PUT = "PUT";

    /** The api's topic and the name of its value; a query has no value name. */
    public static final Map<AbsApi, String[]> TOPICS = new EnumMap<AbsApi, String[]>(AbsApi.class);

    static {
        // An entry whose value name is null is a query and goes out as GET with no parameters.
        // VIDEO_CTRL serves both reading and setting the record status, told apart only by GET or
        // PUT. The two parking entries share the value name par but use different topics.
        TOPICS.put(AbsApi.Basic_Msg_MailBox, new String[]{"KEEP_ALIVE_INTERVAL", null});
        TOPICS.put(AbsApi.Basic_Device_GetBaseinfo, new String[]{"UUID", null});
        TOPICS.put(AbsApi.DEV_GET_BATTERY_STATUS, new String[]{"BAT_STATUS", null});
        TOPICS.put(AbsApi.DEV_SDCARD_STATUS_QUERY, new String[]{"SD_STATUS", null});
        TOPICS.put(AbsApi.DEV_GET_REALTIME_GPS_POS, new String[]{"VI_GPS_RTDATA", null});
        TOPICS.put(AbsApi.Media_Video_GetRecordStatus, new String[]{"VIDEO_CTRL", null});
        TOPICS.put(AbsApi.Media_Play_GetCameraNum, new String[]{"PULL_VIDEO_STATUS", null});
        TOPICS.put(AbsApi.Basic_Device_SetDate, new String[]{"DATE_TIME", "date"});
        TOPICS.put(AbsApi.Media_Video_SetRecordStatus, new String[]{"VIDEO_CTRL", "status"});
        TOPICS.put(AbsApi.Config_Voice_Microphone, new String[]{"VIDEO_MIC", "mic"});
        TOPICS.put(AbsApi.Config_Voice_Tone, new String[]{"KEY_VOICE", "kvo"});
        TOPICS.put(AbsApi.Config_Voice_StartUp, new String[]{"BOARD_VOICE", "bvo"});
        TOPICS.put(AbsApi.Config_Video_FileDuration, new String[]{"VIDEO_LOOP", "cyc"});
        TOPICS.put(AbsApi.Config_Video_WideDynamic, new String[]{"VIDEO_WDR", "wdr"});
        TOPICS.put(AbsApi.Config_Video_Exposure, new String[]{"VIDEO_EXP", "exp"});
        TOPICS.put(AbsApi.Config_Video_Watermark, new String[]{"VIDEO_DATE", "dat"});
        TOPICS.put(AbsApi.Config_ANTI_FLICKER, new String[]{"LIGHT_FRE", "fre"});
        TOPICS.put(AbsApi.Config_Motion_Detect, new String[]{"MOVE_CHECK", "mot"});
        TOPICS.put(AbsApi.Config_Snapshot_SensorLevel, new String[]{"GRA_SEN", "gra"});
        TOPICS.put(AbsApi.Config_Parking_Guard, new String[]{"VIDEO_PAR_CAR", "par"});
        TOPICS.put(AbsApi.Config_Parking_Sensor, new String[]{"VIDEO_PAR_VSIX", "par"});
        TOPICS.put(AbsApi.Config_PowerOff_Delay, new String[]{"AUTO_SHUTDOWN", "aff"});
        TOPICS.put(AbsApi.Config_Device_ScreenLight, new String[]{"SCREEN_PRO", "pro"});
        TOPICS.put(AbsApi.Config_Video_DisplayMode, new String[]{"TV_MODE", "tvm"});
    }

    /**
     * Each sender has its own handler, and both paths feed it: send hands it replies, and the
     * notify listener set up in connect hands it pushed topics.
     */
    public final ParamCmdHandler handler = new ParamCmdHandler();
    /** The connection to the camera: one for the app, so a new connect ends the one before. */
    public static DeviceClient client;
    /** The camera the connection is open to. */
    public static Device device;

    /** The logon and logout, the live stream's switch and the apis that have a topic. */
    @Override
    public boolean hasRequest(Device dev, AbsApi api) {
        // Logon, logout and the live switch have no TOPICS entry, because execute and buildCmd
        // handle them directly, so they are checked here on their own.
        return api == AbsApi.Basic_Auth_Logon || api == AbsApi.Basic_Auth_Logout
                || api == AbsApi.Media_Start_Live || TOPICS.containsKey(api);
    }

    @Override
    public ApiEvent execute(Device dev, AbsApi api, Object param) {
        // Logon's result is connect's: -1 when the socket cannot be created, otherwise the event
        // of the APP_ACCESS exchange.
        if (api == AbsApi.Basic_Auth_Logon) {
            return connect(dev);
        }
        // Logout reports code 0 once close returns, whether or not a connection was open.
        if (api == AbsApi.Basic_Auth_Logout) {
            close();
            return new ApiEvent(0);
        }
        CmdInfo request = buildCmd(dev, api, param);
        // An api with no topic, other than the live switch, gives null here and code -1 without
        // touching the connection.
        if (request == null) {
            return new ApiEvent(-1);
        }
        return send(dev, api, request);
    }

    /**
     * Opens the command connection and asks the camera for access (APP_ACCESS); the camera then
     * sends its state topics on its own. Its live stream is RTSP at its address.
     */
    public synchronized ApiEvent connect(final Device dev) {
        // Closing first drops any earlier client and clears device, so when create fails below,
        // device stays null.
        close();
        client = new DeviceClient();
        // The listener is set before create and before APP_ACCESS goes out, so it is in place when
        // the camera starts pushing. It uses the dev passed in, not the static field, so pushed
        // events keep their camera even after a later connect.
        client.setOnNotifyListener(new DeviceClient.OnNotifyListener() {
            @Override
            public void onNotify(CmdInfo info) {
                CmdEvent event = new CmdEvent(info.getTopic(), info);
                event.device = dev;
                handler.applyParamsFromCmd(dev, info.getTopic(), event);
            }
        });
        // hostOf removes any ":port" from ipAddrStr; the command port always comes from
        // mailSocketPort.
        if (!client.create(hostOf(dev.ipAddrStr), dev.mailSocketPort, CONNECT_TIMEOUT)) {
            return new ApiEvent(-1);
        }
        // device is set only after create has succeeded, so sendCover only runs against an opened
        // client.
        device = dev;
        dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + NetworkConstants.RTSP_URL_SUFFIX_JIELI;
        // APP_ACCESS goes through send as Basic_Auth_Logon, so its reply reaches dispatchCmd and
        // its code becomes the logon result.
        return send(dev, AbsApi.Basic_Auth_Logon, new CmdInfo("APP_ACCESS", PUT, new ArrayMap<String, String>()));
    }

    public synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
        }
        device = null;
    }

    /**
     * The request of api: GET of its topic, or PUT of its topic with the value; null when the
     * camera has no topic for it.
     */
    public CmdInfo buildCmd(Device dev, AbsApi api, Object param) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // Only an Integer 1 opens the stream; a Long 1, null or any other value sends
        // CLOSE_RT_STREAM. Both are PUTs with no parameters.
        if (api == AbsApi.Media_Start_Live) {
            // The camera answers an opened stream with its format, size and frame rate.
            return new CmdInfo(Integer.valueOf(1).equals(param) ? "OPEN_RT_STREAM" : "CLOSE_RT_STREAM", PUT, params);
        }
        String[] topic = TOPICS.get(api);
        if (topic == null) {
            return null;
        }
        // Queries carry the empty parameter map as a GET.
        if (topic[1] == null) {
            return new CmdInfo(topic[0], GET, params);
        }
        Object value = param;
        // For FileDuration, param must be an Integer index into
        // dev.params.recordFileDurationOptions; an index outside that array throws
        // ArrayIndexOutOfBoundsException here.
        if (api == AbsApi.Basic_Device_SetDate) {
            // param must be a Long of epoch milliseconds, or the cast throws. It is formatted in
            // the phone's default time zone as 14 digits from year to second, and Locale.US keeps
            // the digits ASCII.
            value = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date((Long) param));
        } else if (api == AbsApi.Config_Video_FileDuration) {
            // The app gives the index among the duration options, the camera takes the duration.
            value = dev.params.recordFileDurationOptions[(Integer) param];
        }
        // Every value goes as text under its value name: Config_Voice_Tone with 1 becomes kvo =
        // "1" in a PUT of KEY_VOICE.
        params.put(topic[1], String.valueOf(value));
        return new CmdInfo(topic[0], PUT, params);
    }

    /** Sends the request, waits for the camera's answer and hands it to the handler. */
    public ApiEvent send(Device dev, AbsApi api, CmdInfo request) {
        // The static client is read once, so a close on another thread between the null check and
        // the request cannot cause a NullPointerException.
        DeviceClient c = client;
        // With no client, or when request returns null, the reply is null, and CmdEvent then sets
        // code -1.
        CmdInfo reply = c == null ? null : c.request(request, READ_TIMEOUT);
        // The event takes the request's topic, so a failed exchange still names what was asked.
        CmdEvent event = new CmdEvent(request.getTopic(), reply);
        event.device = dev;
        event.category = api.category;
        // The handler gets the event even on failure, so it sees the -1 as well.
        handler.dispatchCmd(api, event);
        return event;
    }

    /**
     * The cover cycle, run on its own task: each album video without a thumbnail gets the cover
     * the camera gives through the SDK's VideoThumbnail, saved as its thumbnail and announced
     * (album event 197635). It ends when all are done or when its task is interrupted
     * (MULTI_COVER_FIGURE status 0).
     */
    public void sendCover() {
        // With no open connection nothing happens, and ConfigHolder is left untouched.
        Device dev = device;
        if (dev == null) {
            return;
        }
        ConfigHolder holder = ConfigHolder.getInstance();
        // Registering the running thread lets other code interrupt the cycle; the flag is checked
        // once per file, between covers.
        holder.cycleTask = Thread.currentThread();
        VideoThumbnail thumbnail = new VideoThumbnail(hostOf(dev.ipAddrStr), dev.mailSocketPort, READ_TIMEOUT);
        holder.thumbnail = thumbnail;
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        List<RemoteFile> videos = new ArrayList<RemoteFile>();
        // The three lists are copied under the service's lock, so the loop is not disturbed when
        // they change. Videos come first, then locked files, then parking files.
        synchronized (remote) {
            videos.addAll(remote.videoFileList);
            videos.addAll(remote.lockedFileList);
            videos.addAll(remote.parkFileList);
        }
        try {
            for (RemoteFile rf : videos) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                // Files that already have a big thumbnail are skipped, so a later run only fetches
                // the ones still missing.
                if (rf.isSomeThumbnailBigExists()) {
                    continue;
                }
                byte[] cover = thumbnail.getCover(rf.remoteUrl);
                // The album event is posted only when a cover came back and saveThumbnail returned
                // non-null.
                if (cover != null && DeviceProbe.saveThumbnail(rf, cover, rf.getThumbnailLocalPath()) != null) {
                    EventBus.getDefault().post(new AlbumEBusMsg(197635, rf));
                }
            }
        } finally {
            // Cleanup only happens while ConfigHolder still holds this run's thumbnail and thread,
            // so a newer cycle that replaced them keeps its own.
            if (holder.thumbnail == thumbnail) {
                holder.releaseThumbnail();
            }
            if (holder.cycleTask == Thread.currentThread()) {
                holder.cycleTask = null;
            }
        }
    }

    /** The host of an address given as "host" or "host:port". */
    public static String hostOf(String address) {
        // "host:8080" gives "host", and an address with no colon is returned as it is.
        int colon = address.indexOf(':');
        return colon < 0 ? address : address.substring(0, colon);
    }
}
