/*
 * Turns parsed key/value replies of the camera's album commands into app state. Folder names and
 * the last file's details are kept in public fields for the caller to read after each call, while
 * an emptied card goes straight into the album service's remote lists. Each call replaces the
 * field it sets rather than merging into it.
 */
package app.kit.sdk.main.api.impl.cgi.command.sender;

import app.base.util.UrlUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Applies the CGI camera's album replies: its folders, one file's details, the emptied card.
 */
public class AlbumCmdSender {

    /** The camera's file folders, from the last folder list. */
    public List<String> folders = new ArrayList<>();
    /** The file of the last file-info reply, or null. */
    public RemoteFile fileInfo;

    /** The folder list (getdircapability, key dirlist): names separated by ','. */
    public void queryFileFolderList(Device dev, Map<String, String> values) {
        // A new list is built and assigned only at the end, so a reader holding the old folders
        // keeps a whole list. A missing dirlist gives an empty list, and "A, ,B" gives [A, B].
        List<String> list = new ArrayList<>();
        String dirs = values.get("dirlist");
        if (dirs != null) {
            for (String d : dirs.split(",")) {
                if (StringUtils.isNotEmpty(d.trim())) {
                    list.add(d.trim());
                }
            }
        }
        folders = list;
    }

    /**
     * One file (getfileinfo): name (its camera path), size (bytes) and time (yyyyMMddHHmmss) make
     * fileInfo, a RemoteImage for a photo, else a RemoteVideo.
     */
    public void queryFileInfo(Device dev, Map<String, String> values) {
        String path = values.get("name");
        RemoteFile f = UrlUtils.isImage(path) ? new RemoteImage() : new RemoteVideo();
        f.remoteUrl = path;
        f.remoteOrginUrl = path;
        f.name = UrlUtils.getFileName(path);
        // A missing or non-numeric size leaves fileSize at its default.
        if (StringUtils.isNumeric(values.get("size"))) {
            f.fileSize = Long.parseLong(values.get("size"));
        }
        String time = values.get("time");
        if (time != null) {
            try {
                // The pattern is read in the phone's default time zone, so the same camera string
                // maps to different instants on phones set to different zones.
                f.createTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time).getTime();
            } catch (ParseException e) {
                // no time given: 0
            }
        }
        // Videos also keep the time in seconds: a createTime of 5000 ms gives a startTime of 5.
        if (f instanceof RemoteVideo) {
            ((RemoteVideo) f).startTime = f.createTime / 1000;
        }
        fileInfo = f;
    }

    /** The camera emptied its card: the app's lists of its files are emptied too. */
    public void deleteAllFiles(Device dev) {
        AlbumService album = DalterexSDK.getModule(AlbumService.class);
        if (album != null) {
            List<RemoteFile> none = Collections.emptyList();
            // One shared empty list is passed for all four kinds; if the album module is not
            // found, nothing is cleared.
            album.remoteResService.remoteFileListChanged(none, none, none, none);
        }
    }
}
