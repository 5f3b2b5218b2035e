/*
 * Registers a single new image reported by the camera and announces it on the default EventBus.
 */
package app.camera.remote;

import app.camera.DeviceXmlUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.kit.base.net.message.ApiEvent;
import core.net.XmlResponse;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;

public class RemoteImageCreator {

    public static RemoteImage createRemoteImage(ApiEvent event) {
        // The event must be an XmlResponse, or the cast throws ClassCastException.
        XmlResponse response = (XmlResponse) event;
        String text = DeviceXmlUtils.getText(response);
        RemoteImage remoteImage = null ;
        // With empty text, nothing is registered or posted and null is returned.
        if (!StringUtils.isEmpty(text)) {
            remoteImage = new RemoteImage();
            // The name comes from the path with backslashes turned into slashes, while remoteUrl
            // keeps the text as reported.
            remoteImage.name = FileUtils.getFileName(text.replace("\\","/"));
            remoteImage.createTime = System.currentTimeMillis();
            remoteImage.remoteUrl = text;
            remoteImage.makeType = 3 ;
            AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
            // Registration with the album service happens before the EventBus post that carries
            // the same object.
            albumService.remoteResService.newRemoteFile(remoteImage);
            org.greenrobot.eventbus.EventBus.getDefault().post(new AlbumEBusMsg(198144,remoteImage));
        }
        return remoteImage ;
    }
}
