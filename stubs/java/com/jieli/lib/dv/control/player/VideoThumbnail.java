// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control, a vendor SDK that is not served), not the
// vendor's code: plain Java with only the members the app calls. Receives the covers (thumbnails)
// of the camera's videos over a connection of its own to the camera's command port: topic
// THUMBNAIL, the file's path in "path", the image back base64-encoded in "data".
package com.jieli.lib.dv.control.player;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

import java.util.Base64;

public class VideoThumbnail {

    private final DeviceClient client = new DeviceClient();
    private final String host;
    private final int port;
    private final int timeoutMs;
    private boolean created;

    public VideoThumbnail(String host, int port, int timeoutMs) {
        this.host = host;
        this.port = port;
        this.timeoutMs = timeoutMs;
    }

    /** The cover image of the camera's video at path, null when the camera has none. */
    public byte[] getCover(String path) {
        if (!created) {
            created = client.create(host, port, timeoutMs);
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("path", path);
        CmdInfo reply = client.request(new CmdInfo("THUMBNAIL", "GET", params), timeoutMs);
        if (reply == null || reply.getErrorType() != 0 || reply.getParams().get("data") == null) {
            return null;
        }
        return Base64.getDecoder().decode(reply.getParams().get("data"));
    }

    public void release() {
        client.close();
    }
}
