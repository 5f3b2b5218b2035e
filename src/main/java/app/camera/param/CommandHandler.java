/*
 * Turns a Novatek api into its HTTP command path and reads the XML reply back into the Device.
 * buildPrefix picks the command number, choosing among alternatives by
 * CameraService.supportCmdSet. buildCommand then appends the request's value and leaves the result
 * in apiRequest.command for the sender. handleResponse dispatches on the api, and two of its
 * parsers use SETTING_FIELDS through reflection to fill DeviceParamInfo. The supported-command
 * reply (handled by CameraCapabilityParser) should arrive before alternatives can be chosen. The
 * 3031 options reply should arrive before the 3014 values reply, so the record resolution index
 * can be resolved.
 */
package app.camera.param;

import app.camera.DeviceXmlUtils;
import app.camera.remote.CameraCapabilityParser;
import app.camera.remote.RemoteFileParser;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import core.net.XmlResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Novatek family's request handler: a command is the api's customUrl
 * ({@code /?custom=1&cmd=N[&par=|&str=]}) with its value, and the reply an XML document. This base
 * serves the categories that have no handler of their own (basic, device status, album, config);
 * ManageCommandHandler and MediaCommandHandler extend it.
 */
public class CommandHandler {

    /**
     * The api's command path. Where customUrl lists alternatives ("3023#3035"), the first one the
     * camera lists as supported is taken, else the first.
     */
    public String buildPrefix(AbsApi api, Device device) {
        String url = api.customUrl;
        // indexOf points at "cmd=", so adding 4 lands on the first character of the number.
        int start = url.indexOf("cmd=") + 4;
        int end = start;
        // The scan stops at the first character that is neither a digit nor '#', such as the '&'
        // of "&par=". The rest of the url is therefore kept.
        while (end < url.length() && (Character.isDigit(url.charAt(end)) || url.charAt(end) == '#')) {
            end++;
        }
        // For example, "3023#3035" splits into {"3023","3035"}. A single number gives a
        // one-element array.
        String[] cmds = url.substring(start, end).split("#");
        String cmd = cmds[0];
        // Alternatives are tried in the order customUrl lists them. With supportCmdSet holding
        // only "3035", "/?custom=1&cmd=3023#3035&par=" becomes "/?custom=1&cmd=3035&par=".
        for (String c : cmds) {
            if (CameraService.supportCmdSet.contains(c)) {
                cmd = c;
                break;
            }
        }
        // The part before the number and the tail after it (for example "&par=") are put back
        // around the chosen command.
        return url.substring(0, start) + cmd + url.substring(end);
    }

