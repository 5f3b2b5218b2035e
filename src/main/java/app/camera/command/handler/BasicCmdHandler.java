/*
 * Produces parameters for logon, logout and clock-setting requests, and passes a successful
 * base-info reply to a BasicCmdSender.
 */
package app.camera.command.handler;

import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.api.impl.cgi.command.sender.BasicCmdSender;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.GregorianCalendar;
import java.util.Map;

public class BasicCmdHandler extends BaseCmdHandler {
    public BasicCmdSender basicCmd = new BasicCmdSender();
    @Override
    public String getParamValue(AbsApi api, ApiRequest req) {
        Device dev = (Device) req.device;
        String value = "";
        switch (api) {
            case Basic_Auth_Logon:
            case Basic_Auth_Logout:
                // Logon and logout both send the device's appIp, so req.device must be a Device
                // for these apis.
                value = dev.appIp;
                break;

            case Basic_Device_SetDate:
                // Uses the current time in the default time zone at the moment of the call, not
                // any time carried by the request.
                GregorianCalendar cal = new GregorianCalendar();
                // Produces a 14-digit yyyyMMddHHmmss string; MONTH is zero-based in Calendar, so
                // March, stored as 2, is written as "03", and every field is zero-padded.
                value = String.format("%04d%02d%02d%02d%02d%02d", cal.get(YEAR), cal.get(MONTH)+1, cal.get(DATE),
                        cal.get(HOUR_OF_DAY), cal.get(MINUTE), cal.get(SECOND));
                break;

            default:
                break;
        }
        return value;
    }

    @Override
    public void applySetting(AbsApi api, ApiEvent msg) {
        // Ignored unless the reply is a MapCmdMessage with code 0 and a non-null value map; only
        // base-info replies are acted on.
        if(msg instanceof MapCmdMessage && msg.code == 0) {
            MapCmdMessage m = (MapCmdMessage) msg;
            Map<String, String> values = m.values;
            if(values == null){
                return ;
            }
            Device dev = (Device) msg.device;
            switch (api){
                case Basic_Device_GetBaseinfo:{
                    basicCmd.queryBaseInfo(dev, values);
                }
                break;

                default:
                    break;
            }
        }
    }
}
