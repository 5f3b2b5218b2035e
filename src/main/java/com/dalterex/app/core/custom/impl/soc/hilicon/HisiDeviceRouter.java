/*
 * Extends the base device router for this camera family. After the base connect step, it replaces
 * any previous mail socket with a new one that feeds the sender's device-status handler. The file
 * listing drives four command kinds through CmdExecutor in a fixed order and reads their results
 * back from the sender's album command object. It then hands four sorted lists to the album
 * service in one call.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import android.content.Context;

import app.core.cmd.CmdExecutor;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.api.impl.cgi.command.sender.AlbumCmdSender;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The session with a HiSilicon camera: once connected its mail socket is opened, and its file
 * list is read folder by folder (folders, count, names, then each file's details).
 */
public class HisiDeviceRouter extends AbsDeviceRouter {

    public HisiMailSocket mailSocket;

    public HisiDeviceRouter(Context context) {
        super(context);
        // Installed in the constructor so that setting loads for this router use
        // HisiSettingRouter's capability and value queries.
        settingRouter = new HisiSettingRouter(context);
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        // The base result is returned unchanged, and the mail socket is opened whatever that
        // result is.
        int ret = super.getDevInfosWhenConnected(dev);
        // Closing the old socket first keeps only one reader thread and one EventBus subscriber
        // per router.
        if (mailSocket != null) {
            mailSocket.close();
        }
        // The cast requires cmdSender to be a HisiApiSender; pushed messages go to its
        // device-status handler.
        mailSocket = new HisiMailSocket(dev, ((HisiApiSender) cmdSender).deviceStatusHandler);
        mailSocket.start();
        return ret;
    }

    /**
     * Lists every folder's files into the album: photos, videos, locked videos (a folder named
     * EMR or LOCK) and park videos (PARK or LAPSE), newest first. A failed request ends it with
     * the lists unchanged.
     */
    @Override
    public ApiEvent handleDeviceRemoteFileList(Device dev) {
        // album.folders and album.fileInfo are read right after the matching execute call, each
        // holding what that call left.
        AlbumCmdSender album = ((HisiApiSender) cmdSender).albumHandler.albumCmd;
        ApiEvent event = CmdExecutor.execute(dev, AbsApi.Album_Playback_FileFolderListQuery);
        if (event.code != 0) {
            return event;
        }
        List<RemoteFile> images = new ArrayList<>();
        List<RemoteFile> videos = new ArrayList<>();
        List<RemoteFile> locked = new ArrayList<>();
        List<RemoteFile> parks = new ArrayList<>();
        // Folders are walked in the order the folder query left them; each one needs a count
        // before its file names can be requested.
        for (String folder : album.folders) {
            ApiEvent count = CmdExecutor.execute(dev, AbsApi.Album_Playback_FileTotalCount, folder);
            if (count.code != 0) {
                return count;
            }
            // The count reply must carry a numeric count. A count of zero or less skips the folder
            // with no further request.
            int n = Integer.parseInt(((MapCmdMessage) count).values.get("count"));
            if (n <= 0) {
                continue;
            }
            JSONObject range = new JSONObject();
            try {
                // The range is zero-based, inclusive and passed as strings: a count of 5 asks for
                // start "0" to end "4".
                range.put("folder", folder).put("start", "0").put("end", String.valueOf(n - 1));
            } catch (JSONException e) {
                // put fails only for a null name or a non-finite number, and neither can occur
                // here.
                throw new IllegalStateException(e);
            }
            ApiEvent list = CmdExecutor.execute(dev, AbsApi.Album_Playback_FileList, range);
            if (list.code != 0) {
                return list;
            }
            // The folder name, upper-cased by a locale-independent rule, decides the kind of every
            // video in that folder.
            String kind = folder.toUpperCase(Locale.ROOT);
            // The file list is separated by semicolons; empty pieces, such as the one after a
            // trailing ';', are skipped.
            for (String path : ((MapCmdMessage) list).values.get("filelist").split(";")) {
                if (path.isEmpty()) {
                    continue;
                }
                ApiEvent info = CmdExecutor.execute(dev, AbsApi.Album_Playback_FileInfoQuery, path);
                if (info.code != 0) {
                    return info;
                }
                // Whatever the info query left in fileInfo is taken. Images go to the image list
                // whichever folder they came from.
                RemoteFile f = album.fileInfo;
                if (f instanceof RemoteImage) {
                    images.add(f);
                } else if (kind.contains("EMR") || kind.contains("LOCK")) {
                    // makeType is set to 1 for videos filed as locked and to 8 for park ones. A
                    // folder that matches both rules counts as locked, because that test comes
                    // first.
                    f.makeType = 1;
                    locked.add(f);
                } else if (kind.contains("PARK") || kind.contains("LAPSE")) {
                    f.makeType = 8;
                    parks.add(f);
                } else {
                    videos.add(f);
                }
            }
        }
        // Each list is sorted by RemoteFile's own ordering before it is published.
        Collections.sort(images);
        Collections.sort(videos);
        Collections.sort(locked);
        Collections.sort(parks);
        // All four lists are published together, and only after the whole walk has succeeded.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, videos, locked, parks);
        // A full listing returns the folder query's event as its result.
        return event;
    }
}
