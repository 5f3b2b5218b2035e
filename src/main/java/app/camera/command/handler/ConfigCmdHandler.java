/*
 * Translates a device's stored settings into request parameters and writes reply values back into
 * those settings. Most settings are kept in dev.params as an index into a matching options array:
 * getParamValue turns the index into the option text, and applySetting maps the reply text back to
 * an index through ConfigOptionUtil.findIndex. Switch-like settings are stored as 1, 0 or -1 and
 * sent as text. A status-query reply is passed on whole to a ConfigCmdSender when the settings
 * module is enabled.
 */
package app.camera.command.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;
import app.util.StringUtils;
import app.AppHolder;
import app.kit.sdk.main.api.impl.cgi.command.ConfigOptionUtil;
import app.kit.sdk.main.api.impl.cgi.command.sender.ConfigCmdSender;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.Map;

public class ConfigCmdHandler extends BaseCmdHandler {
    public ConfigCmdSender configCmd = new ConfigCmdSender();

    @Override
    public String getParamValue(AbsApi api, ApiRequest req) {
        // Each case reads dev.params, so req.device must be a Device with params set, and stored
        // indexes must lie inside their options arrays or the array lookup throws.
        Device dev = (Device) req.device;
        String value = "";
        switch (api) {
            case Config_Video_RecordResolution://录像分辨率
                // Resolution is sent by the option's name rather than through an index.
                value = dev.params.videoGraphicQC.name;
                break;
            case Config_Video_FileDuration://录像文件时长
                value = dev.params.recordFileDurationOptions[dev.params.recordFileDuration];
                break;
            case Config_Video_WideDynamic://宽动态
                value = dev.params.wdrSwitchOptions[dev.params.wdrSwitch];
                break;
            case Config_Video_Watermark://设置水印
                // Sent as the stored integer in decimal text; the microphone, tone and
                // startup-voice cases below do the same.
                value = String.valueOf(dev.params.videoOsd);
                break;
            case Config_Video_Watermark_Items://水印内容
                value = dev.params.videoOsdItemOptions[dev.params.videoOsdItem];
                break;
            case Config_Video_ENC://编码格式
                value = dev.params.videoEncodeOptions[dev.params.videoEncode];
                break;
            case Config_Video_Horizontal_MIRROR://合成 摄像头镜像
                // Only 1 maps to "ON"; 0, the -1 that applySetting stores for unknown replies, and
                // any other value all send "OFF".
                value = (dev.params.horizontalMirrorMode == 1) ? "ON" : "OFF";
                break;
            case Config_Video_Vertical_FLIP:
                value = (dev.params.verticalMirrorMode == 1) ? "ON" : "OFF";
                break;
            case Config_Rear_Mirror:
                value = (dev.params.rearMirror == 1) ? "ON" : "OFF";
                break;
            case Config_ANTI_FLICKER: // 抗闪
                value = dev.params.antiFlickerOptions[dev.params.antiFlicker];
                break;

            case Config_Snapshot_ImageSize:
                value = dev.params.captureResolutionOptions[dev.params.captureResolution];
                break;
            case Config_Snapshot_SensorLevel:
                value = dev.params.gSensorOptions[dev.params.gSensor];
                break;
            case Config_Parking_Mode: //停车模式
                value = dev.params.parkModeOptions[dev.params.parkMode];
                break;
            case Config_Parking_Sensor: //停车感应
                value = dev.params.parkingSensorOptions[dev.params.parkingSensor];
                break;
            case Config_Parking_TimeLapseSwitch: //延时摄像开关
                // For devices whose sp matches this string ignoring case, the switch is sent as
                // "ON" only when timelapseRecMode is 1, else "OFF"; other devices get the raw
                // number.
                if("JUNTAIDA".equalsIgnoreCase(dev.sp))
                    value = dev.params.timelapseRecMode != 1 ? "OFF":"ON";
                else
                    value = String.valueOf(dev.params.timelapseRecMode);
                break;
            case Config_Parking_DurationLimit:
            case Config_Parking_DurationLimit_1: //录像时长
                // In the compared app mode the duration goes out as its label text, otherwise as
                // the raw stored number; applySetting below accepts either form.
                if(DalterexSDK.appMode== AppMode.papago)
                    value = dev.params.timelapseRecDurationLabels[dev.params.timelapseRecDuration];
                else
                    value = String.valueOf(dev.params.timelapseRecDuration);
                break;

            case Config_Device_ScreenLight:
                value = dev.params.screenDormantOptions[dev.params.screenDormant];
                break;

            case Config_Voice_Microphone: //麦克风
                value = String.valueOf(dev.params.voiceMicrophone);
                break;
            case Config_Voice_Tone: //提示音
                value = String.valueOf(dev.params.toneSwitch);
                break;
            case Config_Voice_SpeakerLevel: //扬声器
                // Unlike the other option lookups, the index comes from req.param, which must be
                // an Integer, not from the stored voiceSpeaker.
                value = dev.params.voiceSpeakerOptions[(Integer)req.param];
                break;
            case Config_Voice_StartUp:// 开机提示音
                value = String.valueOf(dev.params.startupVoiceSwitch);
                break;

            default:
                break;
        }
        return value;
    }

