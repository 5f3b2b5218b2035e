/*
 * Turns a camera's key/value replies into fields on a Device, its params (DeviceParamInfo) and its
 * status, and turns XML file-list responses into RemoteVideo and RemoteImage objects for the
 * album. Most instance methods read values from a lowercase-keyed map, using keys taken from the
 * device's command map entry for an AbsApi constant, so a setting absent from that command map is
 * skipped. parseCameraParams is the widest entry point: it runs parseDeviceInfo (which runs
 * parseFirmwareVersion) first, then walks each setting, and may call parseSdcardStatus and
 * selectVideoGraphicQc. Changes are announced as CameraEBusMsg posts on the default EventBus, and
 * some are saved through the camera service's devDao or the config DAO. The two static methods
 * handle file listings: buildRemoteFiles collects files from responses, and notifyRemoteFileList
 * filters, sorts and publishes a list to the album service.
 */
package app.camera.msg.parse;

import app.base.util.Logger;
import app.base.util.UrlUtils;
import app.kit.base.net.message.ApiEvent;
import core.net.XmlResponse;
import app.AppHolder;
import app.detect.SocUtils;
import app.album.router.FileNameFilter;
import app.album.router.command.CommandEntry;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import app.kit.sdk.main.location.gps.model.GpsStatusInfo;
import app.util.StringUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields; every method works only on the Device, map and events passed in, plus SDK-wide
 * singletons.
 */
