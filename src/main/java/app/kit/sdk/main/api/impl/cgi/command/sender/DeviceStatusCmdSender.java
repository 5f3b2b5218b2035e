/*
 * Maps the camera's card-status word to the numeric card state kept on the device, then posts on
 * the default EventBus whether storage can now be used. Listeners thereby learn of an unplugged or
 * unformatted card as soon as the reply is applied.
 */
package app.kit.sdk.main.api.impl.cgi.command.sender;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Applies the CGI camera's status replies to the device.
 */
public class DeviceStatusCmdSender {

    /**
     * The card state (getsdstatus, key sdstatus): NORMAL 0, OUT 2 (unplugged), NEED_FORMAT 12,
     * FORMATTING 13, anything else 99; then 589832 (storage usable, Boolean) is posted.
     */
    public void querySdcardStatus(Device dev, Map<String, String> values) {
        String state = values.get("sdstatus");
        if ("NORMAL".equals(state)) {
            dev.status.sdcardState = 0;
        } else if ("OUT".equals(state)) {
            dev.status.sdcardState = 2;
        } else if ("NEED_FORMAT".equals(state)) {
            dev.status.sdcardState = 12;
        } else if ("FORMATTING".equals(state)) {
            dev.status.sdcardState = 13;
        } else {
            // A missing key or any word not listed above gives 99.
            dev.status.sdcardState = 99;
        }
        EventBus.getDefault().post(new CameraEBusMsg(589832, dev.status.isStorageCanWork()));
    }
}
