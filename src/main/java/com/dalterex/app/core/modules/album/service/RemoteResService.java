/*
 * Holds the camera's file listing split into photo, video, locked and park lists, plus hand-off
 * slots between screens. Listing updates replace a list with a copy, and newRemoteFile prepends a
 * photo. These three are synchronized on the service. initDelay creates and starts the
 * DownloadKeeper that fetches thumbnails, and onDestroy ends it. CameraDownloadMgr reaches that
 * keeper here to pause it during downloads, so initDelay must have run first.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.download.DownloadKeeper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.ArrayList;
import java.util.List;

/**
 * The files on the connected camera, as its family's parser last listed them, and the files picked
 * for download. Its DownloadKeeper fetches their thumbnails.
 */
public class RemoteResService {

    /**
     * The type codes taken by remoteFileListChanged(files, type); any other value lands in the
     * park list.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_LOCKED = 2;
    public static final int TYPE_PARK = 3;

    public final Context context;
    public final AlbumService albumService;
    /**
     * Null until initDelay runs.
     */
    public DownloadKeeper downloadKeeper;

    public List<RemoteFile> imageFileList = new ArrayList<>();
    public List<RemoteFile> videoFileList = new ArrayList<>();
    public List<RemoteFile> lockedFileList = new ArrayList<>();
    public List<RemoteFile> parkFileList = new ArrayList<>();

    /**
     * The files a screen hands to the download screen.
     */
    public List<RemoteFile> tmpDownFileList = new ArrayList<>();
    /**
     * The file a screen hands to the player.
     */
    public RemoteFile tmpFile;

    public RemoteResService(Context context, AlbumService albumService) {
        this.context = context;
        this.albumService = albumService;
    }

    public void init() {
    }

    public void initDelay() {
        // Takes the CameraService module from DalterexSDK, which must already be registered.
        downloadKeeper = new DownloadKeeper(DalterexSDK.getModule(CameraService.class));
        downloadKeeper.start();
    }

    /** Ends the thumbnail worker and its event subscription. */
    public void onDestroy() {
        // Covers an onDestroy that comes before initDelay.
        if (downloadKeeper != null) {
            downloadKeeper.destory();
        }
    }

    /**
     * A whole new listing: photos, normal videos, locked videos, and timelapse or park videos.
     */
    public synchronized void remoteFileListChanged(List<? extends RemoteFile> images, List<? extends RemoteFile> videos,
                                                   List<? extends RemoteFile> locked, List<? extends RemoteFile> parks) {
        // Copies, so later changes to the caller's lists do not show here, and newRemoteFile can
        // add to the result.
        imageFileList = new ArrayList<>(images);
        videoFileList = new ArrayList<>(videos);
        lockedFileList = new ArrayList<>(locked);
        parkFileList = new ArrayList<>(parks);
    }

    /**
     * A new listing of one kind (TYPE_VIDEO, TYPE_IMAGE, TYPE_LOCKED, TYPE_PARK).
     */
    public synchronized void remoteFileListChanged(List<RemoteFile> files, int type) {
        List<RemoteFile> list = new ArrayList<>(files);
        switch (type) {
            case TYPE_VIDEO:
                videoFileList = list;
                break;
            case TYPE_IMAGE:
                imageFileList = list;
                break;
            case TYPE_LOCKED:
                lockedFileList = list;
                break;
            // Besides TYPE_PARK, any unknown type replaces the park list.
            default:
                parkFileList = list;
                break;
        }
    }

    /**
     * A photo the camera just took goes first in the photo list.
     */
    public synchronized void newRemoteFile(RemoteImage image) {
        // Adds to the current list object, so a reader holding it sees the addition; the list is
        // replaced on the next listing.
        imageFileList.add(0, image);
    }
}
