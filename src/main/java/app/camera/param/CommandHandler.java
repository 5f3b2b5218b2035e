package app.camera.param;

import app.camera.DeviceXmlUtils;
import app.camera.remote.CameraCapabilityParser;
import app.camera.remote.RemoteFileParser;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import core.net.XmlResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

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
        int start = url.indexOf("cmd=") + 4;
        int end = start;
        while (end < url.length() && (Character.isDigit(url.charAt(end)) || url.charAt(end) == '#')) {
            end++;
        }
        String[] cmds = url.substring(start, end).split("#");
        String cmd = cmds[0];
        for (String c : cmds) {
            if (CameraService.supportCmdSet.contains(c)) {
                cmd = c;
                break;
            }
        }
        return url.substring(0, start) + cmd + url.substring(end);
    }

    /**
     * The prefix, with the value appended where the prefix asks for one (ends in '='). A date or
     * time is sent as the camera's text form.
     */
    public String buildCommand(AbsApi api, ApiRequest apiRequest) {
        String command = buildPrefix(api, (Device) apiRequest.device);
        Object value = apiRequest.param;
        if (value != null && command.endsWith("=")) {
            if (api == AbsApi.Basic_Device_SetDate) {
                value = new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) value));
            } else if (api == AbsApi.Basic_Device_SetTime) {
                value = new SimpleDateFormat("HH:mm:ss").format(new Date((Long) value));
            }
            command += value;
        }
        apiRequest.command = command;
        return "";
    }

    public void handleResponse(AbsApi api, ApiEvent response) {
        if (!(response instanceof XmlResponse)) {
            return;
        }
        XmlResponse xml = (XmlResponse) response;
        Device device = (Device) response.device;
        switch (api) {
            case Album_Event_FileList:
                new RemoteFileParser().parseFileList(response);
                return;
            default:
                break;
        }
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
                device.version = DeviceXmlUtils.getText(xml);
                break;
            case DEV_GET_BATTERY_STATUS:
                device.status.setBatteryCapactiy(DeviceXmlUtils.getIntValue(xml));
                break;
            case DEV_SDCARD_STATUS_QUERY:
                // 1: a card is in and ready; anything else: no card.
                device.status.sdcardState = DeviceXmlUtils.getLongValue(xml) == 1 ? 0 : 99;
                EventBus.getDefault().post(new CameraEBusMsg(589832, device.status.isStorageCanWork()));
                break;
            default:
                break;
        }
    }

    public void onDeviceEvent(Device device, Object s, Object value) {
    }
}
