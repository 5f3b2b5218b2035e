/*
 * Runs one download batch at a time on a "camera_download" task. download() copies the list, sets
 * downloading, pauses the thumbnail keeper and walks the files. Each file goes through the current
 * router with a TransferListener that records how it ended. On success the file is moved to its
 * download path and registered with LocalResService. stopDownload sets a flag the loop checks
 * before each file and interrupts the file in flight through curFile and curListener. The task's
 * end clears state, resumes the keeper and reports onAllEnd. The state fields are volatile,
 * because the UI thread and the task read them.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.util.Logger;
import app.base.util.NamedTask;
import app.base.util.ThreadUtil;
import app.net.listener.TransferListener;

/**
 * Downloads files from the connected camera, one after another on its own thread, through the
 * camera's router; tells whether a download runs, and stops it before the camera changes mode.
 * While it runs the thumbnails (DownloadKeeper) wait.
 */
public class CameraDownloadMgr {

    public static final String TAG = "CameraDownloadMgr";

    /** How a file's download ended. */
    public static final int RESULT_DONE = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_STOPPED = 2;

    /** Hears the downloads, on the download thread. */
    public interface DownloadListener {
        void onFileStart(RemoteFile rf);

        void onFilePercent(RemoteFile rf, int percent);

        /** result: RESULT_DONE, RESULT_FAILED or RESULT_STOPPED. */
        void onFileEnd(RemoteFile rf, int result);

        void onAllEnd();
    }

    public final CameraService cameraService;
    /**
     * True from download() until the task's onEnd; download() refuses a second batch while set.
     */
    public volatile boolean downloading;
    /**
     * Reset at every new batch. Set by stopDownload, it turns the rest of the batch into
     * RESULT_STOPPED without starting them.
     */
    public volatile boolean stopRequested;
    /** The file being downloaded now and the router's listener of it. */
    public volatile RemoteFile curFile;
    public volatile TransferListener curListener;

    public CameraDownloadMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public boolean isInDownloading() {
        return downloading;
    }

    /**
     * Starts downloading the files (a copy of the list is taken); false when a download already
     * runs. A downloaded file is the phone's (LocalResService.newFileDownload) and marked
     * downloaded (localFile, downStatus 4, a video's downloadPath).
     */
    public synchronized boolean download(List<RemoteFile> files, final DownloadListener listener) {
        // Checked under the method's lock, so two callers cannot both start a batch.
        if (downloading) {
            return false;
        }
        // A copy, so the caller changing its list does not affect the running batch.
        final List<RemoteFile> list = new ArrayList<>(files);
        downloading = true;
        stopRequested = false;
        // downloadKeeper exists only after RemoteResService.initDelay, so that must have run.
        // Thumbnails pause until onEnd resumes them.
        final DownloadKeeper keeper = albumService().remoteResService.downloadKeeper;
        keeper.pause();
        new NamedTask("camera_download") {
            @Override
            public void vrun() {
                // The stop flag is read before each file, so files after a stop still get
                // onFileEnd, with RESULT_STOPPED, but no onFileStart.
                for (RemoteFile rf : list) {
                    int result = stopRequested ? RESULT_STOPPED : downloadOne(rf, listener);
                    listener.onFileEnd(rf, result);
                }
            }

            @Override
            public void onEnd() {
                curFile = null;
                curListener = null;
                downloading = false;
                keeper.resume();
                listener.onAllEnd();
            }
        }.start();
        return true;
    }

