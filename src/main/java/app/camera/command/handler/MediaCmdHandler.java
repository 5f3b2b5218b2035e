/*
 * Converts media requests into text parameters and applies successful work-mode and camera-count
 * replies. Work-mode state goes to a MediaCmdSender, while the camera count is turned directly
 * into the device's camera option list.
 */
package app.camera.command.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.api.impl.cgi.command.sender.MediaCmdSender;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

public class MediaCmdHandler extends BaseCmdHandler {
    public MediaCmdSender mediaCmd = new MediaCmdSender();

    @Override
    public String getParamValue(AbsApi api, ApiRequest req) {
        String value = "";
        switch (api){
            case Media_Play_GetCameraChannel:
            case Media_Play_SwitchCamera:{
                value = (String)req.param;
            }
            break;
            case Media_Video_SetRecordStatus:{
                // req.param must be an Integer here; 1 sends "start" and any other status sends
                // "stop".
                int status = (Integer)req.param;
                value = status==1 ? "start":"stop";
            }
            break;
            case Media_Work_SetWorkMode:
                // Modes 1 and 2 both send "NORM_REC"; any mode outside 0 to 2 leaves the parameter
                // empty, and a null param throws when unboxed.
                int mode = (int)req.param;
                // 0: photo, 1 and 2: recording modes
                switch (mode) {
                    case 0:
                        value = "PHOTO";
                        break;
                    case 1:
                        value = "NORM_REC";
                        break;
                    case 2:
                        value = "NORM_REC";
                        break;
                }
                break;

            default:
                break;
        }
        return value;
    }

    @Override
    public void applySetting(AbsApi api, ApiEvent msg) {
        // Only a MapCmdMessage with code 0 and a non-null map is applied.
        if(msg instanceof MapCmdMessage && msg.code == 0) {
            MapCmdMessage m = (MapCmdMessage) msg;
            Map<String, String> values = m.values;
            if(values == null){
                return ;
            }
            Device dev = (Device) msg.device;
            switch (api){
                case Media_Work_GetWorkModeState:{
                    mediaCmd.queryWorkModeState(dev, values);
                }
                break;

                case Media_Play_GetCameraNum:{
                    // A missing or non-numeric camnum makes Integer.valueOf throw; a count of 3
                    // builds options {"0","1","2"}, while 0 or less keeps the old options.
                    int camNum = Integer.valueOf(values.get("camnum"));
                    if(camNum > 0){
                        dev.params.camNumOptions = new String[camNum];
                        for (int i=0;i<camNum;i++){
                            dev.params.camNumOptions[i] = String.valueOf(i);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
