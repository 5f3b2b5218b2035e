/*
 * Records media files on the phone in the local_file table and reads them back. newFileDownload
 * and newFileSave build a VBaseFile or VVideo and insert one row each, keeping path, kind, make
 * type, time, size and length. getDbNormalVideos and getDbAllWarn read video rows split on
 * make_type 1, newest first. deleteFile removes the file and then its row. The database is
 * DalterexSDK.daoSession.db, so that session must be open before any call.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.util.UrlUtils;

/**
 * The media files on the phone: those downloaded from the camera and those the app saved, kept in
 * the local_file table.
 */
public class LocalResService {

    public final Context context;

    public LocalResService(Context context) {
        this.context = context;
    }

    /**
     * The lifecycle hooks do nothing here.
     */
    public void init() {
    }

    public void initDelay() {
    }

    public void onDestroy() {
    }

    /**
     * A camera file that was downloaded to its destination path; returns the phone's copy.
     */
    public VBaseFile newFileDownload(RemoteFile rf) {
        VBaseFile file;
        // Only a RemoteVideo gets a VVideo with length and size; anything else is recorded as a
        // photo (type 1).
        if (rf instanceof RemoteVideo) {
            VVideo video = new VVideo();
            video.duration = (int) ((RemoteVideo) rf).duration;
            video.fileSize = rf.fileSize;
            file = video;
        } else {
            file = new VBaseFile();
            file.mediaType = 1;
        }
        // The path CameraDownloadMgr renamed the download to, so the row points at the finished
        // file.
        file.localUrl = rf.getDownloadDestPath();
        // The camera's makeType is kept, so the locked/normal split of getDbAllWarn and
        // getDbNormalVideos follows the camera's marking.
        insert(file, rf.makeType, rf.createTime, rf.fileSize);
        return file;
    }

    /**
     * A file the app wrote itself (a snapshot, a converted or trimmed video: an MP4, whose length
     * its movie header gives).
     */
    public VBaseFile newFileSave(String path) {
        // The kind comes from what UrlUtils.isVideo answers for the path, not from the file's
        // content.
        VBaseFile file = UrlUtils.isVideo(path) ? new VVideo() : new VBaseFile();
        if (!(file instanceof VVideo)) {
            file.mediaType = 1;
        } else {
            // The length is the header's duration divided by its timescale and rounded, for
            // example 90500 at timescale 1000 gives 91 s. A missing or unreadable header leaves 0.
            try (IsoFile mp4 = new IsoFile(path)) {
                MovieHeaderBox mvhd = mp4.getMovieBox().getMovieHeaderBox();
                ((VVideo) file).duration = (int) Math.round((double) mvhd.getDuration() / mvhd.getTimescale());
            } catch (Exception e) {
                // no movie header: the length stays unknown (0)
            }
        }
        file.localUrl = path;
        File f = new File(path);
        // makeType 0, so saved files always count as normal videos. The time is lastModified in
        // ms, 0 when the file is missing.
        insert(file, 0, f.lastModified(), f.length());
        return file;
    }

    /**
     * The downloaded videos that are not event (locked) videos, newest first.
     */
    public List<VVideo> getDbNormalVideos() {
        // The query binds "1" to the ?, so this selects every video whose make_type is not 1.
        return videos("make_type != ?");
    }

    /**
     * The event (locked) videos, newest first.
     */
    public List<VVideo> getDbAllWarn() {
        // Selects videos with make_type 1, the event marking.
        return videos("make_type = ?");
    }

    /**
     * The picture shown for a file of the phone (type 2 video, 1 photo): the file itself, of which
     * the image loader draws a video's first frame.
     */
    public String getFileThumbnail(String path, int type) {
        // No thumbnail is produced; the path itself is returned for either type.
        return path;
    }

    /**
     * Deletes a file of the phone (type 2 video, 1 photo) and its record; true when it is gone.
     */
    public boolean deleteFile(String path, int type) {
        File f = new File(path);
        // A file already gone counts as deleted, but a failed delete keeps both the file and its
        // row.
        if (f.exists() && !f.delete()) {
            return false;
        }
        // Removes every row with this path and type; none matching is not an error.
        DalterexSDK.daoSession.db.delete("local_file", "local_url = ? AND media_type = ?",
                new String[]{path, String.valueOf(type)});
        return true;
    }

    private void insert(VBaseFile file, int makeType, long createTime, long size) {
        ContentValues v = new ContentValues();
        v.put("local_url", file.localUrl);
        v.put("media_type", file.mediaType);
        v.put("make_type", makeType);
        v.put("create_time", createTime);
        v.put("file_size", size);
        // Photos store duration 0.
        v.put("duration", file instanceof VVideo ? ((VVideo) file).duration : 0);
        DalterexSDK.daoSession.db.insert("local_file", null, v);
    }

    /**
     * The caller's selection must contain exactly one ?, which is bound to "1".
     */
    private List<VVideo> videos(String makeTypeSelection) {
        List<VVideo> list = new ArrayList<>();
        // Reads only video rows (media_type 2), newest first by create_time; the selection
        // argument "1" fills the caller's ?.
        try (Cursor c = DalterexSDK.daoSession.db.query("local_file", new String[]{"local_url", "file_size", "duration"},
                "media_type = 2 AND " + makeTypeSelection, new String[]{"1"}, null, null, "create_time DESC")) {
            while (c.moveToNext()) {
                VVideo video = new VVideo();
                // Column indexes follow the projection order: local_url, file_size, duration.
                video.localUrl = c.getString(0);
                video.fileSize = c.getLong(1);
                video.duration = c.getInt(2);
                list.add(video);
            }
        }
        return list;
    }
}
