/*
 * Sends one HTTP request per api call and turns the reply into device state. execute asks
 * buildAction for the action text, fetches it, and wraps the body either as XML or as key/value
 * pairs. When the status is 0 it passes the pairs to handleReply, which picks the DeviceMsgParser
 * method for the api. Some replies start further requests through execute itself: a record-state
 * set is followed by a get, and a mailbox poll by the extra status requests the table supports.
 * One parser instance serves all these calls.
 */
package app.camera.msg;

import app.album.router.AlbumDeviceRouter;
import app.album.router.command.CommandEntry;
import app.camera.msg.parse.DeviceMsgParser;
import app.detect.NetworkConstants;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.MapCmdMessage;
import app.util.StringUtils;
import core.net.XmlResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

/**
 * The MStar family's sender: HTTP GET of http://<camera>/cgi-bin/Config.cgi?action=<action>, the
 * action being the api's entry in the camera's command table (Device.cmdMap) or else its
 * propertyQuery, with the value appended. A reply is a status line (0 = done), a message line and
 * key=value lines, kept with lower-case keys (a MapCmdMessage) and handed to the DeviceMsgParser
 * method of the api; a "dir" (file list) reply is DCIM XML (an XmlResponse).
 * <p>
 * The mailbox: the heartbeat's Basic_Msg_MailBox (record state) is followed by the table's other
 * status requests, the SD card (Basic_Msg_MailBox_2) and the live GPS position.
 */
public class MstarApiSender extends AbsDevApiSender {

    /** What each mailbox poll asks after the record state, where the camera's table names it. */
    public static final AbsApi[] MAILBOX = {AbsApi.Basic_Msg_MailBox_2, AbsApi.DEV_GET_REALTIME_GPS_POS};

    public final DeviceMsgParser parser = new DeviceMsgParser();

    @Override
    public ApiEvent execute(Device dev, AbsApi api, Object param) {
        String action = buildAction(dev, api, param);
        // With no table entry and no propertyQuery, the failure event is returned without any
        // network call.
        if (action == null) {
            return new ApiEvent(-1);
        }
        String body = httpGet("http://" + dev.ipAddrStr + NetworkConstants.HTTP_URL_PRE_MSTAR + action);
        ApiEvent event;
        Map<String, String> values = null;
        // Once the "action=" prefix is stripped, file list actions start with "dir&", and their
        // body is XML rather than key=value lines.
        if (action.startsWith("dir&")) {
            XmlResponse xml = new XmlResponse();
            xml.document = parseXml(body);
            // A null body, or XML that fails to parse, gives code -1.
            xml.code = xml.document == null ? -1 : 0;
            event = xml;
        } else {
            MapCmdMessage reply = new MapCmdMessage();
            reply.code = statusOf(body);
            // values stays null for XML replies, so handleReply is never called for a file list.
            reply.values = values = parseValues(body);
            event = reply;
        }
        event.device = dev;
        event.category = api.category;
        event.text = body == null ? "" : body;
        // Replies with a nonzero or unreadable status are returned as they are, without touching
        // the device or sending follow-up requests.
        if (event.code == 0 && values != null) {
            handleReply(dev, api, values, event);
            if (api == AbsApi.Basic_Msg_MailBox) {
                for (AbsApi next : MAILBOX) {
                    if (entryOf(dev, next) != null) {
                        // Each follow-up is a nested execute whose api is not Basic_Msg_MailBox,
                        // so it starts no further chain. Its event is dropped, and the caller gets
                        // the first reply's event.
                        execute(dev, next, null);
                    }
                }
            }
        }
        return event;
    }

