package app.sdk.core.modules.camera.api;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The handler a family's sender gives its requests and the camera's messages to: it builds what
 * the request needs and applies what the camera tells onto the Device.
 */
public interface ApiHandler {

    /** The camera's reply to the request api; applied onto event.device. */
    void dispatchCmd(AbsApi api, ApiEvent event);

    /** The text the camera knows the request api under for this device, "" when it has none. */
    String getDeviceLabel(AbsApi api, Device device);

    /** The request's value as the camera takes it, null when it is sent as given. */
    String describeResult(AbsApi api, ApiRequest request);

    /** A message the camera sent on its own: cmd names it, commonResult carries it. */
    void applyParamsFromCmd(Device device, Object cmd, Object commonResult);
}