    @Override
    public void applySetting(AbsApi api, ApiEvent msg) {
        if(msg instanceof MapCmdMessage && msg.code == 0) {
            MapCmdMessage m = (MapCmdMessage) msg;
            Map<String, String> values = m.values;
            if(values == null){
                return ;
            }
            Device dev = (Device) msg.device;
            switch (api){
                case STATUS_QUERY:
                    // The whole reply map is forwarded only while the main module's settings are
                    // enabled; otherwise a status reply changes nothing.
                    if(AppHolder.getInstance().mainModule.settings.isEnabled()){
                        configCmd.sendConfig(dev, values);
                    }
                    break;
                case Config_Video_RecordResolution: {
                    // A fresh info object replaces the old one, then its index is set to the first
                    // option whose name equals the reply value; with no match the loop leaves the
                    // index as the new object holds it.
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    info.name = values.get("value");
                    dev.params.videoGraphicQC = info;
                    for (int i=0;i<dev.params.videoGraphicQCOptions.size();i++){
                        if(dev.params.videoGraphicQCOptions.get(i).name.equals(info.name)){
                            dev.params.videoGraphicQC.index = i;
                            break;
                        }
                    }
                }
                break;

                case Config_Video_FileDuration:
                    // findIndex turns the reply text back into its position within the same
                    // options array that getParamValue reads from.
                    dev.params.recordFileDuration = ConfigOptionUtil.findIndex(dev.params.recordFileDurationOptions, values.get("value"));
                    break;

                case Config_Video_WideDynamic://宽动态
                    // Only "ON" gives 1; any other reply, including a missing value, gives 0.
                    dev.params.wdrSwitch = "ON".equals(values.get("value")) ? 1 : 0;
                    break;

                case Config_Video_ENC:
                    dev.params.videoEncode = ConfigOptionUtil.findIndex(dev.params.videoEncodeOptions, values.get("value"));
                    break;

                case Config_Video_Horizontal_MIRROR:
                    // "ON" gives 1, "OFF" gives 0, and anything else, including a missing value,
                    // gives -1.
                    dev.params.horizontalMirrorMode = "ON".equals(values.get("value")) ? 1 : ("OFF".equals(values.get("value")) ? 0 : -1);
                    break;
                case Config_Rear_Mirror:
                    String rear = values.get("value");
                    // The rear mirror reply uses "1" and "0" rather than ON/OFF text, with -1 for
                    // any other value.
                    dev.params.rearMirror = "1".equals(rear) ? 1 : ("0".equals(rear) ? 0 : -1);
                    break;
                case Config_Video_Vertical_FLIP:
                    dev.params.verticalMirrorMode = "ON".equals(values.get("value")) ? 1 : ("OFF".equals(values.get("value")) ? 0 : -1);
                    break;

                case Config_Video_Watermark://设置水印
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // value, which leaves the field unchanged and escapes applySetting; the
                    // microphone and power supply cases behave the same.
                    dev.params.videoOsd = Integer.parseInt(values.get("value"));
                    break;
                case Config_Video_Watermark_Items://水印内容
                    dev.params.videoOsdItem = ConfigOptionUtil.findIndex(dev.params.videoOsdItemOptions, values.get("value"));
                    break;

                case Config_ANTI_FLICKER: // 设置抗闪
                    dev.params.antiFlicker = ConfigOptionUtil.findIndex(dev.params.antiFlickerOptions, values.get("value"));
                    break;

                case Config_Snapshot_ImageSize: // 设置 image size
                    dev.params.captureResolution = ConfigOptionUtil.findIndex(dev.params.captureResolutionOptions, values.get("value"));
                    break;

                case Config_Snapshot_SensorLevel:
                    dev.params.gSensor = ConfigOptionUtil.findIndex(dev.params.gSensorOptions, values.get("value"));
                    break;

                case Config_Parking_DurationLimit:
                case Config_Parking_DurationLimit_1://录像时长
                    String val = values.get("value");
                    // A numeric reply such as "3" is stored as 3; a non-numeric one is treated as
                    // a label and stored as its index in timelapseRecDurationLabels, matching
                    // either form getParamValue may send.
                    if(StringUtils.isNumeric(val))
                        dev.params.timelapseRecDuration = Integer.parseInt(val);
                    else {
                        dev.params.timelapseRecDuration = ConfigOptionUtil.findIndex(dev.params.timelapseRecDurationLabels, val);
                    }
                    break;

                case Config_Parking_Sensor: //停车感应
                    dev.params.parkingSensor = ConfigOptionUtil.findIndex(dev.params.parkingSensorOptions, values.get("value"));
                    break;

                case Config_Parking_Mode: //停车模式
                    dev.params.parkMode = ConfigOptionUtil.findIndex(dev.params.parkModeOptions, values.get("value"));
                    break;

                case Config_Parking_TimeLapseSwitch: //延时摄像开关
                    // Mirrors getParamValue: for the matching sp "ON" becomes 1 and anything else
                    // 0, while other devices must reply with a number or parseInt throws.
                    if("JUNTAIDA".equalsIgnoreCase(dev.sp))
                        dev.params.timelapseRecMode = "ON".equals(values.get("value")) ? 1 : 0;
                    else
                        dev.params.timelapseRecMode = Integer.parseInt(values.get("value"));
                    break;

                case Config_Voice_Tone: //提示音
                    // Only the text "1" turns the tone on; any other reply, including a missing
                    // value, stores 0.
                    dev.params.toneSwitch = "1".equals(values.get("value")) ? 1 : 0;
                    break;
                case Config_Voice_StartUp:// 开机提示音
                    dev.params.startupVoiceSwitch = "1".equals(values.get("value")) ? 1 : 0;
                    break;
                case Config_QUERY_Voice_Microphone:
                // The query reply and the set reply update the same field.
                case Config_Voice_Microphone: //麦克风
                    dev.params.voiceMicrophone = Integer.parseInt(values.get("value"));
                    break;

                case Config_Voice_SpeakerLevel: //扬声器
                    dev.params.voiceSpeaker = ConfigOptionUtil.findIndex(dev.params.voiceSpeakerOptions, values.get("value"));
                    break;

                case Config_Device_ScreenLight:
                    dev.params.screenDormant = ConfigOptionUtil.findIndex(dev.params.screenDormantOptions, values.get("value"));
                    break;

                case Config_Device_PowerSupplySet: //供电模式
                    // Power supply mode is only read back here; getParamValue has no case for it
                    // and sends an empty parameter.
                    dev.params.powerSupplyMode = Integer.parseInt(values.get("value"));
                    break;

                default:
                    break;
            }
        }
    }
}