    /**
     * The reply's values into the device, by the parser method of the api.
     */
    public void handleReply(Device dev, AbsApi api, Map<String, String> values, ApiEvent event) {
        switch (api) {
            case Basic_Device_GetBaseinfo:
                parser.parseDeviceUuid(dev, values);
                break;
            case DEV_GET_VERSION:
                parser.parseFirmwareVersion(dev, values);
                break;
            case DEV_GET_BATTERY_STATUS:
                parser.parseBattery(dev, values);
                break;
            case DEV_SDCARD_STATUS_QUERY:
                // the eMMC's entry in the storage list takes the card's figures: the card first
                parser.parseSdcardStatus(dev, values);
                parser.parseEmmcStatus(dev, values);
                break;
            case DEV_EMMC_STATUS_QUERY:
                parser.parseEmmcStatus(dev, values);
                break;
            case Config_Video_RecordResolution_Capability:
                parser.parseRecordResolutions(dev, values);
                break;
            case Config_All_Items_Value:
                // the offered resolutions first: the current one is picked among them
                parser.parseRecordResolutions(dev, values);
                parser.parseCameraParams(dev, values);
                break;
            case Media_Play_GetCameraNum:
                parser.parseStreamType(dev, values);
                break;
            case Basic_Msg_MailBox:
            case Basic_Msg_MailBox_2:
            case Media_Video_GetRecordStatus:
                parser.parseRecordingStatus(api, dev, values);
                break;
            case Media_Video_SetRecordStatus:
                // the set's reply tells no state: the camera's record state after it
                execute(dev, AbsApi.Media_Video_GetRecordStatus, null);
                break;
            case DEV_GET_REALTIME_GPS_POS:
                parser.parseGpsPosition(dev, values, event);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasRequest(Device dev, AbsApi api) {
        // True when either the table or the api's propertyQuery gives an action; no request is
        // sent.
        return buildAction(dev, api, null) != null;
    }

    public static CommandEntry entryOf(Device dev, AbsApi api) {
        // The table is keyed by the AbsApi constant's name, and a device without a table has no
        // entries.
        return dev.cmdMap == null ? null : dev.cmdMap.getMap().get(api.name());
    }

    /**
     * The action of the request, null when the camera has none for the api. The table's forms
     * "Config.cgg?action=..." and "action=..." are the same action. A value goes after the
     * action's trailing '=' or into its %s: a list page gives its offset (and its size as count),
     * a file its camera path, a Wi-Fi name or password ({"username"|"password": ...}) its text, a
     * date the camera's yyyy$MM$dd$HH$mm$ss$, and a number (a boolean: 1 true) the option of that
     * index where the entry has options.
     */
    public String buildAction(Device dev, AbsApi api, Object param) {
        CommandEntry entry = entryOf(dev, api);
        // A table entry with an empty value falls back to the api's propertyQuery, as does an api
        // missing from the table.
        String action = entry != null && !StringUtils.isEmpty(entry.value) ? entry.value : api.propertyQuery;
        if (StringUtils.isEmpty(action)) {
            return null;
        }
        int start = action.indexOf("action=");
        if (start >= 0) {
            // Everything up to and including "action=" is dropped:
            // "Config.cgi?action=set&property=Videores&value=" becomes
            // "set&property=Videores&value=".
            action = action.substring(start + "action=".length());
        }
        Object value = param;
        if (value instanceof AlbumDeviceRouter.FileListParams) {
            AlbumDeviceRouter.FileListParams page = (AlbumDeviceRouter.FileListParams) value;
            // The page size replaces the first count=<digits>, and the offset becomes the value.
            action = action.replaceFirst("count=\\d+", "count=" + page.pageSize);
            value = page.offset;
        } else if (value instanceof RemoteFile) {
            value = ((RemoteFile) value).remoteUrl;
        } else if (value instanceof Boolean) {
            // Turned into 1 or 0 before the options step, so a boolean can also select option 0 or
            // 1.
            value = (Boolean) value ? 1 : 0;
        } else if (value instanceof JSONObject) {
            value = ((JSONObject) value).optString(api == AbsApi.Manage_Wifi_Password ? "password" : "username");
        } else if (api == AbsApi.Basic_Device_SetDate && value instanceof Long) {
            // Date reads the value as milliseconds since the epoch; the format uses the default
            // time zone and writes the '$' characters literally.
            value = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$").format(new Date((Long) value));
        }
        if (value instanceof Integer && entry != null && entry.options != null
                && (Integer) value >= 0 && (Integer) value < entry.options.length) {
            // An index into the options: with {"1080P", "720P", "480P"}, the value 2 becomes
            // "480P" and the action ends "...&value=480P". An index out of range is sent as the
            // number itself.
            value = entry.options[(Integer) value];
        }
        if (action.contains("%s")) {
            // A %s template takes the value in place, or "" when there is no value.
            return String.format(action, value == null ? "" : value);
        }
        // Without %s, the value is appended only when the action ends with '='; otherwise it is
        // dropped.
        if (value != null && action.endsWith("=")) {
            action += value;
        }
        return action;
    }

    /**
     * The status of the reply's first line; -1 without a reply or with another first line.
     */
    public static int statusOf(String body) {
        if (body == null) {
            return -1;
        }
        // Only the first line counts: "0\nOK\nkey=v" gives 0.
        String first = body.trim().split("\n", 2)[0].trim();
        try {
            return Integer.parseInt(first);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The key=value lines of a reply, keys lower-cased (DeviceMsgParser looks them up so).
     */
    public static Map<String, String> parseValues(String body) {
        Map<String, String> values = new HashMap<String, String>();
        if (body == null) {
            return values;
        }
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            // eq > 0 skips lines without '=', such as the status and message lines, and lines that
            // start with '='. Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
            // A later duplicate key overwrites an earlier one, and trim removes a trailing '\r'.
            if (eq > 0) {
                values.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
        }
        return values;
    }

    public static org.w3c.dom.Document parseXml(String body) {
        if (body == null) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any parse error gives null, which execute turns into code -1.
            return null;
        }
    }
}
