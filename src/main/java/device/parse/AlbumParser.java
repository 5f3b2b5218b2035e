/*
 * Turns the device's folder-by-folder file-list reply into four sorted lists of remote files and
 * hands them to the album service. Each folder object names its folder and lists its files. Videos
 * are built with timing fields and go to the list for their folder, while every other entry
 * becomes an image in the event list. The service is told even when the reply is empty, with four
 * empty lists.
 */
package device.parse;

import app.util.StringUtils;
import app.base.util.Logger;
import app.base.util.UrlUtils;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumParser {
    public String getRemoteUrl(RemoteFile file) {
        // The path the device uses for the file, which AlbumDispatcher appends to delete requests.
        return file.remoteUrl;
    }
    public void parseFileList(Device device, Object data) {
        // Fresh lists are built on each call, so nothing carries over between replies.
        List<RemoteFile> eventFiles = new LinkedList<>();
        List<RemoteFile> loopFiles = new LinkedList<>();
        List<RemoteFile> emrFiles = new LinkedList<>();
        List<RemoteFile> parkFiles = new LinkedList<>();

        // data must be a JSONArray or null; null and an empty array both take the else branch.
        JSONArray array = (JSONArray) data;
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject folderJo = array.optJSONObject(i);
                if (folderJo == null) {
                    continue;
                }
                String folderName = folderJo.optString("folder");
                // count is only logged; the loop relies on the files array's actual length.
                int fileCount = folderJo.optInt("count", 0);
                JSONArray filesArray = folderJo.optJSONArray("files");
                Logger.d("DalterexAlbumHelper", folderName + " has file count:" + fileCount + ", and array size: " + (filesArray != null ? filesArray.length() : 0));
                if (filesArray == null || filesArray.length() <= 0) {
                    continue;
                }

                List<RemoteFile> curFileList = null;
                // folder type: 0 loop or unknown, 1 event, 2 emergency, 3 park
                int type = 0;
                // Folder names match without regard to case, and unrecognised names fall back to
                // the loop list with type 0.
                switch (folderName.toLowerCase()) {
                    case "loop": {
                        curFileList = loopFiles;
                        type = 0;
                        break;
                    }
                    case "emr": {
                        curFileList = emrFiles;
                        type = 2;
                        break;
                    }
                    case "event": {
                        curFileList = eventFiles;
                        type = 1;
                        break;
                    }
                    case "park": {
                        curFileList = parkFiles;
                        type = 3;
                        break;
                    }
                    default: {
                        curFileList = loopFiles;
                        type = 0;
                        break;
                    }
                }


                for (int k = 0; k < filesArray.length(); k++) {
                    JSONObject fileJson = filesArray.optJSONObject(k);
                    if (fileJson == null) {
                        continue;
                    }
                    String remoteUrl = fileJson.optString("name");
                    // createtime is scaled by 1000 and size by 1024, so createtime 100 becomes
                    // 100000 and size 2048 becomes 2097152.
                    long createTime = fileJson.optLong("createtime") * 1000;
                    long fileSize = fileJson.optLong("size") * 1024;
                    int fileType = fileJson.optInt("type");// 2 is a video

                    // Entries without a name are skipped; the name is the remote path, and the
                    // display name is its file-name part.
                    if (StringUtils.isEmpty(remoteUrl)) {
                        continue;
                    }
                    String fileName = UrlUtils.getFileName(remoteUrl);
                    boolean isVideo = fileType == 2;
                    if (isVideo) {
                        int duration = fileJson.optInt("duration");
                        RemoteVideo remoteVideo = new RemoteVideo();
                        remoteVideo.createTime = createTime;
                        remoteVideo.fileSize = fileSize;
                        remoteVideo.name = fileName;
                        remoteVideo.remoteUrl = remoteUrl;
                        remoteVideo.duration = duration;
                        // startTime divides the scaled createTime back down, and endTime adds
                        // duration to it: createtime 100 with duration 60 gives startTime 100 and
                        // endTime 160.
                        remoteVideo.startTime = remoteVideo.createTime / 1000;
                        remoteVideo.endTime = remoteVideo.startTime + remoteVideo.duration;
                        // Only videos from the emr folder get makeType 1; the others keep
                        // RemoteVideo's default.
                        if (2 == type) {
                            remoteVideo.makeType = 1;
                        }
                        curFileList.add(remoteVideo);
                    } else {
                        RemoteFile remoteFile = new RemoteImage();
                        remoteFile.createTime = createTime;
                        remoteFile.fileSize = fileSize;
                        remoteFile.name = fileName;
                        remoteFile.remoteUrl = remoteUrl;
                        // Non-video entries go to eventFiles whatever folder they came from.
                        eventFiles.add(remoteFile);
                    }
                }
            }
            // Sorting uses RemoteFile's natural ordering, so RemoteFile must be Comparable.
            Collections.sort(eventFiles);
            Collections.sort(loopFiles);
            Collections.sort(emrFiles);
            Collections.sort(parkFiles);
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(eventFiles, loopFiles, emrFiles, parkFiles);
        } else {
            Logger.d("DalterexAlbumHelper", "no file list data.");
            //no file list data.
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(eventFiles, loopFiles, emrFiles, parkFiles);
        }
    }
}
