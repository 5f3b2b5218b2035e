/*
 * Turns each AbsApi call into one HTTP GET and turns its text reply into a MapCmdMessage.
 * handlerOf picks one of six per-category command handlers. That handler supplies the URL path
 * (lookupValue) and the parameter suffix (getParamValue), then applies the parsed reply to the
 * device. hasRequest and execute use the same lookup, so an api counts as sendable exactly when
 * execute would build a URL for it. The record-status query is redirected to the work-mode state
 * query.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import app.camera.command.handler.AlbumCmdHandler;
import app.camera.command.handler.BaseCmdHandler;
import app.camera.command.handler.BasicCmdHandler;
import app.camera.command.handler.ConfigCmdHandler;
import app.camera.command.handler.DeviceStatusCmdHandler;
import app.camera.command.handler.MediaCmdHandler;
import app.camera.command.handler.WifiCmdHandler;
import app.detect.NetworkConstants;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HiSilicon family's sender: HTTP GET of {@code http://<camera>/cgi-bin/hisnet/<path><value>},
 * the path and value given by the handler of the api's category; the reply's {@code var key="value";}
 * pairs become a MapCmdMessage that the handler applies. code is the reply's result (0 when it
 * gives none), -1 when the camera does not answer.
 */
public class HisiApiSender extends AbsDevApiSender {

    /**
     * Captures the name and quoted value of each var assignment. A value cannot contain a double
     * quote, and unquoted values are not matched.
     */
    private static final Pattern PAIR = Pattern.compile("var\\s+([^=\\s]+)\\s*=\\s*\"([^\"]*)\"");

    /**
     * HisiDeviceRouter reads two of these handlers directly: deviceStatusHandler for the mail
     * socket and albumHandler for the album listing.
     */
    public final DeviceStatusCmdHandler deviceStatusHandler = new DeviceStatusCmdHandler();
    public final AlbumCmdHandler albumHandler = new AlbumCmdHandler();
    public final MediaCmdHandler mediaHandler = new MediaCmdHandler();
    public final ConfigCmdHandler configHandler = new ConfigCmdHandler();
    public final WifiCmdHandler wifiHandler = new WifiCmdHandler();
    public final BasicCmdHandler basicHandler = new BasicCmdHandler();

    /** The handler of the api's category, null for a category this family has none of. */
    public BaseCmdHandler handlerOf(AbsApi api) {
        // A category with no case here, such as 4, returns null, which makes hasRequest false and
        // makes execute fail with -1.
        switch (api.category) {
            case 1:
                return deviceStatusHandler;
            case 2:
                return albumHandler;
            case 3:
                return mediaHandler;
            case 5:
                return configHandler;
            case 6:
                return wifiHandler;
            case 7:
                return basicHandler;
            default:
                return null;
        }
    }

    @Override
    public boolean hasRequest(Device dev, AbsApi api) {
        BaseCmdHandler handler = handlerOf(api);
        // True only when the category has a handler and that handler maps this api to a path for
        // this device.
        return handler != null && handler.lookupValue(api, dev) != null;
    }

    @Override
    public ApiEvent execute(Device dev, AbsApi api, Object param) {
        BaseCmdHandler handler = handlerOf(api);
        String path = handler == null ? null : handler.lookupValue(api, dev);
        if (path == null) {
            // No request is sent; the plain ApiEvent carries only the -1 code.
            return new ApiEvent(-1);
        }
        ApiRequest request = new ApiRequest();
        request.device = dev;
        request.param = param;
        request.cmd = path;
        // The value suffix is computed before the URL is built, and the URL reads request.cmd only
        // after this call.
        String value = handler.getParamValue(api, request);
        MapCmdMessage reply = new MapCmdMessage();
        reply.device = dev;
        reply.category = api.category;
        String body = httpGet("http://" + dev.ipAddrStr + NetworkConstants.HTTP_URL_PRE_HISILICON
                + request.cmd + value);
        // When httpGet gives null the reply carries -1, and the handler is never asked to apply
        // anything.
        if (body == null) {
            reply.code = -1;
            return reply;
        }
        reply.text = body;
        reply.values = parse(body);
        // code comes from the parsed pairs, and applySetting runs whatever that code is, including
        // a camera error code.
        reply.code = codeOf(reply.values);
        handler.applySetting(api, reply);
        return reply;
    }

    /**
     * The camera tells whether it records in its work state (its record command has no query).
     */
    @Override
    public ApiEvent getMediaRecordStatus(Device dev) {
        // Goes through execute, so the work-state reply is parsed and then applied by the handler
        // of that api's category.
        return execute(dev, AbsApi.Media_Work_GetWorkModeState);
    }

    /** The reply's {@code var key="value";} pairs, in order. */
    public static Map<String, String> parse(String body) {
        Map<String, String> values = new LinkedHashMap<>();
        Matcher m = PAIR.matcher(body);
        // A repeated key keeps its first position in the map but takes the later value. For
        // example, var a="1"; var a="2"; yields a=2.
        while (m.find()) {
            values.put(m.group(1), m.group(2));
        }
        return values;
    }

    /** The reply's result: 0 done (also when it gives none), the camera's code, -1 unreadable. */
    public static int codeOf(Map<String, String> values) {
        String result = values.get("result");
        if (result == null) {
            return 0;
        }
        try {
            // Surrounding spaces are allowed: " 0 " gives 0, while "ok" gives -1.
            return Integer.parseInt(result.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
