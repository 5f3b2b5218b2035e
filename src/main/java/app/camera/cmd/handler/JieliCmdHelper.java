/*
 * Applies one parsed Jieli command reply to the Device model: handleCmd switches on the command
 * name and copies the matching parameters into device.params, device.status, device.capacity or
 * device.recordInfo. A few commands reach beyond the device. The keep-alive reply resets the
 * static HeartbeatMgr period, and the cover command cancels or starts thumbnail work through
 * ConfigHolder and CmdSender. GPS data is posted on the default EventBus. lastGpsData carries
 * state from one GPS reply to the next, so successive GPS replies are judged against the last
 * accepted sample held by the same helper instance.
 */
package app.camera.cmd.handler;

import app.base.util.Logger;
import app.base.util.NamedTask;
import app.util.StringUtils;
import app.sdk.core.modules.camera.device.jieli.cmd.CmdSender;
import app.detect.session.ConfigHolder;
import app.detect.session.DeviceProbe;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import app.kit.sdk.main.location.gps.model.GpsStatusInfo;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JieliCmdHelper {
    public static final String TAG = "JieliCmdHandlerHelper";

    /**
     * Most recent GPS sample that was valid and passed GpsStatusChecker; it is handed to each new
     * GpsStatusInfo as its predecessor and is null until the first such sample.
     */
    public GpsStatusInfo lastGpsData = null;

    /**
     * Commands not listed, and UUID, leave everything unchanged. Most cases read a single key and
     * store it as is, using DeviceProbe.getInt for most integer reads and Integer.parseInt for a
     * few.
     */
    public void handleCmd(Device device, String cmd, ArrayMap<String, String> params) {
        switch (cmd) {
            case "UUID":
                break;
            case "VIDEO_EXP":
                device.params.movieExposure = DeviceProbe.getInt(params, "exp");
                break;
            case "KEEP_ALIVE_INTERVAL":
                // The field is static, so the new period applies process-wide: it is half the
                // reported timeout with integer division, so timeout 10 gives 5 and 7 gives 3.
                HeartbeatMgr.MAIL_CHECK_PERIOD = DeviceProbe.getInt(params, "timeout") / 2;
                break;

            case "SD_STATUS":
                // Online value "1" stores 0; any other value stores 2.
                device.status.sdcardState = params.get("online").equals("1") ?
                        0 : 2;
                break;

            case "BAT_STATUS": {
                int level = DeviceProbe.getInt(params, "level");
                // Levels 0 to 4 map to fixed status codes; any other level leaves the previous
                // battery status in place.
                switch (level) {
                    case 0:
                        device.status.setBatteryStatus(3);
                        break;
                    case 1:
                        device.status.setBatteryStatus(2);
                        break;
                    case 2:
                        device.status.setBatteryStatus(1);
                        break;
                    case 3:
                        device.status.setBatteryStatus(8);
                        break;
                    case 4:
                        device.status.setBatteryStatus(5);
                        break;
                }
            }
            break;
            case "TF_CAP":
                // Both reported values are multiplied by 1024 * 1024 as longs, so total "32"
                // becomes 33554432.
                device.sdCapacity = 1024L * 1024L * Long.parseLong(params.get("total"));
                device.params.sdFree = 1024L * 1024L * Long.parseLong(params.get("left"));
                break;
            case "KEY_VOICE":
                device.params.toneSwitch = Integer.parseInt(params.get("kvo"));
                break;
            case "VIDEO_MIC":
                device.params.voiceMicrophone = Integer.parseInt(params.get("mic"));
                break;
            case "VIDEO_DATE":
                device.params.videoOsd = Integer.parseInt(params.get("dat"));
                break;
            case "PHOTO_DATE":
                device.params.photoOsd = Integer.parseInt(params.get("dat"));
                break;
            case "LIGHT_FRE":
                device.params.antiFlicker = Integer.parseInt(params.get("fre"));
                break;
            case "OPEN_RT_STREAM":
                device.capacity.mediaFormat = DeviceProbe.getInt(params, "format");
                device.capacity.videoHeight = DeviceProbe.getInt(params, "h");
                device.capacity.videoWidth = DeviceProbe.getInt(params, "w");
                device.capacity.videoFps = DeviceProbe.getInt(params, "fps");

                break;
            case "OPEN_PULL_RT_STREAM":
                // Same keys as OPEN_RT_STREAM, stored in the rear-named capacity fields instead.
                device.capacity.mediaRearFormat = DeviceProbe.getInt(params, "format");
                device.capacity.videoRearHeight = DeviceProbe.getInt(params, "h");
                device.capacity.videoRearWidth = DeviceProbe.getInt(params, "w");
                device.capacity.videoRearFps = DeviceProbe.getInt(params, "fps");
                break;
            case "PULL_VIDEO_STATUS": {
                String status = params.get("status");

                // Only status "1" sets the two-camera options; any other status keeps the current
                // options.
                if ("1".equals(status)) {
                    device.params.camNumOptions = new String[]{"0", "1"};
                }
                break;
            }
            case "VIDEO_LOOP":
                // Stores the position of the "cyc" string within the duration options, not the raw
                // value.
                device.params.recordFileDuration = DeviceParamInfo.indexOf(
                        device.params.recordFileDurationOptions,
                        DeviceProbe.getString(params, "cyc"));
                break;
            case "MULTI_COVER_FIGURE":
                // The sender is fetched before the branch so the background task below can capture
                // it as a final local.
                final CmdSender sender = (CmdSender) DalterexSDK.getModule(CameraService.class).cmdSender;
                VideoThumbnail thumb = ConfigHolder.getInstance().getThumbnail();
                // Status "0" stops the pending cycle task; any other status releases any held
                // thumbnail and then runs sendCover inside a NamedTask started here, not directly
                // on the calling thread.
                if ("0".equals(DeviceProbe.getString(params, "status"))) {
                    Logger.d(TAG, "-MULTI_VIDEO_COVER- START");
                    ConfigHolder holder = ConfigHolder.getInstance();
                    DeviceProbe.cancel(holder.cycleTask);
                } else {
                    if (thumb != null) {
                        ConfigHolder.getInstance().releaseThumbnail();
                    }
                    Logger.d(TAG, "-MULTI_VIDEO_COVER- END");
                    new NamedTask("cycle_thumb") {
                        @Override
                        public void vrun() {
                            sender.sendCover();
                        }
                    }.start();
                }
                break;

            case "DOUBLE_VIDEO":
                device.params.doubleCamRec = DeviceProbe.getInt(params, "two");
                break;
            case "VIDEO_WDR":
                device.params.wdrSwitch = DeviceProbe.getInt(params, "wdr");
                break;
            case "MOVE_CHECK":
                device.params.motionCheck = DeviceProbe.getInt(params, "mot");
                break;
            case "GRA_SEN":
                device.params.gSensor = DeviceProbe.getInt(params, "gra");
                break;
            case "VIDEO_PAR_CAR":
                device.params.parkProtect = DeviceProbe.getInt(params, "par");
                break;
            case "VIDEO_INV":
            // Both command names carry the interval in "gap" and store its index within the
            // timelapse frame-rate options.
            case "LAPSE_REC": {
                int gap = DeviceProbe.getInt(params, "gap");
                device.params.timelapseRecFrameRate =
                        DeviceParamInfo.indexOf(device.params.timelapseRecFrameRateOptions, gap);
                break;
            }
            case "PHOTO_RESO":
                device.params.captureResolution = DeviceProbe.getInt(params, "res");
                break;
            case "PHOTO_QUALITY":
                device.params.captureQuality = DeviceProbe.getInt(params, "qua");
                break;
            case "ANTI_TREMOR":
                device.params.antiProtect = DeviceProbe.getInt(params, "sok");
                break;
            case "TV_MODE":
                device.params.displayMode = DeviceProbe.getInt(params, "tvm");
                break;
            case "BOARD_VOICE":
                device.params.startupVoiceSwitch = DeviceProbe.getInt(params, "bvo");
                break;
            case "AUTO_SHUTDOWN":
                device.params.autoPowerOffDuration = DeviceProbe.getInt(params, "aff");
                break;
            case "SCREEN_PRO":
                device.params.autoScreenSaverDuration = DeviceProbe.getInt(params, "pro");
                break;
            case "VIDEO_PAR_VSIX":
                device.params.parkingSensor = DeviceProbe.getInt(params, "par");
                break;
            case "MONITOR_TIME": {
                int gap = DeviceProbe.getInt(params, "gaplen");
                // As with the interval commands, the stored value is the index of "gaplen" within
                // its options.
                device.params.timelapseRecDuration =
                        DeviceParamInfo.indexOf(device.params.timelapseRecDurationOption, gap);
                break;
            }
            case "EDOG_VOICE":
            case "VIDEO_EDOG":
                // Both command names share one field: "evo" is read first and "edog" only when
                // "evo" yields -1, so a reply with neither key leaves -1.
                device.params.edogSwitch = DeviceProbe.getInt(params, "evo", -1);
                if (device.params.edogSwitch == -1) {
                    device.params.edogSwitch = DeviceProbe.getInt(params, "edog", -1);
                }
                break;
            case "VIDEO_RDER":
                device.params.dmsSwitch = DeviceProbe.getInt(params, "rder");
                break;

            case "VIDEO_SYNC":
                device.params.gpsSyncTime = DeviceProbe.getInt(params, "statesync");
                break;
            case "VIDEO_CTRL": {
                // Only status 1 counts as recording; any other value marks recording as stopped.
                device.recordInfo.isStarted = DeviceProbe.getInt(params, "status") == 1;
                break;
            }

            case "VIDEO_PARAM": {
                List<DeviceParamInfo.RecordResolutionInfo> resolutionInfoList = device.params.videoGraphicQCOptions;
                // With no resolution options the reply is ignored; otherwise the option that
                // matches width, height and format exactly is selected.
                if (resolutionInfoList != null && !resolutionInfoList.isEmpty()) {
                    int width = DeviceProbe.getInt(params, "w");
                    int height = DeviceProbe.getInt(params, "h");
                    String format = DeviceProbe.getString(params, "format");
                    for (DeviceParamInfo.RecordResolutionInfo e : device.params.videoGraphicQCOptions) {
                        if (e.width == width && height == e.height && format.equals(e.format)) {
                            device.params.videoGraphicQC = e;
                            break;
                        }
                    }

                    // When nothing is selected at this point, the first option is used as the
                    // fallback.
                    if (device.params.videoGraphicQC == null) {
                        device.params.videoGraphicQC = device.params.videoGraphicQCOptions.get(0);
                    }
                }
                break;
            }

            case "VI_GPS_RTDATA": {
                String gpsStatus = DeviceProbe.getString(params, "info");
                if (StringUtils.isEmpty(gpsStatus)) {
                    break;
                }

                // Each new sample is built with the last accepted sample, and only samples that
                // are valid and pass GpsStatusChecker are saved and posted for storage.
                GpsStatusInfo statusInfo = new GpsStatusInfo(gpsStatus, lastGpsData);
                boolean isSaveToDB = statusInfo.isValid() &&
                        GpsStatusChecker.check(statusInfo);

                // -99 means no GPS status has been reported yet
                if (device.status.gpsStatus == -99) {
                    device.status.gpsStatus = statusInfo.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg(
                            589831,
                            Integer.valueOf(device.status.gpsStatus)));
                }

                // On the first report the branch above has already copied the status, so this
                // change event is not posted then; later it fires only when the status differs.
                if (device.status.gpsStatus != statusInfo.gpsStatus) {
                    device.status.gpsStatus = statusInfo.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg(
                            265731,
                            statusInfo));
                }

                if (isSaveToDB) {
                    // Only accepted samples replace lastGpsData, so rejected ones never become the
                    // predecessor of the next sample.
                    lastGpsData = statusInfo;
                    EventBus.getDefault().post(new CameraEBusMsg(
                            265729,
                            statusInfo));
                }
                break;
            }
        }
    }
}
