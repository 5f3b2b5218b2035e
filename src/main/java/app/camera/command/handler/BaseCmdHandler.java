/*
 * Supplies the shared command lookup and an empty event hook for the handlers. lookupValue prefers
 * the device's own command map entry, keyed by the api's enum name, and otherwise returns the
 * api's cgiPath, which also covers a null device or map.
 */
package app.camera.command.handler;

import app.album.router.command.CommandEntry;
import app.kit.sdk.main.api.spi.ApiHandler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class BaseCmdHandler implements ApiHandler {
    @Override
    public String lookupValue(AbsApi api, Device device) {
        if(device!=null && device.cmdMap!=null) {
            CommandEntry e = device.cmdMap.getMap().get(api.name());
            if(e!=null){
                return e.value;
            }
        }
        return api.cgiPath;
    }

    @Override
    public void onEvent(Device device, Object msg, Object data) {

    }

}
