/*
 * Turns command replies into device updates: dispatchCmd accepts only successful CmdEvent replies
 * that carry a parameter map, then passes the event's device, command name and parameters to the
 * subclass's applyParams, which usually delegates to the JieliCmdHelper built here.
 */
package app.camera.cmd.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.sdk.core.modules.camera.api.ApiHandler;
import app.sdk.core.modules.camera.device.jieli.cmd.event.CmdEvent;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class BaseCmdHandler implements ApiHandler {

    /**
     * Created in the constructor, so each handler has its own helper and its own last GPS sample.
     */
    public JieliCmdHelper helper;

    public BaseCmdHandler(){
        this.helper = new JieliCmdHelper();
    }

    public abstract void applyParams(Device device, String cmd, ArrayMap<String, String> params);

    @Override
    public void dispatchCmd(AbsApi api, ApiEvent event) {
        // Events of any other type, or with any nonzero code, are dropped silently.
        if (event instanceof CmdEvent && event.code == 0) {
            CmdEvent e = (CmdEvent) event;
            CmdInfo reply = e.cmdInfo;
            if (reply == null) return;

            ArrayMap<String, String> params = reply.getParams();
            if (params == null) return;

            applyParams((Device)event.device, e.cmd, params);
        }
    }

    @Override
    public String getDeviceLabel(AbsApi api, Device device) {
        return "";
    }

    @Override
    public String describeResult(AbsApi api, ApiRequest request) {
        return null;
    }
}
