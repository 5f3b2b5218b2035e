package app.kit.sdk.main.api.spi;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The handler of one category of requests of a CGI camera: it names the request, gives its value,
 * applies the reply to the device and takes the camera's pushed messages.
 */
public interface ApiHandler {

    /** The request path of api on this device (the part before the value). */
    String lookupValue(AbsApi api, Device device);

    /** The value appended to the path; may replace req.cmd (the path) instead. */
    String getParamValue(AbsApi api, ApiRequest req);

    /** Applies the camera's reply to api to the device (msg.device). */
    void applySetting(AbsApi api, ApiEvent msg);

    /** A message the camera pushed (msg its kind, data what it carries). */
    void onEvent(Device device, Object msg, Object data);
}
