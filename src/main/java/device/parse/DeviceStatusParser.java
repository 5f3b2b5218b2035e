/*
 * Copies status fields from JSON replies and push payloads onto the Device: battery, recording,
 * identity, stream, model and SD card. Missing fields fall back to optInt's 0 or optString's empty
 * text unless a default is given. SD card status changes are also announced on the EventBus.
 */
package device.parse;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.RecordInfo;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class DeviceStatusParser {
    public void parseBattery(Device device, JSONObject jo){
        int capacity = jo.optInt("capacity");
        device.status.setBatteryCapactiy(capacity);
        int charge = jo.optInt("charge");
        // Only charge 1 sets battery status 5; anything else, including a missing field, sets -1.
        int state = charge == 1 ? 5 : -1;
        device.status.setBatteryStatus(state);
    }
    public void parseRecordDuration(Device device, JSONObject jo){
        int duration = jo.optInt("duration");
        // duration is scaled by 1000, so 90 becomes 90000.
        device.recordInfo.times = duration * 1000;
    }
    public void parseRecordStatus(Device device, JSONObject jo){
        int recordStatus = jo.optInt("value");
        if(recordStatus == 1){// 0 is stop
            device.recordInfo.started();
        }else if(recordStatus == 0){
            device.recordInfo.stoped();
        }
    }

    public void parseBaseInfo(Device device, JSONObject jo){
        device.devUuid = jo.optString("uuid");
        device.version = jo.optString("softver");
        device.hardversion = jo.optString("hwver");
        device.ssid = jo.optString("ssid");
        device.bssid = jo.optString("bssid");

        int camNum = jo.optInt("camnum");
        // Only 2 or 3 cameras rebuild camNumOptions; any other count leaves the previous options
        // in place.
        if(camNum == 2) {
            device.params.camNumOptions = new String[]{"0", "1"};
        }else if(camNum == 3){
            device.params.camNumOptions = new String[]{"0", "1", "2"};
        }
        int camIndex = jo.optInt("curcamid", 0);
        device.params.camNumIndex = camIndex;
    }

    public void parseRecordState(Device device, JSONObject jo){
        int recordStatus = jo.optInt("value");
        // Unlike parseRecordStatus, this checks isStarted first, so started or stoped runs only
        // when the state changes; values other than 0 or 1 do nothing.
        if(recordStatus == 1){
            RecordInfo recordInfo = device.recordInfo;
            if(!recordInfo.isStarted) {
                recordInfo.started();
            }
        }else if(recordStatus == 0){
            RecordInfo recordInfo = device.recordInfo;
            if(recordInfo.isStarted) {
                recordInfo.stoped();
            }
        }
    }
    public void parseStreamInfo(Device device, JSONObject jo){
        device.streamLiveUrl = jo.optString("rtsp");
        device.streamTransport = jo.optString("transport");
        // The mail socket port comes from the stream reply's "port" field and is 0 if that field
        // is absent.
        device.mailSocketPort = jo.optInt("port");

    }

    public void parseModelInfo(Device device, JSONObject replyJo){
        device.model = replyJo.optString("model");
        device.brand = replyJo.optString("company");
        device.sp= replyJo.optString("sp");
        device.soc= replyJo.optString("soc");
    }

    public void parseSdcardInfo(Device device, JSONObject jo){
        int sdcardState = jo.optInt("status");
        device.status.sdcardState = sdcardState;
        // Capacities are updated only when status is 0. "total" and "free" are scaled by 1024
        // times 1024, so total 500 gives 524288000, and used is total minus free.
        if(sdcardState == 0){
            device.sdCapacity = jo.optInt("total") * 1024 * 1024L;
            device.params.sdFree = jo.optInt("free") * 1024 * 1024L;
            device.params.sdUsed = device.sdCapacity - device.params.sdFree;
        }
    }

    public void parseSdcardStatus(Device device, JSONObject jo){
        int status = jo.optInt("status", 0);
        device.status.sdcardState = status;
        // Status 0 is posted as true with 589832; a missing status also defaults to 0 and so posts
        // true.
        boolean canUse = status == 0;
        EventBus.getDefault().post(new CameraEBusMsg(589832, canUse));
    }
}
