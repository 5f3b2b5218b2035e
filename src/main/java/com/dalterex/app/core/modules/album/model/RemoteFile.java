/*
 * Describes one file listed on the camera and derives where it lives on the phone. The download
 * path uses the bare file name in the main storage directory. The thumbnail path flattens the
 * camera path into one file name under the tmp thumb directory. Identity uses remoteUrl, falling
 * back to name, while ordering uses createTime and then the file name, so sorted lists show the
 * newest first.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.icatchtek.reliant.customer.type.ICatchFile;

import java.io.File;

/**
 * A file on the camera (a video or a photo). Two RemoteFiles are equal when they name the same
 * camera path (remoteUrl). The natural order is newest first.
 */
public class RemoteFile implements Comparable<RemoteFile> {
    /** The file name, such as "20230101_120000.MP4". */
    public String name;
    /** The path of the file on the camera, such as "/DCIM/Movie/20230101_120000.MP4". */
    public String remoteUrl;
    /** The camera's path as it was listed, before any rewriting. */
    public String remoteOrginUrl;
    /** The path of the file's thumbnail on the camera, or null to use remoteUrl. */
    public String thumbnailRemotePath;
    /** Creation time, ms. */
    public long createTime;
    /** The creation time as shown to the user, or null. */
    public String datetime;
    /** Size, bytes. */
    public long fileSize;
    /** The kind of recording: 1 event (locked), 3 snapshot, 8 timelapse, 0 normal. */
    public int makeType;
    /** Which camera made it: 1 front, 2 rear, 3 third. */
    public int postion;
    /** Download state: 4 downloaded. */
    public int downStatus;
    /** Copy state between the camera's storages: 2 copying, 4 done, 5-7 failed. */
    public int copyStatus;
    /** Bytes copied so far. */
    public long copySize;
    /** The file of an iCatch camera. */
    public ICatchFile iCatchFile;
    /** The downloaded copy on the phone, or null. */
    public VBaseFile localFile;

    /** Where a download of the file is written on the phone. */
    public String getDownloadDestPath() {
        // The name, or the last segment of remoteUrl, is used alone, so two camera files with the
        // same name in different folders share one download path.
        return new File(DalterexSDK.baseStorage.getMainDir(), fileName()).getAbsolutePath();
    }

    /** Where the file's thumbnail is kept on the phone. */
    public String getThumbnailLocalPath() {
        // Flattens separators and colons so the whole camera path becomes one file name, for
        // example "/DCIM/Movie/a.MP4" becomes "_DCIM_Movie_a.MP4.jpg".
        String key = remoteUrl != null ? remoteUrl : fileName();
        String flat = key.replace('\\', '_').replace('/', '_').replace(':', '_');
        return new File(new File(DalterexSDK.baseStorage.getTmpDir(), "thumb"), flat + ".jpg").getAbsolutePath();
    }

    /** A downloaded copy is on the phone. */
    public boolean isDownloaded() {
        return localFile != null;
    }

    /** The thumbnail is already on the phone. */
    public boolean isSomeThumbnailBigExists() {
        // Only checks the computed path; the file's size and content are not looked at.
        return new File(getThumbnailLocalPath()).exists();
    }

    private String fileName() {
        // Prefers the listed name; otherwise takes what follows the last slash of remoteUrl, with
        // backslashes counted as slashes. A null remoteUrl gives "".
        if (name != null && !name.isEmpty()) {
            return name;
        }
        String url = remoteUrl == null ? "" : remoteUrl.replace('\\', '/');
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The identity used by equals and hashCode.
     */
    private String key() {
        return remoteUrl != null ? remoteUrl : name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoteFile)) {
            return false;
        }
        String k = key();
        // A file with neither remoteUrl nor name equals only itself.
        return k != null && k.equals(((RemoteFile) o).key());
    }

    @Override
    public int hashCode() {
        String k = key();
        // Null key hashes to 0, consistent with equals never matching such files to others.
        return k == null ? 0 : k.hashCode();
    }

    /** Newest first; equal times by name. */
    @Override
    public int compareTo(RemoteFile o) {
        // A larger createTime sorts earlier, which gives newest first.
        if (createTime != o.createTime) {
            return createTime > o.createTime ? -1 : 1;
        }
        String a = fileName();
        String b = o.fileName();
        // Arguments reversed, so equal times sort by name descending, for example "b.MP4" before
        // "a.MP4".
        return b.compareTo(a);
    }
}
