/*
 * Base dispatcher whose request path is simply the API's name; subclasses append parameter values
 * to it.
 */
package device.dispatch;

import app.sdk.core.main.api.handler.ApiHandler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class ApiDispatcher implements ApiHandler {
    @Override
    public String getApiPath(AbsApi api, Device device) {
        return api.apiName;
    }
}
