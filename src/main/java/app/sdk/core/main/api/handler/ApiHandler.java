package app.sdk.core.main.api.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The JSON "app" family's request handler, one per AbsApi category (device/dispatch): it builds a
 * request, applies its reply and the messages the camera pushes.
 */
public interface ApiHandler {

    /**
     * The api's path after the family's prefix.
     */
    String getApiPath(AbsApi api, Device device);

    /**
     * Writes the whole path, with the value of apiRequest.data appended, into apiRequest.url.
     */
    String buildRequest(AbsApi api, ApiRequest apiRequest);

    /**
     * A message the camera pushed: type is its ViiMailMsg, msgData the whole JSONObject.
     */
    void onMailMsg(Device device, Object type, Object msgData);

    /**
     * Applies a reply (an ApiReply whose data is the reply's JSON) to its device.
     */
    void handleResponse(AbsApi api, ApiEvent result);
}
