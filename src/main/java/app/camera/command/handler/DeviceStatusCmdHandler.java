/*
 * Keeps a device's recording, SD card and GPS state in step with replies and pushed device
 * messages, announcing changes on the default EventBus as CameraEBusMsg codes. applySetting stores
 * the work mode from a battery reply and hands SD card replies to a DeviceStatusCmdSender. onEvent
 * reacts to a HisiMailMsg by updating dev.recordInfo or dev.status, and for an inserted card it
 * triggers fresh queries through the CameraService module.
 */
package app.camera.command.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.api.impl.cgi.command.sender.DeviceStatusCmdSender;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import app.kit.sdk.main.location.gps.model.GpsStatusInfo;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class DeviceStatusCmdHandler extends BaseCmdHandler {
    public DeviceStatusCmdSender deviceStatusCmd = new DeviceStatusCmdSender();

    @Override
    public String getParamValue(AbsApi api, ApiRequest req) {
            // No api has a case, so every request gets the empty string.
            String value = "";
        switch(api){


            default:
                break;
        }
        return value;
    }

    @Override
    public void applySetting(AbsApi api, ApiEvent msg) {
        if(msg instanceof MapCmdMessage && msg.code == 0) {
            MapCmdMessage m = (MapCmdMessage) msg;
            Map<String, String> values = m.values;
            if(values == null){
                return ;
            }
            Device dev = (Device) msg.device;
            switch (api){

                case DEV_GET_BATTERY_STATUS:{
                    // Reads the same map as values; a missing key stores null into workMode.
                    dev.status.workMode = m.values.get("workmode");
                }
                break;

                case DEV_SDCARD_STATUS_QUERY:{
                    deviceStatusCmd.querySdcardStatus(dev, values);
                }
                break;
                default:
                    break;
            }
        }
    }



    /**
     * msg must be a HisiMailMsg. data is read only for GPS_INFO, where it must be a JSONObject.
     */
    @Override
    public void onEvent(Device dev, Object msg, Object data) {
        switch ((HisiMailMsg)msg){
            case COLLISION_REC_START://碰撞锁定录像
                // The two collision messages set and clear the sensor recording flag and post the
                // new value.
                dev.recordInfo.isSensorRecOn = true;
                EventBus.getDefault().post(new CameraEBusMsg(264450,
                        Boolean.valueOf(true)));
                break;
            case COLLISION_REC_END:
                //碰撞锁定录像
                dev.recordInfo.isSensorRecOn = false;
                EventBus.getDefault().post(new CameraEBusMsg(264450,
                        Boolean.valueOf(false)));
                break;
            case SD_OUT:
                // Marks the card as state 2; if recording was running it is stopped and no event
                // is posted, otherwise 589832 is posted with false.
                dev.status.sdcardState = 2;
                if (dev.recordInfo.isStarted) {
                    dev.recordInfo.stoped();
                    return;
                }
                EventBus.getDefault().post(new CameraEBusMsg(589832, Boolean.valueOf(false)));
                return;
            case SD_IN:
                // With no CameraService module registered nothing happens; otherwise card presence
                // and record status are queried, and 264449 is posted only if recordInfo already
                // shows recording started.
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                if (cameraService != null) {
                    cameraService.cmdSender.sdcardPresentQuery(dev);
                    cameraService.cmdSender.getMediaRecordStatus(dev);
                    if (dev.recordInfo.isStarted) {
                        EventBus.getDefault().post(new CameraEBusMsg(264449, Boolean.valueOf(true)));
                        return;
                    }
                    return;
                }
                return;
            case REC_START:
                dev.recordInfo.started();
                break;
            case GPS_INFO:
                JSONObject json = (JSONObject)data;
                String info = json.optString("info");
                GpsStatusInfo gpsStatusInfo = new GpsStatusInfo(info);
                // The reading counts as usable only when it is valid by itself and also passes
                // GpsStatusChecker; this flag decides the 265729 post below.
                int gpsStatusValid = gpsStatusInfo.isValid() && GpsStatusChecker.check(gpsStatusInfo) ? 1 : 0;
                // While gpsStatus still holds -99, the first reading is stored and posted under
                // 589831; because it is stored first, the change check below sees no difference
                // for that same reading, so 265731 is not posted for it.
                if (dev.status.gpsStatus == -99) {
                    dev.status.gpsStatus = gpsStatusInfo.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg(589831, Integer.valueOf(dev.status.gpsStatus)));
                }

                // Later readings post 265731 with the full info each time the status value differs
                // from the stored one, for example a stored 1 followed by a reading of 2.
                if (dev.status.gpsStatus != gpsStatusInfo.gpsStatus) {
                    dev.status.gpsStatus = gpsStatusInfo.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg(265731, gpsStatusInfo));
                }

                if (gpsStatusValid != 0) {
                    EventBus.getDefault().post(new CameraEBusMsg(265729, gpsStatusInfo));
                    break;
                }
                break;
            default:
                break;
        }
    }

}
