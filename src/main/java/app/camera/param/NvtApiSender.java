/*
 * Sends Novatek apis as HTTP GETs and runs their XML replies through one of three CommandHandlers,
 * chosen by the api's category. execute builds the command with the handler, fetches it from the
 * device's IP address, parses the body and derives the code from the reply's Status. It then lets
 * the handler update the device. logon, setMediaRecordStatus and setDeviceDatetime build on
 * execute or the superclass and add follow-up steps.
 */
package app.camera.param;

import app.camera.remote.RemoteImageCreator;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import core.net.XmlResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The Novatek family's sender: HTTP GET of the handler's command on the camera, the XML reply
 * handed back to the handler of the api's category.
 */
public class NvtApiSender extends AbsDevApiSender {

    public final CommandHandler baseHandler = new CommandHandler();
    public final CommandHandler mediaHandler = new MediaCommandHandler();
    public final CommandHandler manageHandler = new ManageCommandHandler();

    /**
     * Category 3 goes to the media handler and 6 to the manage handler. Every other category uses
     * the base handler.
     */
    public CommandHandler handlerOf(AbsApi api) {
        switch (api.category) {
            case 3:
                return mediaHandler;
            case 6:
                return manageHandler;
            default:
                return baseHandler;
        }
    }

    @Override
    public boolean hasRequest(Device dev, AbsApi api) {
        // Only apis with a customUrl can be sent. buildPrefix expects that url to hold "cmd=".
        return api.customUrl != null;
    }

    @Override
    public ApiEvent execute(Device dev, AbsApi api, Object param) {
        if (!hasRequest(dev, api)) {
            return new ApiEvent(-1);
        }
        CommandHandler handler = handlerOf(api);
        ApiRequest request = new ApiRequest();
        request.device = dev;
        request.param = param;
        // buildCommand writes the command into the request; its return value is not used.
        handler.buildCommand(api, request);
        // If a handler left no command, the bare prefix is sent.
        if (request.command == null) {
            request.command = handler.buildPrefix(api, dev);
        }
        XmlResponse response = new XmlResponse();
        response.device = dev;
        response.category = api.category;
        // The command starts with the path, for example "/?custom=1&cmd=3014", so it follows the
        // address directly.
        String body = httpGet("http://" + dev.ipAddrStr + request.command);
        // With no body, the reply has code -1 and the handler is never called.
        if (body == null) {
            response.code = -1;
            return response;
        }
        response.text = body;
        response.document = parse(body);
        // An unparsable body gives -1. Otherwise the code is the reply's first Status, or 0 when
        // there is none.
        response.code = response.document == null ? -1 : statusOf(response.document);
        // The handler runs whatever the code. The base handler checks the code itself for most
        // apis.
        handler.handleResponse(api, response);
        // The live snapshot image is built only from a successful reply.
        if (api == AbsApi.Media_Snapshot_TakePhotoByLive && response.code == 0) {
            response.data = RemoteImageCreator.createRemoteImage(response);
        }
        return response;
    }

    /**
     * The logon, then where the camera streams its live view (2019: MovieLiveViewLink).
     */
    @Override
    public ApiEvent logon(Device dev) {
        ApiEvent event = super.logon(dev);
        if (event.code == 0) {
            // handleResponse stores the MovieLiveViewLink in device.streamLiveUrl. The returned
            // event stays the logon's own.
            execute(dev, AbsApi.Media_Video_GetStreamUrl);
        }
        return event;
    }

    /**
     * The camera records (or stops) as asked: the device's record state follows when it accepts.
     */
    @Override
    public ApiEvent setMediaRecordStatus(Device dev, boolean start) {
        ApiEvent event = super.setMediaRecordStatus(dev, start);
        // The local record state changes only when the camera accepts.
        if (event.code == 0) {
            if (start) {
                dev.recordInfo.started();
            } else {
                dev.recordInfo.stoped();
            }
        }
        return event;
    }

    /**
     * Date, then time: the camera sets them by two commands.
     */
    @Override
    public ApiEvent setDeviceDatetime(Device dev) {
        // One timestamp is used for both calls, so the date and the time describe the same
        // instant.
        long now = System.currentTimeMillis();
        ApiEvent event = execute(dev, AbsApi.Basic_Device_SetDate, now);
        // The time is sent only after the date succeeds. Otherwise the date's failing event is
        // returned.
        return event.code == 0 ? execute(dev, AbsApi.Basic_Device_SetTime, now) : event;
    }

    public static Document parse(String body) {
        try {
            // The body is trimmed before parsing. Any parse or configuration exception gives null,
            // which execute turns into -1.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reply's Status (0 = done); a reply without one (a list) counts as done.
     */
    public static int statusOf(Document document) {
        // Only the first Status element of the document counts.
        NodeList status = document.getElementsByTagName("Status");
        if (status.getLength() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(status.item(0).getTextContent().trim());
        } catch (NumberFormatException e) {
            // A non-numeric Status counts as a failure.
            return -1;
        }
    }
}
