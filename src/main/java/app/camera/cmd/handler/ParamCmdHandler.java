/*
 * Applies Jieli command parameters to a Device through the inherited helper, either from a
 * dispatched event via applyParams or from a raw command and result object via applyParamsFromCmd.
 */
package app.camera.cmd.handler;

import app.sdk.core.modules.camera.device.jieli.cmd.event.CmdEvent;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.dalterex.app.core.modules.camera.model.Device;

public class ParamCmdHandler extends BaseCmdHandler {
    @Override
    public void applyParams(Device device, String cmd, ArrayMap<String, String> params) {
        helper.handleCmd(device, cmd, params);
    }

    @Override
    public void applyParamsFromCmd(Device device, Object cmd, Object commonResult) {
        if (commonResult == null || cmd == null) {
            return;
        }

        if (!(commonResult instanceof CmdEvent)) {
            return;
        }

        CmdEvent e = (CmdEvent) commonResult;
        if (!e.isValid()) {
            return;
        }

        CmdInfo reply = e.cmdInfo;
        if (reply == null) return;

        ArrayMap<String, String> params = reply.getParams();
        if (params == null) return;

        helper.handleCmd(device, (String) cmd, params);
    }
}
