/*
 * Handles live media: camera switching, starting and stopping recording, stream URL, SD card,
 * battery and record status. For camera switching and record status, the request data is appended
 * to the API name. Device push messages update recording, microphone, battery and SD state.
 * Successful JSON replies go to the shared DeviceStatusParser, which also serves the battery and
 * SD card push handlers.
 */
package device.dispatch;

import app.kit.base.net.message.ApiEvent;
import app.sdk.common.net.event.ApiReply;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import device.parse.DeviceStatusParser;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class MediaDispatcher extends ApiDispatcher {
    public DeviceStatusParser statusParser = new DeviceStatusParser();

    @Override
    public String buildRequest(AbsApi api, ApiRequest apiRequest) {
        String url = getApiPath(api, (Device) apiRequest.device);
        switch (api) {
            case Media_Play_SwitchCamera:
            case Media_Video_SetRecordStatus: {
                // data is appended through string conversion, so an Integer 1 ends the URL with 1.
                url += apiRequest.data;
                break;
            }
        }

        apiRequest.url = url;


        return "";
    }

    @Override
    public void onMailMsg(Device device, Object type, Object msgData) {
        JSONObject json = (JSONObject) msgData;
        if (json == null) {
            return;
        }
        JSONObject infoJson = json.optJSONObject("info");
        if (infoJson == null) {
            return;
        }
        switch ((ViiMailMsg) type) {
            case REC_STATUS: {
                // A missing value reads as 0 and stops recording; values other than 0 or 1 change
                // nothing.
                int status = infoJson.optInt("value");
                if (status == 1) {
                    device.recordInfo.started();
                } else if (status == 0) {
                    device.recordInfo.stoped();
                }
                break;
            }

            case MIC_STATUS: {
                // The -1 default tells a missing value apart from 0; only a present value updates
                // params and posts.
                int status = infoJson.optInt("value", -1);
                if (status != -1) {
                    device.params.voiceMicrophone = status;
                    // A status of 1 is posted as true with 589830; any other present value posts
                    // false.
                    boolean isVoiceOff = status == 1;
                    EventBus.getDefault().post(new CameraEBusMsg(589830, isVoiceOff));
                }
                break;
            }
            case BATTERY_STATUS: {
                // Battery pushes reuse the same parser as the battery query reply and read
                // capacity and charge from the info object.
                statusParser.parseBattery(device, infoJson);

                break;
            }
            case SDCARD_STATUS: {
                // Unlike the DEV_SDCARD_STATUS_QUERY reply, this push only records the state and
                // posts whether the card is usable, without capacities.
                statusParser.parseSdcardStatus(device, infoJson);
                break;
            }
        }
    }

    @Override
    public void handleResponse(AbsApi api, ApiEvent result) {
        if (result.code != 0) {
            return;
        }
        if (!(result instanceof ApiReply)) {
            return;
        }
        Object replyData = ((ApiReply) result).data;
        if (replyData == null || replyData instanceof String) {
            return;
        }
        // Any non-null, non-String reply is taken as a JSONObject for every API here.
        JSONObject replyJo = (JSONObject) replyData;

        Device device = (Device) result.device;
        switch (api) {
            case Media_Video_GetStreamUrl: {
                statusParser.parseStreamInfo(device, replyJo);
                break;
            }
            case DEV_SDCARD_STATUS_QUERY: {
                statusParser.parseSdcardInfo(device, replyJo);
                break;
            }
            case DEV_GET_BATTERY_STATUS: {
                statusParser.parseBattery(device, replyJo);
                break;
            }
            case Media_Video_GetRecordStatus: {
                statusParser.parseRecordStatus(device, replyJo);
                break;
            }
            case Media_Video_GetRecordDuration: {
                statusParser.parseRecordDuration(device, replyJo);
                break;
            }
        }


    }

}
