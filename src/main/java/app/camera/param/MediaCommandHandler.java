/*
 * Builds command strings for media API calls and applies media replies to a device's recording
 * state and camera options. buildCommand appends the request parameter to the prefix for five apis
 * only. handleResponse reads a single numeric value from an XML reply and updates recordInfo,
 * params or the event's code, depending on the api.
 */
package app.camera.param;

import app.camera.DeviceXmlUtils;
import app.camera.remote.RemoteImageCreator;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import core.net.XmlResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class MediaCommandHandler extends CommandHandler {
    /**
     * Constructs a RemoteImageCreator without keeping a reference to it.
     */
    public MediaCommandHandler(){
        new RemoteImageCreator() ;
    }

    @Override
    public String buildCommand(AbsApi api, ApiRequest apiRequest) {
        String cmdCustom = "";
        Device device = (Device) apiRequest.device ;
        // With a null param the bare prefix is sent and the empty string is returned.
        if(apiRequest.param == null){
            apiRequest.command = buildPrefix(api,device);
            return cmdCustom ;
        }
        String command = buildPrefix(api,device);
        // Other apis ignore a non-null param and send only the prefix. For the listed ones, the
        // param's string form is concatenated, so a param of 1 adds the character 1.
        switch (api) {
            case Media_Video_SetRecordStatus:
            case Media_Work_SetWorkMode:
            case Media_Video_SetPreviewAction:
            case Media_Play_SwitchCamera:
            case Media_Start_Live:
                command = command+apiRequest.param;
                break;
            default:
                break;
        }
        apiRequest.command = command;
        return cmdCustom;
    }

    @Override
    public void handleResponse(AbsApi api, ApiEvent response) {
        // Replies that are not a successful XmlResponse with a document are ignored.
        if (response instanceof XmlResponse && response.code == 0 ) {
            XmlResponse xmlResponse = (XmlResponse) response;
            if(xmlResponse.document == null) return ;
            Device device = (Device) response.device ;
            DeviceParamInfo params = device.params ;
            long value = 0;
            switch (api) {
                case Media_Video_GetRecordStatus:
                    long recordStatus = DeviceXmlUtils.getLongValue(xmlResponse);
                    // Any positive value counts as recording, and zero or a negative value stops
                    // it.
                    if(recordStatus > 0){
                        device.recordInfo.started();
                    }else{
                        device.recordInfo.stoped();
                    }
                    break;
                case Media_Snapshot_TakePhotoByLiveSimple:
                    // The reply's own integer overwrites response.code, so later readers of this
                    // event see the device's result rather than 0.
                    response.code=DeviceXmlUtils.getIntValue(xmlResponse);
                    break;
                case Media_Play_GetCameraNum:
                    value = DeviceXmlUtils.getLongValue(xmlResponse);
                    // Default options are filled in only for a count above 1, and only when none
                    // exist. Options already present are kept, and an index of -1 becomes 0.
                    if(value > 1) {
                        String camNumOptions[] = device.params.camNumOptions;
                        if (camNumOptions == null || camNumOptions.length == 0) {
                            params.camNumOptions = new String[]{"0", "1", "2"};
                            if(params.camNumIndex == -1){
                                params.camNumIndex = 0 ;
                            }

                        }
                    }

                    break;
                case Media_Video_GetRecordDuration:
                    value = DeviceXmlUtils.getLongValue(xmlResponse);
                    // Scaled by 1000, so a reply of 12 stores 12000.
                    device.recordInfo.times = value * 1000 ;
                    break;
            }
        }
    }

    @Override
    public void onDeviceEvent(Device device, Object s, Object value) {

    }



}