public class DeviceMsgParser {
    /**
     * Fills device.params from the settings map. Most settings follow one of two patterns: list
     * settings store the position of the device's value in the matching options array via
     * DeviceParamInfo.indexOf, and switch settings store 1 for ON, 0 for OFF and -1 for any other
     * text, compared ignoring case. A setting is left untouched when the command map has no entry
     * for it, the entry's key is empty, or the map has no value, so a partial reply only updates
     * what it carries.
     */
    public  void parseCameraParams(Device device, Map<String, String> dataKV) {
        DeviceParamInfo info = device.params;
        // The command map is keyed by AbsApi constant names, so each lookup below uses
        // AbsApi.X.name(), while the reply map itself is keyed in lower case, which is why every
        // entry.key is lowercased first.
        Map<String, CommandEntry> cmdMap = device.cmdMap.getMap();
        //先解析设备信息
        parseDeviceInfo(device, dataKV);

        //theta 模式下设备未返回 ssid
        if(DalterexSDK.appMode == AppMode.theta) {
            // Only this app mode checks the SSID; an empty value flags the registry entry found
            // for this Device.
            String wifi_SSID = dataKV.get("Camera.Menu.ssid".toLowerCase());
            if(StringUtils.isEmpty(wifi_SSID)) {
                // The flag is only ever cleared here; a later reply that does carry an SSID does
                // not set it back to true.
                AppHolder.getInstance().deviceRegistry.get(device).ssidAvailable = false;
            }
        }

        //录像分辨率
        CommandEntry entry = cmdMap.get(AbsApi.Config_Video_RecordResolution.name());
        // selectVideoGraphicQc calls size() on videoGraphicQCOptions, so that list must be
        // non-null by the time a resolution value arrives.
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                this.selectVideoGraphicQc(str, info);
            }
        }

        //录像编码
        entry = cmdMap.get(AbsApi.Config_Video_ENC.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.videoEncodeOptions, str);
                // Where indexOf yields -1, this block stores 0 instead; capture resolution and
                // G-sensor below do the same.
                info.videoEncode = index == -1 ? 0 : index;
            }
        }

        //抓拍图片大小
        entry = cmdMap.get(AbsApi.Config_Snapshot_ImageSize.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.captureResolutionOptions, str);
                info.captureResolution = index == -1 ? 0 : index;
            }
        }
        //碰撞灵敏度
        entry = cmdMap.get(AbsApi.Config_Snapshot_SensorLevel.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.gSensorOptions, str);
                info.gSensor = index == -1 ? 0 : index;
            }
        }

        //停车监控
        entry = cmdMap.get(AbsApi.Config_Parking_Sensor.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.parkingSensorOptions, str);
                // From here on, list settings store whatever indexOf returns, including -1, so a
                // value not among the options leaves -1 in the field.
                info.parkingSensor = index;
            }
        }

        // 防闪烁
        entry = cmdMap.get(AbsApi.Config_ANTI_FLICKER.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.antiFlickerOptions, str);
                info.antiFlicker = index;
            }
        }

        // 影片曝光
        entry = cmdMap.get(AbsApi.Config_Video_Exposure.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.movieExposureOptions, str);
                info.movieExposure = index;
            }
        }

        // 宽动态
        entry = cmdMap.get(AbsApi.Config_Video_WideDynamic.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                // ON gives 1, OFF gives 0, and any other non-empty text gives -1; an absent value
                // keeps the previous state. The switch blocks that follow use the same rule.
                if (str.equalsIgnoreCase("ON")) {
                    info.wdrSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.wdrSwitch = 0;
                } else {
                    info.wdrSwitch = -1;
                }
            }
        }

        // 麦克风
        entry = cmdMap.get(AbsApi.Config_Voice_Microphone.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.voiceMicrophone = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.voiceMicrophone = 0;
                } else {
                    info.voiceMicrophone = -1;
                }
            }
        }

        // ALL镜像模式
        entry = cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.allMirrorMode = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.allMirrorMode = 0;
                } else {
                    info.allMirrorMode = -1;
                }
            }
        }

        // 录制的文件的时长
        entry = cmdMap.get(AbsApi.Config_Video_FileDuration.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.recordFileDurationOptions, str);
                info.recordFileDuration = index;
            }
        }

        // 电压等级
        entry = cmdMap.get(AbsApi.Config_Volgate_level_items.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.voltageOptions, str);
                info.voltageIndex = index;
            }
        }

        // 行车录像语音提示
        entry = cmdMap.get(AbsApi.Config_Voice_Tone.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.toneSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.toneSwitch = 0;
                } else {
                    info.toneSwitch = -1;
                }
            }
        }

        // 开机语音
        entry = cmdMap.get(AbsApi.Config_Voice_StartUp.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.startupVoiceSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.startupVoiceSwitch = 0;
                } else {
                    info.startupVoiceSwitch = -1;
                }
            }
        }

        //语音控制
        entry = cmdMap.get(AbsApi.Config_Voice_Ctrl_Switch.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.voiceCtrlSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.voiceCtrlSwitch = 0;
                } else {
                    info.voiceCtrlSwitch = -1;
                }
            }
        }

        // 显示模式
        entry = cmdMap.get(AbsApi.Config_Video_DisplayMode.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.displayModeOptions, str);
                info.displayMode = index;
            }
        }

        //休眠设置
        entry = cmdMap.get(AbsApi.Config_Device_ScreenLight.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.screenDormantOptions, str);
                info.screenDormant = index;
            }
        }

        // 扬声器音量
        entry = cmdMap.get(AbsApi.Config_Voice_SpeakerLevel.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                // Speaker volume is matched with indexOfIntRang and the true flag instead of
                // indexOf; its result is stored as is.
                int index = DeviceParamInfo.indexOfIntRang(info.voiceSpeakerOptions, str, true);
                info.voiceSpeaker = index;
            }
        }

        // 开启水印
        entry = cmdMap.get(AbsApi.Config_Video_Watermark.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.videoOsd = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.videoOsd = 0;
                } else {
                    info.videoOsd = -1;
                }
            }
        }

        //实时显示OSD
        String state = dataKV.get("Camera.Menu.DisplayLiveOSD".toLowerCase());
        // Read from a fixed key rather than a command-map entry, and unlike the switches above it
        // has no 0 state: anything but ON, including OFF, stores -1.
        if (!StringUtils.isEmpty(state)) {
            if (state.equalsIgnoreCase("ON")) {
                info.displayLiveOSD = 1;
            } else {
                info.displayLiveOSD = -1;
            }
        }

        //水印项选择
        entry = cmdMap.get(AbsApi.Config_Video_Watermark_Items.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.videoOsdItemOptions, str);
                info.videoOsdItem = index;
            }
        }

        // 自动关机延时时间
        entry = cmdMap.get(AbsApi.Config_PowerOff_Delay.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.autoPowerOffDurationOptions, str);
                info.autoPowerOffDuration = index;
            }
        }

        // 停车守卫
        entry = cmdMap.get(AbsApi.Config_Parking_Guard.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.parkProtect = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.parkProtect = 0;
                } else {
                    info.parkProtect = -1;
                }
            }
        }

        // 间隔录像帧率
        entry = cmdMap.get(AbsApi.Config_Parking_RecFrame.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.timelapseRecFrameRateOptions, str);
                info.timelapseRecFrameRate = index;
            }
        }

        // 运动检测
        entry = cmdMap.get(AbsApi.Config_Motion_Detect.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.motionDetectOptions, str);
                info.motionDetect = index;
            }
        }

        // 间隔录像时长
        entry = cmdMap.get(AbsApi.Config_Parking_DurationLimit.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.timelapseRecDurationOption, str);
                info.timelapseRecDuration = index;
            }
        }

        // 停车模式
        entry = cmdMap.get(AbsApi.Config_Parking_Mode.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.parkModeOptions, str);
                info.parkMode = index;
            }
        }

        // 单位
        entry = cmdMap.get(AbsApi.Config_UNIT_SPEED.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.speedUnitOptions, str);
                info.speedUnit = index;
                if (index >= 0) {
                    // speedUnitLabels is indexed by the same position as speedUnitOptions, so the
                    // label array must be at least as long as the options array or a match near
                    // the end throws.
                    String speed = info.speedUnitLabels[index];
                    // The app-wide speed unit follows the device: the config is overwritten and
                    // saved only when the label differs ignoring case, so a repeated reply causes
                    // no write.
                    if (!StringUtils.isEmpty(speed) && (!speed.equalsIgnoreCase(DalterexSDK.configMgr.config.getSpeedUnit()))) {
                        DalterexSDK.configMgr.config.setSpeedUnit(speed);
                        ConfigMgr configMgr = DalterexSDK.configMgr;
                        configMgr.configDao.save(configMgr.config);
                    }
                }
            }
        }

        // wifi 密码
        entry = cmdMap.get(AbsApi.Manage_Wifi_Password.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                // Compared case-sensitively and saved only on change, so repeated status replies
                // do not rewrite the stored device each time.
                if (!str.equals(device.wifiPwd)) {
                    device.wifiPwd = str;
                    DalterexSDK.getModule(CameraService.class).devDao.save(device);
                }
            }
        }

        // SD卡状态
        entry = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
        // SD card details are only refreshed here while sdcardState is 0; in any other state this
        // method does not call parseSdcardStatus.
        if (entry != null && !StringUtils.isEmpty(entry.key) && device.status.sdcardState == 0) {
            parseSdcardStatus(device, dataKV);
        }

        // 后置摄像头镜像
        entry = cmdMap.get(AbsApi.Config_Rear_Mirror.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());

            // The mirror value is only interpreted when the device has more than one camera
            // option: 01 gives 1, 11 gives 0, and anything else, including a missing value, gives
            // -1. With one camera option or none the field keeps its old value, and the log line
            // below runs either way.
            if (info.camNumOptions != null && info.camNumOptions.length > 1) {
                if ("01".equals(str)) {
                    info.rearMirror = 1;
                } else if ("11".equals(str)) {
                    info.rearMirror = 0;
                } else {
                    info.rearMirror = -1;
                }
            }

            Logger.d("MStarDeviceMsgHelper", "Config_Rear_Mirror" +" value = " + str + ", info.rearMirror = " + info.rearMirror);
        }

        // 大灯提醒
        entry = cmdMap.get(AbsApi.Config_HeadLight_Alert.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            Logger.d("MStarDeviceMsgHelper","Config_HeadLight_Alert"+" value = "+str);

            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.headLightAlert = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.headLightAlert = 0;
                } else {
                    info.headLightAlert = -1;
                }
            }
        }

        // 提示格式化提醒
        entry = cmdMap.get(AbsApi.Config_Format_Alert.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            Logger.d("MStarDeviceMsgHelper",  "Config_Format_Alert" + " value = " + str);

            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.formatAlert = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.formatAlert = 0;
                } else {
                    info.formatAlert = -1;
                }
            }
        }

        // 疲劳驾驶提醒
        entry = cmdMap.get(AbsApi.Config_Driving_Fatigue.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.drivingFatigueDurationOptions, str);
                info.drivingFatigueDuration = index;
            }
        }

        //APP同步时间
        entry = cmdMap.get(AbsApi.Config_PHONE_SYNC_DATE.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.phoneSyncDateSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.phoneSyncDateSwitch = 0;
                } else {
                    info.phoneSyncDateSwitch = -1;
                }
            }
        }

        //录音灵敏度
        entry = cmdMap.get(AbsApi.Config_Microphone_Record_Sentivity.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.micSensitivityOptions, str);
                info.micSensitivity = index;
            }
        }

        //倾角拍照
        entry = cmdMap.get(AbsApi.Config_Tilt_Snapshoot.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.tiltSnapshootSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.tiltSnapshootSwitch = 0;
                } else {
                    info.tiltSnapshootSwitch = -1;
                }
            }
        }

        //测速拍照
        entry = cmdMap.get(AbsApi.Config_ALARM_SpeedCam.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.speedSnapshotSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.speedSnapshotSwitch = 0;
                } else {
                    info.speedSnapshotSwitch = -1;
                }
            }
        }

        //外置存储
        entry = cmdMap.get(AbsApi.Config_Enable_external_storage.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("ON")) {
                    info.externalRecSwitch = 1;
                } else if (str.equalsIgnoreCase("OFF")) {
                    info.externalRecSwitch = 0;
                } else {
                    info.externalRecSwitch = -1;
                }
            }
        }

        //时区
        entry = cmdMap.get(AbsApi.Config_Time_Zone.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.timeZoneOptions, str);
                info.timeZone = index;
            }
        }

        //24h设置
        entry = cmdMap.get(AbsApi.Basic_Device_SetTimeFormat.name());
        if (entry != null && !StringUtils.isEmpty(entry.key)) {
            String str = dataKV.get(entry.key.toLowerCase());
            if (!StringUtils.isEmpty(str)) {
                int index = DeviceParamInfo.indexOf(info.timeFormatOptions, str);
                info.timeFormat = index;
                if(DalterexSDK.appMode == AppMode.theta) {
                    // The SDK's time-format list is offset by one from the device index: index 0
                    // or a -1 no-match stores an empty format, while index 2 picks element 1 of
                    // getTimeFormates().
                    DalterexSDK.configMgr.setTimeFormat(index > 0 ? DalterexSDK.configMgr.getTimeFormates().get(index - 1) : "");
                }
            }
        }

        // 后摄状态
        state = dataKV.get("Camera.Menu.RearStarus".toLowerCase());
        // Only an ON value acts; other values do not undo a rear-camera setup made earlier.
        if (!StringUtils.isEmpty(state) && state.equalsIgnoreCase("ON")) {
            if (info.camNumIndex == -1) {
                info.camNumIndex = 0;
            }
            // The command map must hold a Media_Play_SwitchCamera entry whenever this status is
            // ON, since its options are read directly; camNumIndex defaults to the first option
            // only if none was chosen.
            info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
        }

        //固件版本
        if (StringUtils.isEmpty(device.version)) {
            String fwVersion = dataKV.get("Camera.menu.FWversion".toLowerCase());
            if (!StringUtils.isEmpty(fwVersion)) {
                device.version = SocUtils.cleanName(device, fwVersion);
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }

        //rtsp传输协议
        state = dataKV.get("Camera.Preview.RTSP.over".toLowerCase());
        if (!StringUtils.isEmpty(state)) {
            Logger.d("MStarDeviceMsgHelper", "Camera.Preview.RTSP.over" + " = " + state);

            // Any casing of tcp is stored as received, such as TCP; every other value is replaced
            // with udp.
            if(state.equalsIgnoreCase("tcp"))
                device.streamTransport = state;
            else
                device.streamTransport = "udp";
        }
    }

    /**
     * Copies each non-empty identity value onto the device, so a reply lacking one keeps what was
     * stored before. It always ends with a devDao save, even when nothing changed, after
     * parseFirmwareVersion may already have saved once.
     */
    public  void parseDeviceInfo(Device device, Map<String, String> dataKV) {
        String devId = dataKV.get("Camera.Menu.devid".toLowerCase());
        String gpsid = dataKV.get("Camera.Menu.gpsid".toLowerCase());

        String innerModel = dataKV.get("Camera.Menu.CustomerId".toLowerCase());
        String innerVersion = dataKV.get("Camera.Menu.CustomerVersion".toLowerCase());
        String edogModel = dataKV.get("Camera.Menu.DataModel".toLowerCase());
        String edogVersion = dataKV.get("Camera.Menu.DataVersion".toLowerCase());
        String radarModel = dataKV.get("Camera.Menu.RadarModel".toLowerCase());
        String radarVersion = dataKV.get("Camera.Menu.RadarVersion".toLowerCase());
        parseFirmwareVersion(device, dataKV);

        if (!StringUtils.isEmpty(gpsid)) {
            device.setGpsid(gpsid);
        }

        if (!StringUtils.isEmpty(innerModel)) {
            device.setInnerModel(innerModel);
        }
        if (!StringUtils.isEmpty(innerVersion)) {
            device.setInnerVersion(innerVersion);
        }
        if (!StringUtils.isEmpty(edogModel)) {
            device.setEdogModel(edogModel);
        }
        if (!StringUtils.isEmpty(edogVersion)) {
            device.setEdogVersion(edogVersion);
        }
        if (!StringUtils.isEmpty(radarModel)) {
            device.setRadarModel(radarModel);
        }
        if (!StringUtils.isEmpty(radarVersion)) {
            device.setRadarVersion(radarVersion);
        }


        DalterexSDK.getModule(CameraService.class).devDao.save(device);
    }

    /**
     * Picks a firmware string, cleans it with SocUtils.cleanName and saves the device only when
     * the cleaned value differs from device.version ignoring case.
     */
    public final void parseFirmwareVersion(Device device, Map<String, String> dataKV) {
        String fwVersion = dataKV.get("Camera.Menu.FWVersion".toLowerCase());
        // The FWVersion value is replaced by DevInfo.ver when it is empty or exactly 0001; if
        // DevInfo.ver is also empty, the version is left alone.
        if(StringUtils.isEmpty(fwVersion) || "0001".equals(fwVersion)) {
            fwVersion = dataKV.get("Camera.Menu.DevInfo.ver".toLowerCase());
        }

        if(!StringUtils.isEmpty(fwVersion)) {
            String swVersion = SocUtils.cleanName(device, fwVersion);

            if (!StringUtils.isEmpty(swVersion) && (!swVersion.equalsIgnoreCase(device.version))) {
                device.setVersion(swVersion);
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }
    }

    /**
     * Handles the EMMC status reply. For a normal or needs-format EMMC it builds a two-entry
     * storage list with the TF card first and the EMMC second, plus the matching option and label
     * arrays; formatting in progress only changes the state, and any other status drops the
     * multi-storage data through cleanMultiStorage.
     */
    public  void parseEmmcStatus(Device device, Map<String, String> dataKV) {
        CommandEntry entry = device.cmdMap.getMap().get(AbsApi.DEV_EMMC_STATUS_QUERY.name());
        if (entry == null) {
            return;
        }

        // EMMC 状态
        String emmcStatus = dataKV.get(entry.key.toLowerCase());
        if (!StringUtils.isEmpty(emmcStatus)) {
            if(emmcStatus.equalsIgnoreCase("EMMC_NORMAL") || emmcStatus.equalsIgnoreCase("EMMC_NEED_FORMAT")) {
                // EMMC_NORMAL leaves emmcState at 0 and EMMC_NEED_FORMAT overrides it with 9; both
                // then rebuild the storage list below.
                device.status.emmcState = 0;
                if(emmcStatus.equalsIgnoreCase("EMMC_NEED_FORMAT"))
                    device.status.emmcState = 9;

                List<DeviceSdCard> storageList = new ArrayList<DeviceSdCard>();
                // The TF card entry copies the SD capacity, free space and state as they stand
                // now, so values set by a later parseSdcardStatus call are not reflected until
                // this method runs again.
                DeviceSdCard sdCard0 = new DeviceSdCard();
                sdCard0.name = "TF Card";
                sdCard0.index = "0";
                sdCard0.sdCapacity = device.sdCapacity;
                sdCard0.sdFree =  device.params.sdFree;
                // For the TF card, used space is derived from those copied figures; for the EMMC
                // entry it is only set further down, when both life-time values parse.
                sdCard0.sdUsed = sdCard0.sdCapacity - sdCard0.sdFree;
                sdCard0.type = "1";
                sdCard0.status = device.status.sdcardState;

                DeviceSdCard sdCard1 = new DeviceSdCard();
                sdCard1.name = "EMMC";
                sdCard1.index = "1";
                sdCard1.type = "0";
                sdCard1.status = device.status.emmcState;

                // Order matters: index 0 is the TF card and index 1 the EMMC, and the option and
                // label arrays built below follow the same order.
                storageList.add(sdCard0);
                storageList.add(sdCard1);

                device.params.storageList = storageList;
                device.params.isCanCopy = true;

                // 容量字符串末尾带单位，去掉后按 GB 换算成字节
                String emmcCap = dataKV.get("Camera.Menu.EmmcInfo.LifeTimeTotal".toLowerCase());
                String emmcFree = dataKV.get("Camera.Menu.EmmcInfo.RemainLifeTime".toLowerCase());
                if(!StringUtils.isEmpty(emmcCap) && !StringUtils.isEmpty(emmcFree)) {
                    try {
                        // For example 31.5G becomes 31.5 * 1073741824 = 33822867456 bytes. The int
                        // product 1073741824 fits in an int, and the float step keeps only about
                        // seven significant digits. A value that fails to parse, such as a lone
                        // unit letter, is swallowed, leaving the EMMC figures at their defaults
                        // while both entries stay in storageList.
                        sdCard1.sdCapacity = (long) (1024 * 1024 * 1024 * Float.valueOf(emmcCap.substring(0, emmcCap.length() - 1)));
                        sdCard1.sdFree = (long) (1024 * 1024 * 1024 * Float.valueOf(emmcFree.substring(0, emmcFree.length() - 1)));
                        sdCard1.sdUsed = sdCard1.sdCapacity - sdCard1.sdFree;
                    } catch (Exception e) { }
                }
                // Rebuilt on each call from storageList, so sdcardOptions holds the index strings
                // 0 and 1 and sdcardLabels the matching names.
                device.params.sdcardOptions = new String[storageList.size()];
                device.params.sdcardLabels = new String[storageList.size()];
                for(int index = 0; index < storageList.size(); index++) {
                    DeviceSdCard sdCard = storageList.get(index);
                    device.params.sdcardOptions[index] = sdCard.index;
                    device.params.sdcardLabels[index] = sdCard.name;
                }
            }
            else if (emmcStatus.equalsIgnoreCase("EMMC_FORMAT_ING")) {
                device.status.emmcState = 13;
            }
            else {
                device.status.emmcState = 99;
                // Any unrecognised EMMC status gives 99 and clears the multi-storage data, undoing
                // a list built by an earlier call.
                device.params.cleanMultiStorage();
            }
        }
    }

    /**
     * Sets sdcardState from the status string and the card capacity values, and posts a
     * CameraEBusMsg with code 589832 carrying isStorageCanWork() only when the state differs from
     * its value at the start of the call.
     */
    public  void parseSdcardStatus(Device device, Map<String, String> dataKV) {
        CommandEntry entry = device.cmdMap.getMap().get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
        if (entry == null) {
            return;
        }

        int oldState = device.status.sdcardState;
        // 1: SD卡状态
        String cardStatus = dataKV.get(entry.key.toLowerCase());
        if (!StringUtils.isEmpty(cardStatus)) {
            // on, ready and NORMAL, in any case, map to 0; FORMAT_ING maps to 13 and any other
            // text to 99.
            if(cardStatus.equalsIgnoreCase("on") || cardStatus.equalsIgnoreCase("ready") || cardStatus.equalsIgnoreCase("NORMAL") || cardStatus.equalsIgnoreCase("READY")) {
                device.status.sdcardState = 0;
            }
            else if (cardStatus.equalsIgnoreCase("FORMAT_ING")) {
                device.status.sdcardState = 13;
            }
            else {
                device.status.sdcardState = 99;
            }
        }

        String currentCap = dataKV.get("Camera.Menu.CardInfo.LifeTimeTotal".toLowerCase());
        String currentFree = dataKV.get("Camera.Menu.CardInfo.RemainLifeTime".toLowerCase());
        // Capacity values are read after the status, so when both parse they force sdcardState to
        // 0 even if the status string gave 99 or 13. Each drops its last character and scales by
        // 1024^3, as in parseEmmcStatus; a failure is swallowed and keeps the state from the
        // status string, though device.sdCapacity is already updated if only the free value fails.
        if(!StringUtils.isEmpty(currentCap) && !StringUtils.isEmpty(currentFree)) {
            try {
                device.sdCapacity = (long) (1024 * 1024 * 1024 * Float.valueOf(currentCap.substring(0, currentCap.length() - 1)));
                device.params.sdFree = (long) (1024 * 1024 * 1024 * Float.valueOf(currentFree.substring(0, currentFree.length() - 1)));
                device.status.sdcardState = 0;
            } catch (Exception e) { }
        }

        int newState = device.status.sdcardState;

        if (oldState != newState) {
            EventBus.getDefault().post(new CameraEBusMsg(589832, device.status.isStorageCanWork()));
        }
    }

    /**
     * Splits the capability string on '-' into resolution options. Each option's index is its
     * position in the split array, and empty pieces are skipped without renumbering, so
     * 1080P--720P gives 1080P at 0 and 720P at 2, while videoGraphicQCLabels keeps all three
     * pieces including the empty one. String.split drops trailing empty pieces, so a trailing '-'
     * adds nothing.
     */
    public  void parseRecordResolutions(Device device, Map<String, String> dataKV) {
        CommandEntry entry = device.cmdMap.getMap().get(AbsApi.Config_Video_RecordResolution_Capability.name());
        // With no capability entry, or an empty value below, the previous options and labels stay
        // in place.
        if (entry == null) {
            return;
        }

        String[] labels;
        String items = dataKV.get(entry.key.toLowerCase());

        if (!StringUtils.isEmpty(items)) {
            labels = items.split("-");
            List<DeviceParamInfo.RecordResolutionInfo> infos = new ArrayList<DeviceParamInfo.RecordResolutionInfo>();
            for (int i = 0; i < labels.length; i++) {
                if (StringUtils.isEmpty((labels[i]))) {
                    continue;
                }

                DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                info.name = labels[i];
                info.index = i;
                infos.add(info);
            }

            device.params.videoGraphicQCOptions = infos;
            device.params.videoGraphicQCLabels = labels;
        }
    }

    /**
     * Chooses devUuid by priority: Sn first, then UUID, then DeviceUUID when UUID is empty, then
     * MacAddr. When all are empty the existing devUuid stays. It ends by refreshing the firmware
     * version, which saves the device only if that version changed; the chosen devUuid is not
     * saved on its own here.
     */
    public  void parseDeviceUuid(Device device, Map<String, String> dataKV) {

        String mac = dataKV.get("Camera.Menu.MacAddr".toLowerCase());
        String sn = dataKV.get("Camera.Menu.Sn".toLowerCase());
        String uuid = dataKV.get("Camera.Menu.UUID".toLowerCase());
        String ssid = dataKV.get("Net.WIFI_AP.SSID".toLowerCase());

        if (StringUtils.isEmpty(uuid)) {
            uuid = dataKV.get("Camera.Menu.DeviceUUID".toLowerCase());
        }

        if (!StringUtils.isEmpty(sn)) {
            device.devUuid = sn;
        } else if (!StringUtils.isEmpty(uuid)) {
            device.devUuid = uuid;
        } else if (!StringUtils.isEmpty(mac)) {
            device.devUuid = mac;
        }

        parseFirmwareVersion(device, dataKV);
    }

    /**
     * Updates recording state and camera setup for any reply, and the SD card state only when api
     * is Basic_Msg_MailBox_2.
     */
    public  void parseRecordingStatus(AbsApi api, Device device, Map<String, String> dataKV) {
        Map<String, CommandEntry> cmdMap = device.cmdMap.getMap();

        //1: 录制状态
        String recordState = dataKV.get("Camera.Preview.MJPEG.status.record".toLowerCase());
        if (!StringUtils.isEmpty(recordState)) {
            if (recordState.equalsIgnoreCase("Recording")) {
                // Any non-empty value other than Recording, ignoring case, counts as stopped.
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }

        // A Standby value for ahd_one sets up camera switching without overwriting a chosen camera
        // or existing options; the Media_Play_SwitchCamera entry must exist when options are still
        // null.
        boolean isAhdStandby = "Standby".equalsIgnoreCase(dataKV.get("Camera.Preview.MJPEG.status.ahd_one".toLowerCase()));
        if (isAhdStandby) {
            if (device.params.camNumIndex == -1) {
                device.params.camNumIndex = 0;
            }
            if (device.params.camNumOptions == null) {
                device.params.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
            }
        }

        if (AbsApi.Basic_Msg_MailBox_2 == api) {
            String cardStatus = "";
            CommandEntry entry = device.cmdMap.getMap().get(AbsApi.Basic_Msg_MailBox_2.name());
            if (entry != null) {
                cardStatus = dataKV.get(entry.key.toLowerCase());
            }
            // Falls back to the fixed CardStatus key when the mailbox entry is missing or its
            // value is empty.
            if (StringUtils.isEmpty(cardStatus)) {
                cardStatus = dataKV.get("Camera.Menu.CardInfo.CardStatus".toLowerCase());
            }

            String currentCap = dataKV.get("Camera.Menu.CardInfo.LifeTimeTotal".toLowerCase());

            if (!StringUtils.isEmpty(cardStatus) || !StringUtils.isEmpty(currentCap)) {
                int oldSdState = device.status.sdcardState;
                // Checks run in order: NONE gives 99; otherwise a status found inside the
                // pipe-separated string gives 12, and this is a substring test, so FORMAT or CARD
                // would also match; otherwise any capacity value gives 0. A status that fits none
                // of these with no capacity leaves the state unchanged.
                if ("NONE".equalsIgnoreCase(cardStatus)) {
                    device.status.sdcardState = 99;
                } else if (!StringUtils.isEmpty(cardStatus) && "NEED_FORMAT|FORMAT_ING|FORMAT_FAILED|CARD_ERROR".contains(cardStatus.toUpperCase())) {
                    device.status.sdcardState = 12;
                } else if (!StringUtils.isEmpty(currentCap)) {
                    device.status.sdcardState = 0;
                }

                int newSdState = device.status.sdcardState;

                if (oldSdState != newSdState) {
                    boolean isStorageReady = newSdState == 0;

                    // When the new state is not 0 the recording is marked stopped first, so
                    // recordInfo already shows stopped when the event is posted.
                    if(!isStorageReady)
                        device.recordInfo.stoped();
                    EventBus.getDefault().post(new CameraEBusMsg(589832, isStorageReady));
                }
            }
        }
    }

    /**
     * Picks the option whose name equals the device's value ignoring case. Nothing is reset first,
     * so when no option matches, an option chosen earlier stays; only when none was ever chosen
     * does it fall back to the first option. An empty options list changes nothing.
     */
    public    void selectVideoGraphicQc(String name, DeviceParamInfo info) {
        if (info.videoGraphicQCOptions.size() > 0) {
            for (int i = 0; i < info.videoGraphicQCOptions.size(); i++) {
                DeviceParamInfo.RecordResolutionInfo option = info.videoGraphicQCOptions.get(i);
                if (option.name.equalsIgnoreCase(name)) {
                    info.videoGraphicQC = option;
                    break;
                }
            }

            if (info.videoGraphicQC == null) {
                info.videoGraphicQC = info.videoGraphicQCOptions.get(0);
            }
        }


    }

    /**
     * Parses the realtime GPS string into a GpsStatusInfo and posts up to three CameraEBusMsg
     * events. An empty value sets event.category to -1 and posts nothing.
     */
    public    void parseGpsPosition(Device device, Map<String, String> dataKV, ApiEvent event){
        CommandEntry entry = device.cmdMap.getMap().get(AbsApi.DEV_GET_REALTIME_GPS_POS.name());
        if (entry == null || StringUtils.isEmpty(entry.key)) {
            return;
        }

        String str = dataKV.get(entry.key.toLowerCase());
        if (!StringUtils.isEmpty(str)) {
            GpsStatusInfo gpsInfo = new GpsStatusInfo(str);
            //异步通知gps状态发生变化
            boolean check = gpsInfo.isValid();
            boolean notify = false;

            // notify is true only when the info is valid and GpsStatusChecker.check accepts it; it
            // triggers the 265729 post at the end, which carries the whole GpsStatusInfo.
            if (check) {
                boolean gps_status = GpsStatusChecker.check(gpsInfo);
                if (gps_status) {
                    notify = true;
                }
            }

            //历史数据告知
            if(device.status.gpsStatus == -99) {
                device.status.gpsStatus = gpsInfo.gpsStatus;

                EventBus.getDefault().post(new CameraEBusMsg(589831, device.status.gpsStatus));
            }

            //告警GPS信号状态
            if(device.status.gpsStatus != gpsInfo.gpsStatus) {
                device.status.gpsStatus = gpsInfo.gpsStatus;
                EventBus.getDefault().post(new CameraEBusMsg(265731, gpsInfo));
            }

            if(notify)
                EventBus.getDefault().post(new CameraEBusMsg(265729, gpsInfo));
        } else {
            event.category = -1;
        }
    }

    /**
     * Reads a battery percentage, stores it, maps it to a status bucket and posts the device with
     * code 264452, even when a negative reading leaves the bucket as it was. For example 60 stores
     * 60 and status 1.
     */
    public  void parseBattery(Device device, Map<String, String> dataKV) {
        CommandEntry entry = device.cmdMap.getMap().get(AbsApi.DEV_GET_BATTERY_STATUS.name());
        if (entry == null || StringUtils.isEmpty(entry.key)) {
            return;
        }
        String str = dataKV.get(entry.key.toLowerCase());
        if (!StringUtils.isEmpty(str)) {
            // The value must be a plain integer: Integer.valueOf throws NumberFormatException for
            // anything else, and nothing here catches it.
            int cap = Integer.valueOf(str);
            device.status.setBatteryCapactiy(cap);

            if(cap >= 100) {
                device.status.setBatteryStatus(0);
            }

            // The buckets are 100 and up → 0, 75–99 → 5, 50–74 → 1, 25–49 → 2, and 0–24 → 3. A
            // negative reading leaves the status as it was.
            else if(cap >= 75) {
                device.status.setBatteryStatus(5);
            } else if(cap >= 50) {
                device.status.setBatteryStatus(1);
            } else if(cap >= 25) {
                device.status.setBatteryStatus(2);
            } else if(cap >= 0) {
                device.status.setBatteryStatus(3);
            }

            EventBus.getDefault().post(new CameraEBusMsg(264452, device));
        }
    }

    // 根据设备返回的 RTSP av 类型设置 streamType
    public  void parseStreamType(Device device, Map<String, String> dataKV) {
        // Maps the RTSP av code in two steps: the digit string 1 to 6 becomes avType 0 to 5, then
        // avType picks the name, so 3 gives avType 2 and streamType av2, and 5 gives v3. Any other
        // text, including a value with '/', leaves streamType unchanged.
        String rtspAv = dataKV.get("Camera.Preview.RTSP.av".toLowerCase());
        if (!StringUtils.isEmpty(rtspAv)) {
            int avType;
            switch (rtspAv){
                case "1":
                    avType = 0;
                    break;
                case "2":
                    avType = 1;
                    break;
                case "3":
                    avType = 2;
                    break;
                case "4":
                    avType = 3;
                    break;
                case "5":
                    avType = 4;
                    break;
                case "6":
                    avType = 5;
                    break;
                default:
                    avType = -1;
                    break;
            }

            switch (avType) {
                case 0:
                    device.streamType ="av1";
                    break;
                case 1:
                    device.streamType ="v1";
                    break;
                case 2:
                    device.streamType ="av2";
                    break;
                case 3:
                    device.streamType ="av4";
                    break;
                case 4:
                    device.streamType ="v3";
                    break;
                case 5:
                    device.streamType ="v2";
                    break;
                default:
                    break;
            }

            // A value of exactly two '/'-separated parts such as 1/2 sets up a two-camera preview:
            // the parts go to camPreviewParams, camera options come from the
            // Media_Play_SwitchCamera entry, and camNumIndex becomes 1 only when Source.1.Camid is
            // rear, else 0. Values with three or more parts are not used here.
            if(rtspAv.contains("/")) {
                String[] params = rtspAv.split("/");
                if(params.length == 2) {
                    device.params.camNumOptions = device.cmdMap.getMap().get(AbsApi.Media_Play_SwitchCamera.name()).options;
                    device.params.camPreviewParams = params;

                    String rtspCam = dataKV.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if(!StringUtils.isEmpty(rtspCam) && rtspCam.equalsIgnoreCase("rear"))
                        device.params.camNumIndex = 1;
                    else
                        device.params.camNumIndex = 0;
                }
            }
        }

        // Logs even when the av value is absent, printing the current streamType.
        Logger.d("MStarDeviceMsgHelper", "dev " + "Camera.Preview.RTSP.av" + " " + rtspAv + " ----> streamType:" + device.streamType);
    }

    /**
     * Builds RemoteVideo and RemoteImage objects from file elements of each successful XmlResponse
     * in events. The event's position sets the camera position on dual-camera devices: events[0]
     * gives 1, any later event gives 2. type filters the output: 0 keeps only videos, 1 only
     * images, 2 keeps both and marks videos with makeType 1, and other values keep both.
     */
    public    static List<RemoteFile> buildRemoteFiles(Device device, ApiEvent[] events, int type) {
        List<RemoteFile> files = new LinkedList<RemoteFile>();
        for (int i = 0; i < events.length; i++) {
            ApiEvent event = events[i];
            // A skipped event, whether null, failed, not an XmlResponse or without a document,
            // still counts toward the array index that decides camera position.
            if (event != null && event.isSuccess() && (event instanceof XmlResponse) && ((XmlResponse) event).document != null) {

                Document doc = ((XmlResponse) event).document;
                NodeList fileNodes = doc.getElementsByTagName("file");

                // A new formatter per response, so none is shared between calls; it parses in the
                // default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int fsindex = 0; fsindex < fileNodes.getLength(); fsindex++) {
                    NodeList nodes = fileNodes.item(fsindex).getChildNodes();
                    // Per-file defaults: without a name child and a positive size child the file
                    // is dropped below.
                    int time = -1;
                    String name = "";
                    long tmstmp = 0L, filesize = 0L;
                    String gpsPath = null;

                    // Children are matched by element name ignoring case, in any order; DOM text
                    // nodes between elements are named #text and match nothing. If a child
                    // repeats, the last one wins.
                    for (int inIndex = 0; inIndex < nodes.getLength(); inIndex++) {
                        Node innerNode = nodes.item(inIndex);
                        String key = innerNode.getNodeName();
                        if (key.equalsIgnoreCase("name")) {
                            name = innerNode.getTextContent();
                            continue;
                        }

                        if (key.equalsIgnoreCase("size")) {
                            // Size must be a plain integer; Long.valueOf throws for other text and
                            // nothing here catches it, so one bad size ends the whole build.
                            filesize = Long.valueOf(innerNode.getTextContent());
                            continue;
                        }

                        if (key.equalsIgnoreCase("format")) {
                            NamedNodeMap attrs = innerNode.getAttributes();
                            if (attrs != null && attrs.getLength() > 0) {
                                Node attr = attrs.getNamedItem("time");
                                if (attr != null) {
                                    String atrrVal = attr.getNodeValue();
                                    if (!StringUtils.isEmpty(atrrVal)) {
                                        // The time attribute is a duration parsed as a float and
                                        // truncated, so 60.9 becomes 60.
                                        time = Float.valueOf(atrrVal).intValue();
                                    }
                                }
                            }
                            continue;
                        }

                        if (key.equalsIgnoreCase("time")) {
                            try {
                                String strtmstmp = innerNode.getTextContent();
                                if (!StringUtils.isEmpty(strtmstmp)) {
                                    // A time that fails to parse falls back to the current time
                                    // instead of dropping the file.
                                    tmstmp = sdf.parse(strtmstmp).getTime();
                                }
                            } catch (Exception e) {
                                tmstmp = System.currentTimeMillis();
                            }
                            continue;
                        }

                        if(key.equalsIgnoreCase("GPSPATH")) {
                            String path = innerNode.getTextContent();
                            if(StringUtils.isNotEmpty(path))
                                gpsPath = path;
                        }
                    }

                    // The stored name is the file name UrlUtils extracts, while remoteUrl keeps
                    // the full value from the XML.
                    if(!StringUtils.isEmpty(name) && filesize > 0) {
                        String filename = UrlUtils.getFileName(name);
                        if(UrlUtils.isVideo(filename) && type != 1) {//video
                            RemoteVideo video = new RemoteVideo();
                            video.createTime = tmstmp;
                            video.fileSize = filesize;
                            video.name = filename;
                            video.remoteUrl = name;
                            // startTime and endTime are in seconds while createTime stays in
                            // milliseconds: 5000 ms with a duration of 60 gives startTime 5 and
                            // endTime 65. Without a positive duration, endTime is left unset.
                            video.startTime = tmstmp / 1000;
                            video.gpsPath = gpsPath;
                            if(time > 0) {
                                video.duration = time;
                                video.endTime = video.startTime + time;
                            }

                            if(device.isDoubleCam())
                                video.postion = (i == 0 ? 1 : 2);

                            if(type == 2) {
                                video.makeType = 1;
                            }

                            files.add(video);
                        } else if(UrlUtils.isImage(filename) && type != 0) {//pic
                            RemoteImage image = new RemoteImage();
                            image.createTime = tmstmp;
                            image.fileSize = filesize;
                            image.name = filename;
                            image.remoteUrl = name;
                            if(device.isDoubleCam())
                                image.postion = (i == 0 ? 1 : 2);
                            files.add(image);
                        }
                    }
                }

            }
        }

        return files;
    }

    /**
     * Publishes infos to the remote resource service for the given type; a null or empty infos
     * publishes a new empty list instead. On devices SocUtils.needsSpecialHandling flags, with a
     * non-null files and type other than 3, entries FileNameFilter matches are moved from infos
     * into files, so the caller's files list changes in place and those entries are not published.
     */
    public static void notifyRemoteFileList(List<RemoteFile> files, List<RemoteFile> infos, int type, Device device) {
        if(infos != null && !infos.isEmpty()) {
        } else {
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(new ArrayList<>(), type);
            return;
        }

        List<RemoteFile> list = new LinkedList<RemoteFile>();
        if(files != null && SocUtils.needsSpecialHandling(device)) {
            // 匹配过滤规则的文件从 infos 移到 files
            Iterator it = infos.iterator();
            while (it.hasNext()) {
                RemoteFile file = (RemoteFile) it.next();

                if(type != 3 && FileNameFilter.matches(file.name)) {
                    list.add(file);
                    it.remove();
                }
            }

            if(!list.isEmpty()) {
                files.addAll(list);
            }
        }

        // Sorts infos in place by RemoteFile's natural ordering before handing it over.
        Collections.sort(infos);
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(infos, type);
    }
}
