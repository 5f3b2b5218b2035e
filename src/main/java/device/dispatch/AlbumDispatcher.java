/*
 * Builds album request URLs and turns album replies and device push messages into app state.
 * buildRequest appends a file's remote path for deletions, handleResponse passes a successful
 * file-list reply to AlbumParser, and onMailMsg announces files deleted on the device through the
 * EventBus.
 */
package device.dispatch;

import app.kit.base.net.message.ApiEvent;
import app.sdk.common.net.event.ApiReply;
import app.kit.base.net.message.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import device.parse.AlbumParser;

import org.json.JSONObject;

import app.util.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class AlbumDispatcher extends ApiDispatcher {
    /**
     * One parser per dispatcher, used both for delete URLs and for parsing file-list replies.
     */
    public AlbumParser albumParser = new AlbumParser();
    @Override
    public String buildRequest(AbsApi api, ApiRequest apiRequest) {
        String url = getApiPath(api, (Device) apiRequest.device);
        switch (api){
            case Album_Event_DeleteFile:{
                // For deletion the file's remote path follows the API name directly, so data must
                // be a RemoteFile; other APIs send the bare name.
                url += albumParser.getRemoteUrl((RemoteFile) apiRequest.data);
                break;
            }
        }

        apiRequest.url = url;


        // The URL travels back through apiRequest.url; the return value is always empty.
        return "";
    }

    @Override
    public void onMailMsg(Device device, Object type, Object msgData) {
        // msgData must be a JSONObject or null; null, or a message without an "info" object, is
        // dropped before the type is looked at.
        JSONObject json = (JSONObject) msgData;
        if (json == null) {
            return;
        }
        JSONObject infoJson = json.optJSONObject("info");
        if (infoJson == null) {
            return;
        }
        switch ((ViiMailMsg) type) {

            case FILE_DEL: {
                String filename = infoJson.optString("name");
                if (!StringUtils.isEmpty(filename)) {
                    // Only a non-empty name is posted, paired with 198915.
                    EventBus.getDefault().post(new AlbumEBusMsg(198915, filename));
                }
                break;
            }
        }
    }

    @Override
    public void handleResponse(AbsApi api, ApiEvent result) {
        // A non-zero code, a non-ApiReply event, or null or plain-string data ends here, so the
        // parser only sees structured data.
        if(result.code != 0) {
            return;
        }
        if(!(result instanceof ApiReply)) {
            return;
        }
        Object replyData = ((ApiReply)result).data;
        if(replyData==null || replyData instanceof String) {
            return;
        }

        Device device = (Device) result.device;
        switch (api) {
            case Album_Event_FileList:{
                albumParser.parseFileList(device, replyData);
                break;
            }
        }

    }

}
