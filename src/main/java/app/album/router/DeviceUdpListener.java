/*
 * Turns each UDP datagram from the camera into key/value pairs and feeds them to the parser
 * methods the HTTP mailbox replies use, for the device this listener was built for.
 */
package app.album.router;

import app.camera.msg.MstarApiSender;
import app.camera.msg.parse.DeviceMsgParser;
import app.kit.base.net.message.MapCmdMessage;
import app.net.udp.UdpSocketHandler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The status an MStar camera pushes over UDP (the mufuvideo flavour): key=value lines, read as the
 * mailbox reads its replies (record and SD card state, live GPS position).
 */
public class DeviceUdpListener implements UdpSocketHandler.Listener {

    public final Device device;
    public final DeviceMsgParser parser = new DeviceMsgParser();

    public DeviceUdpListener(Device device) {
        this.device = device;
    }

    @Override
    public void onReceive(byte[] data) {
        // Parsed like an HTTP reply body, except that the status line is not checked: any
        // key=value lines are read.
        Map<String, String> values = MstarApiSender.parseValues(new String(data, StandardCharsets.UTF_8));
        MapCmdMessage event = new MapCmdMessage();
        event.device = device;
        event.values = values;
        // Read as if it were the SD card mailbox reply, so the parser applies that api's rules.
        parser.parseRecordingStatus(AbsApi.Basic_Msg_MailBox_2, device, values);
        parser.parseGpsPosition(device, values, event);
    }
}
