/*
 * Looks up the CameraService module on each call and hands the request to its cmdSender, which
 * reaches the device family's sender. The two-argument form sends a null param.
 */
package app.core.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.kit.base.net.message.ApiEvent;

/**
 * Sends one request to the connected camera through the sender of its family.
 */
public class CmdExecutor {

    public static ApiEvent execute(Device dev, AbsApi api) {
        return execute(dev, api, null);
    }

    public static ApiEvent execute(Device dev, AbsApi api, Object param) {
        return DalterexSDK.getModule(CameraService.class).cmdSender.execute(dev, api, param);
    }
}