    private int downloadOne(final RemoteFile rf, final DownloadListener listener) {
        // Reads the device and router for each file, so a disconnect mid-batch fails the remaining
        // files instead of using a stale router.
        Device dev = cameraService.curConnectedDevice;
        AbsDeviceRouter router = cameraService.deviceRouter;
        if (dev == null || router == null) {
            // onFileStart is skipped here, so the listener sees onFileEnd alone.
            return RESULT_FAILED;
        }
        listener.onFileStart(rf);
        // An array so the anonymous listener can set it. It starts as FAILED, so a router call
        // that returns without any callback counts as a failure.
        final int[] result = {RESULT_FAILED};
        TransferListener transfer = new TransferListener() {
            @Override
            public void onStart(long totalSize) {
            }

            @Override
            public void onDownloadPercent(int percent) {
                listener.onFilePercent(rf, percent);
            }

            @Override
            public void onFinish(String localPath) {
                // Moves and registers the file before marking success, so a throw here leaves the
                // result FAILED.
                fileDownloaded(rf, localPath);
                result[0] = RESULT_DONE;
            }

            @Override
            public void onDownError(Exception e, String localPath) {
                Logger.e(TAG, "download failed: " + rf.remoteUrl, e);
                result[0] = RESULT_FAILED;
            }

            @Override
            public void onStopped(String remoteUrl, String localPath) {
                result[0] = RESULT_STOPPED;
            }
        };
        // Published before the router call, so stopDownload from another thread can interrupt this
        // transfer.
        curFile = rf;
        curListener = transfer;
        // The router call is taken to block until the file ends, since the result is read right
        // after it.
        try {
            if (rf instanceof RemoteVideo) {
                router.downloadVideo(dev, rf, transfer);
            } else {
                router.downloadImage(dev, rf, transfer);
            }
        } catch (Exception e) {
            Logger.e(TAG, "download failed: " + rf.remoteUrl, e);
        } finally {
            // Cleared even on failure, so a later stopDownload does not interrupt a finished
            // transfer.
            curFile = null;
            curListener = null;
        }
        // Once a stop was asked, any unfinished outcome, including a failure caused by the
        // interrupt, is reported as stopped; a file that completed stays done.
        if (stopRequested && result[0] != RESULT_DONE) {
            result[0] = RESULT_STOPPED;
        }
        return result[0];
    }

    /**
     * The router wrote the file at localPath (its download path, or a temporary name beside it
     * that now takes the download path); it becomes the phone's.
     */
    private void fileDownloaded(RemoteFile rf, String localPath) {
        // When the router wrote elsewhere, any old file at the download path is removed before the
        // rename. A failed rename is not checked, and the file is registered anyway.
        File dest = new File(rf.getDownloadDestPath());
        File got = new File(localPath);
        if (!got.getAbsolutePath().equals(dest.getAbsolutePath())) {
            dest.delete();
            got.renameTo(dest);
        }
        // Inserts the local_file row and links the phone copy to the camera file.
        rf.localFile = albumService().localResService.newFileDownload(rf);
        // 4 marks the file as downloaded.
        rf.downStatus = 4;
        if (rf instanceof RemoteVideo) {
            ((RemoteVideo) rf).downloadPath = dest.getAbsolutePath();
        }
    }

    /**
     * Asks the running download to stop: the file being downloaded is interrupted and the rest are
     * not started.
     */
    public void stopDownload() {
        // Without a running batch there is nothing to stop, and the flag stays as it was.
        if (!downloading) {
            return;
        }
        // The flag is set first, so even when no transfer can be interrupted, for example between
        // files, the loop starts no further file.
        stopRequested = true;
        // Read once into locals, since the download thread clears these fields at any moment.
        RemoteFile rf = curFile;
        TransferListener l = curListener;
        Device dev = cameraService.curConnectedDevice;
        AbsDeviceRouter router = cameraService.deviceRouter;
        if (rf != null && l != null && dev != null && router != null) {
            router.interruptDownload(dev, rf, l);
        }
    }

    /**
     * Asks the running download to stop and waits for it, 10 s at most.
     */
    public void stopDownloadAndWait() {
        stopDownload();
        // At most 100 waits of 100 ms, 10 s. It returns after that even if the batch is still
        // running.
        for (int i = 0; downloading && i < 100; i++) {
            ThreadUtil.sleep(100L);
        }
    }

    /**
     * Waits for the batch to wind down, up to 10 s, before the module goes away.
     */
    public void onDestroy() {
        stopDownloadAndWait();
    }

    /**
     * Looked up on each use, so AlbumService must be registered with DalterexSDK by the time a
     * download starts.
     */
    private static AlbumService albumService() {
        return DalterexSDK.getModule(AlbumService.class);
    }
}