    /**
     * The prefix, with the value appended where the prefix asks for one (ends in '='). A date or
     * time is sent as the camera's text form.
     */
    public String buildCommand(AbsApi api, ApiRequest apiRequest) {
        // The device comes from the request, so supportCmdSet decides the number before any value
        // is added.
        String command = buildPrefix(api, (Device) apiRequest.device);
        Object value = apiRequest.param;
        // A null param, or a prefix that does not end in '=', sends the prefix alone.
        if (value != null && command.endsWith("=")) {
            if (api == AbsApi.Basic_Device_SetDate) {
                // The param must be epoch milliseconds as a Long. SimpleDateFormat formats in the
                // default time zone, so the camera gets the phone's local date, for example
                // "2020-01-31".
                value = new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) value));
            } else if (api == AbsApi.Basic_Device_SetTime) {
                value = new SimpleDateFormat("HH:mm:ss").format(new Date((Long) value));
            } else if (value instanceof RemoteFile) {
                // A RemoteFile is sent as its remoteUrl text, not as the object.
                value = ((RemoteFile) value).remoteUrl;
            }
            // Other values are added by string concatenation. For example, Integer 2 after "&par="
            // gives "&par=2".
            command += value;
        }
        // The sender reads the command from the request, not from the return value, which is
        // always empty.
        apiRequest.command = command;
        return "";
    }

    /**
     * Only XmlResponse replies are handled. The first switch runs before any status check; the
     * second runs only on a parsed, successful reply.
     */
    public void handleResponse(AbsApi api, ApiEvent response) {
        if (!(response instanceof XmlResponse)) {
            return;
        }
        XmlResponse xml = (XmlResponse) response;
        Device device = (Device) response.device;
        switch (api) {
            case Album_Event_FileList:
                // The event file list goes to the parser before the code and document check, so
                // failed replies reach it as well.
                new RemoteFileParser().parseFileList(response);
                return;
            default:
                break;
        }
        // A non-zero Status, or a body that did not parse, leaves the device unchanged for every
        // other api.
        if (response.code != 0 || xml.document == null) {
            return;
        }
        switch (api) {
            case Basic_Device_GetSupportCmd:
                new CameraCapabilityParser().parseSupportedCommands(device, xml.document);
                break;
            case Basic_Device_GetBaseinfo:
                new CameraCapabilityParser().parseSdCardInfo(device, xml);
                break;
            case DEV_GET_VERSION:
                // The whole reply text is taken as the version.
                device.version = DeviceXmlUtils.getText(xml);
                break;
            case Media_Video_GetStreamUrl:
                // The link is searched anywhere under the root element. When the tag is absent,
                // the stream url becomes an empty string.
                device.streamLiveUrl = text(xml.document.getDocumentElement(), "MovieLiveViewLink");
                break;
            case DEV_GET_BATTERY_STATUS:
                device.status.setBatteryStatus(DeviceXmlUtils.getIntValue(xml));
                break;
            case Config_All_Items_Value:
                applySettingValues(device, xml.document);
                break;
            case Config_All_Capability:
                applySettingOptions(device, xml.document);
                break;
            case DEV_SDCARD_STATUS_QUERY:
                // 1: a card is in and ready; anything else: no card.
                device.status.sdcardState = DeviceXmlUtils.getLongValue(xml) == 1 ? 0 : 99;
                // The message is posted after sdcardState is set, so isStorageCanWork reflects the
                // new state.
                EventBus.getDefault().post(new CameraEBusMsg(589832, device.status.isStorageCanWork()));
                break;
            default:
                break;
        }
    }

    public void onDeviceEvent(Device device, Object s, Object value) {
    }

    /**
     * The camera's command of each setting and the fields of DeviceParamInfo that hold it: its
     * value (the option's index), and, for a setting with choices, its options and their labels.
     * A command with alternatives ("3038#8005") has a row for each.
     */
    public static final String[][] SETTING_FIELDS = {
            {"1002", "captureResolution", "captureResolutionOptions", "captureResolutionLabels"},
            {"2003", "recordFileDuration", "recordFileDurationOptions", "recordFileDurationLabels"},
            {"2004", "wdrSwitch", null, null},
            {"2005", "movieExposure", "movieExposureOptions", "movieExposureLabels"},
            {"2007", "voiceMicrophone", null, null},
            {"2008", "videoOsd", null, null},
            {"2011", "gSensor", "gSensorOptions", "gSensorLabels"},
            {"2012", "autoRecord", null, null},
            {"2023", "allMirrorMode", null, null},
            {"2026", "tiltSnapshootSwitch", null, null},
            {"2027", "powerSaveSwitch", null, null},
            {"2028", "devWorkMode", null, "devWorkModeLabels"},
            {"2029", "micSensitivity", "micSensitivityOptions", "micSensitivityLabels"},
            {"2030", "horizontalMirrorMode", null, null},
            {"2031", "osdSpeed", null, null},
            {"2032", "videoEncode", "videoEncodeOptions", "videoEncodeLabels"},
            {"3008", "language", "languageOptions", "languageLabels"},
            {"3009", "displayMode", "displayModeOptions", "displayModeLabels"},
            {"3038", "parkingSensor", "parkingSensorOptions", "parkingSensorLabels"},
            {"8005", "parkingSensor", "parkingSensorOptions", "parkingSensorLabels"},
            {"3040", "timelapseRecFrameRate", "timelapseRecFrameRateOptions", "timelapseRecFrameRateLabels"},
            {"6013", "timelapseRecFrameRate", "timelapseRecFrameRateOptions", "timelapseRecFrameRateLabels"},
            {"9967", "timelapseRecFrameRate", "timelapseRecFrameRateOptions", "timelapseRecFrameRateLabels"},
            {"3041", "timelapseRecDuration", "timelapseRecDurationOption", "timelapseRecDurationLabels"},
            {"6015", "timelapseRecDuration", "timelapseRecDurationOption", "timelapseRecDurationLabels"},
            {"8050", "timelapseRecDuration", "timelapseRecDurationOption", "timelapseRecDurationLabels"},
            {"9968", "timelapseRecDuration", "timelapseRecDurationOption", "timelapseRecDurationLabels"},
            {"3101", "parkProtect", null, null},
            {"6017", "voltageIndex", "voltageOptions", "voltageLabels"},
            {"6019", "formateType", null, "formateTypeLabels"},
            {"6020", "formateTimeDuration", null, "formateTimeDurationLabels"},
            {"8009", "voiceSpeakerSwitch", null, null},
            {"8021", "screenDormant", "screenDormantOptions", "screenDormantLabels"},
            {"8022", "theme", null, "themeLabels"},
            {"8023", "voiceCtrlSwitch", null, null},
            {"8038", "startupVoiceSwitch", null, null},
            {"9955", "startupVoiceSwitch", null, null},
            {"8052", "voiceSpeaker", "voiceSpeakerOptions", "voiceSpeakerLabels"},
            {"8060", "autoScreenSaverDuration", "autoScreenSaverDurationOptions", "autoScreenSaverDurationLabels"},
            {"9129", "speedUnit", "speedUnitOptions", "speedUnitLabels"},
            {"9130", "videoFileFormat", null, "videoFileFormatLabels"},
            {"9134", "slowMotionPlay", null, "slowMotionPlayLabels"},
            {"9135", "toneSwitch", null, null},
            {"9137", "parkMode", "parkModeOptions", "parkModeLabels"},
            {"9138", "motionDetect", "motionDetectOptions", "motionDetectLabels"},
            {"9139", "motionCheck", null, null},
            {"9973", "emotionTip", null, null},
            {"9984", "allMirrorMode", null, null}};

    /**
     * Linear scan returning the first row whose column 0 equals cmd, or null when no row matches.
     * For example, both "3038" and "8005" yield the parkingSensor fields.
     */
    public static String[] settingFields(String cmd) {
        for (String[] row : SETTING_FIELDS) {
            if (row[0].equals(cmd)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The current values (3014): each Cmd element is followed by a Status holding the setting's
     * value. The record resolution (2002) becomes the option of videoGraphicQCOptions with that
     * index.
     */
    public void applySettingValues(Device device, Document document) {
        // Cmd elements are handled in document order. Each one is paired with the element sibling
        // that follows it.
        NodeList cmds = document.getElementsByTagName("Cmd");
        for (int i = 0; i < cmds.getLength(); i++) {
            String cmd = cmds.item(i).getTextContent().trim();
            // Whitespace text between Cmd and Status is also a sibling node. The loop skips such
            // non-element nodes until it reaches the next element.
            Node status = cmds.item(i).getNextSibling();
            while (status != null && status.getNodeType() != Node.ELEMENT_NODE) {
                status = status.getNextSibling();
            }
            // A Cmd whose next element is missing or is not a Status is skipped.
            if (status == null || !"Status".equals(status.getNodeName())) {
                continue;
            }
            int value;
            try {
                // A Status that is not an integer skips only that setting.
                value = Integer.parseInt(status.getTextContent().trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // The record resolution is not stored as a plain int. It selects the
            // videoGraphicQCOptions entry whose index equals the value. With several matches the
            // last one wins, and with none videoGraphicQC stays unchanged.
            if ("2002".equals(cmd)) {
                for (DeviceParamInfo.RecordResolutionInfo info : device.params.videoGraphicQCOptions) {
                    if (info.index == value) {
                        device.params.videoGraphicQC = info;
                    }
                }
                continue;
            }
            // Commands without a row in SETTING_FIELDS are ignored.
            String[] fields = settingFields(cmd);
            if (fields != null) {
                try {
                    // Column 1 names an int field of DeviceParamInfo, set to the raw status. For
                    // example, Cmd 2011 with Status 2 sets gSensor to 2.
                    DeviceParamInfo.class.getField(fields[1]).setInt(device.params, value);
                } catch (ReflectiveOperationException e) {
                    // every name of SETTING_FIELDS is a field of DeviceParamInfo
                }
            }
        }
    }

    /**
     * The settings' choices (3031): {@code <Item><Cmd/><MenuList><Option><Index/><Id/></Option>...}.
     * Index is the camera's value of an option and Id its label.
     */
    public void applySettingOptions(Device device, Document document) {
        // Every Item element is read, wherever it sits in the document.
        NodeList items = document.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // An Item with no Cmd gives "", which matches no row and no special case.
            String cmd = text(item, "Cmd");
            NodeList options = item.getElementsByTagName("Option");
            // values and labels are parallel arrays: slot j of each comes from the same Option.
            String[] values = new String[options.getLength()];
            String[] labels = new String[options.getLength()];
            for (int j = 0; j < options.getLength(); j++) {
                // A missing Index or Id gives "" in that slot.
                values[j] = text((Element) options.item(j), "Index");
                labels[j] = text((Element) options.item(j), "Id");
            }
            if ("2002".equals(cmd)) {
                List<DeviceParamInfo.RecordResolutionInfo> list = new ArrayList<DeviceParamInfo.RecordResolutionInfo>();
                for (int j = 0; j < values.length; j++) {
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    // The 2002 Index texts must be integers. parseInt is not guarded here, so a
                    // NumberFormatException leaves this method.
                    info.index = Integer.parseInt(values[j]);
                    info.name = labels[j];
                    // The Index is kept both as an int for matching in applySettingValues and as
                    // its text.
                    info.value = values[j];
                    list.add(info);
                }
                // The whole list and the label array are replaced, not merged with earlier ones.
                device.params.videoGraphicQCOptions = list;
                device.params.videoGraphicQCLabels = labels;
                continue;
            }
            String[] fields = settingFields(cmd);
            if (fields == null) {
                continue;
            }
            try {
                // A null column means DeviceParamInfo has no such field for the setting. For
                // example, devWorkMode gets labels only, and wdrSwitch gets neither options nor
                // labels.
                if (fields[2] != null) {
                    DeviceParamInfo.class.getField(fields[2]).set(device.params, values);
                }
                if (fields[3] != null) {
                    DeviceParamInfo.class.getField(fields[3]).set(device.params, labels);
                }
            } catch (ReflectiveOperationException e) {
                // every name of SETTING_FIELDS is a field of DeviceParamInfo
            }
        }
    }

    /**
     * getElementsByTagName searches all descendants in document order. The first match is taken,
     * trimmed, or "" when there is none.
     */
    public static String text(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
