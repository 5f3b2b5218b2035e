/*
 * Builds the parameter string for album requests and routes successful album replies to an
 * AlbumCmdSender. getParamValue reads req.param in a shape that depends on the api, and
 * applySetting hands a reply's value map and its device to the sender for the queries it handles.
 */
package app.camera.command.handler;

import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.api.impl.cgi.command.sender.AlbumCmdSender;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

import org.json.JSONObject;

public class AlbumCmdHandler extends BaseCmdHandler {
    public AlbumCmdSender albumCmd = new AlbumCmdSender();

    @Override
    public String getParamValue(AbsApi api, ApiRequest req) {
        // Apis without a case here get the empty string as their parameter.
        String value = "";
        switch (api){
            case Album_Event_DeleteFile:
                // For a delete, req.param must be a RemoteFile, and its remoteUrl is sent as the
                // parameter.
                RemoteFile f = (RemoteFile) req.param;
                value = f.remoteUrl;
                break;
            case Album_Playback_FileTotalCount:
            case Album_Playback_FileInfoQuery:{
                value = (String)req.param;
                break;
            }
            case Album_Playback_FileList:{
                // Missing keys fall back to defaults, so {"folder":"a"} yields
                // "&-dir=a&-start=0&-end=10000" and an empty object yields
                // "&-dir=&-start=0&-end=10000".
                JSONObject param = (JSONObject) req.param;
                String folder = param.optString("folder","");
                String start  = param.optString("start","0");
                String end   = param.optString("end","10000");
                value = String.format("&-dir=%s&-start=%s&-end=%s",folder, start,end);
                break;
            }

            default:
                break;
        }
        return value;
    }

    @Override
    public void applySetting(AbsApi api, ApiEvent msg) {
        // Only replies that carry a key-value map and code 0 are applied; any other event, or a
        // null map, is ignored.
        if(msg instanceof MapCmdMessage && msg.code == 0) {
            MapCmdMessage m = (MapCmdMessage) msg;
            Map<String, String> values = m.values;
            if(values == null){
                return ;
            }
            Device dev = (Device) msg.device;
            switch (api){
                case Album_Playback_FileFolderListQuery:{
                    albumCmd.queryFileFolderList(dev, values);
                }
                break;

                // Delete-all passes only the device; the reply map is checked for null but is not
                // forwarded.
                case Album_Playback_FileDeleteAll:{
                    albumCmd.deleteAllFiles(dev);
                }
                break;

                case Album_Playback_FileInfoQuery:{
                    albumCmd.queryFileInfo(dev, values);
                }
                break;

                default:
                    break;
            }
        }
    }
}
