/*
 * Sends each AbsApi as one HTTP GET and turns the JSON envelope of the reply into an ApiReply.
 * handlerOf chooses one of four dispatchers, which first builds the request URL and later applies
 * the reply, so both halves of a call go through the same object. logon extends the base logon
 * with a fixed round of reads. It then starts a ViiMailReader sharing the same dispatchers, so
 * pushed messages reach the objects that also handle replies.
 */
package com.dalterex.app.core.custom.impl.soc.vii;

import app.detect.NetworkConstants;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.sdk.common.net.event.ApiReply;
import app.sdk.core.main.api.handler.ApiHandler;
import app.util.StringUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import org.json.JSONException;
import org.json.JSONObject;

import device.dispatch.AlbumDispatcher;
import device.dispatch.BasicDispatcher;
import device.dispatch.ConfigDispatcher;
import device.dispatch.MediaDispatcher;

/**
 * The JSON "app" family's sender (devApiType 10): HTTP GET of {@code http://<camera>/app/<path>},
 * the path built by the dispatcher of the api's category. The camera answers
 * {"result":0,"info":<object|array>}; result becomes the reply's code and info its data, which the
 * same dispatcher applies to the device.
 */
public class ViiApiSender extends AbsDevApiSender {

    public final BasicDispatcher basicDispatcher = new BasicDispatcher();
    public final MediaDispatcher mediaDispatcher = new MediaDispatcher();
    public final ConfigDispatcher configDispatcher = new ConfigDispatcher();
    public final AlbumDispatcher albumDispatcher = new AlbumDispatcher();
    /** The reader of the camera's pushed messages, from logon on. */
    public ViiMailReader mailReader;

    /**
     * Device status and media go to the media dispatcher, settings and the language (sent as the
     * phone's) to the config one, files to the album one, the rest (basic, manage) to the basic one.
     */
    public ApiHandler handlerOf(AbsApi api) {
        // Checked before the category switch, so the language set goes to the config dispatcher
        // whatever its category.
        if (api == AbsApi.Basic_Device_SetLanguage) {
            return configDispatcher;
        }
        switch (api.category) {
            case 1:
            case 3:
                return mediaDispatcher;
            case 2:
                return albumDispatcher;
            case 5:
                return configDispatcher;
            // Any category not listed, including unknown ones, falls to the basic dispatcher, so
            // handlerOf never returns null.
            default:
                return basicDispatcher;
        }
    }

    @Override
    public boolean hasRequest(Device dev, AbsApi api) {
        // Any api with a non-empty apiName counts as sendable, whatever the device.
        return !StringUtils.isEmpty(api.apiName);
    }

    @Override
    public ApiEvent execute(Device dev, AbsApi api, Object param) {
        if (!hasRequest(dev, api)) {
            return new ApiEvent(-1);
        }
        ApiHandler handler = handlerOf(api);
        ApiRequest request = new ApiRequest();
        request.device = dev;
        request.data = param;
        // buildRequest must fill request.url; the final URL is the device address, the family
        // prefix and that path.
        handler.buildRequest(api, request);
        ApiReply reply = new ApiReply();
        reply.device = dev;
        reply.category = api.category;
        String body = httpGet("http://" + dev.ipAddrStr + NetworkConstants.HTTP_URL_PRE_EEASY + request.url);
        if (body == null) {
            reply.code = -1;
            return reply;
        }
        reply.text = body;
        JSONObject envelope = parse(body);
        // A body that is not a JSON object, such as a bare array, gets -1 and is not handed to the
        // dispatcher.
        if (envelope == null) {
            reply.code = -1;
            return reply;
        }
        // A missing result reads as -1. info may be an object or an array, and is null when
        // absent.
        reply.code = envelope.optInt("result", -1);
        reply.data = envelope.opt("info");
        // handleResponse runs for any parsed envelope, whatever its result code.
        handler.handleResponse(api, reply);
        if (api == AbsApi.Media_Video_SetRecordStatus && reply.code == 0) {
            // the set's reply tells no state, and the pushed one may come later: read it back
            getMediaRecordStatus(dev);
        }
        return reply;
    }

    /**
     * Opens the session: after the logon, what the camera is (product), its stream and message
     * port, its record state and duration; then listens to its messages.
     */
    @Override
    public ApiEvent logon(Device dev) {
        // The follow-up reads run only after a successful base logon, and their own results are
        // not checked.
        ApiEvent event = super.logon(dev);
        if (event.code == 0) {
            execute(dev, AbsApi.Basic_GetModel);
            execute(dev, AbsApi.Media_Video_GetStreamUrl);
            getMediaRecordStatus(dev);
            getMediaRecordDuration(dev);
            // Closing the previous reader keeps a single listener and EventBus subscriber per
            // sender.
            if (mailReader != null) {
                mailReader.close();
            }
            mailReader = new ViiMailReader(dev, basicDispatcher, mediaDispatcher, configDispatcher, albumDispatcher);
            // mailSocketPort is read only at this point, after the reads above have run.
            mailReader.start(dev.mailSocketPort);
        }
        return event;
    }

    /**
     * The reply's JSON object, null when it is none.
     */
    public static JSONObject parse(String body) {
        try {
            // Leading and trailing whitespace, such as a line ending, is ignored.
            return new JSONObject(body.trim());
        } catch (JSONException e) {
            return null;
        }
    }
}
