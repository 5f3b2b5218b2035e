/*
 * Turns the outcome of one command exchange, or one pushed topic, into an ApiEvent whose code the
 * common reply path can read.
 */
package app.sdk.core.modules.camera.device.jieli.cmd.event;

import app.kit.base.net.message.ApiEvent;

import com.jieli.lib.dv.control.json.bean.CmdInfo;

/**
 * A Jieli camera's message: its topic (cmd) and the message itself (cmdInfo, null when the camera
 * did not answer). code is 0, the camera's error number, or -1 when nothing came.
 */
public class CmdEvent extends ApiEvent {

    public String cmd;
    public CmdInfo cmdInfo;

    public CmdEvent(String cmd, CmdInfo cmdInfo) {
        this.cmd = cmd;
        this.cmdInfo = cmdInfo;
        // Once a reply exists, only the camera's getErrorType decides the code. A missing reply
        // gets -1 so it cannot pass as success.
        this.code = cmdInfo == null ? -1 : cmdInfo.getErrorType();
    }

    /** The camera sent the topic's values (no error). */
    public boolean isValid() {
        // Both checks matter: a valid event is one that has a message object and no error code.
        return code == 0 && cmdInfo != null;
    }
}
