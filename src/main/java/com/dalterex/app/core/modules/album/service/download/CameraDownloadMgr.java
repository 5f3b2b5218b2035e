package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.modules.camera.service.CameraService;

import app.base.util.ThreadUtil;

/**
 * Whether a download from the camera runs, and the way to stop it before the camera changes mode.
 */
public class CameraDownloadMgr {

    public final CameraService cameraService;
    public volatile boolean downloading;
    public volatile boolean stopRequested;

    public CameraDownloadMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public boolean isInDownloading() {
        return downloading;
    }

    /**
     * Asks the running download to stop and waits for it, 10 s at most.
     */
    public void stopDownloadAndWait() {
        stopRequested = true;
        for (int i = 0; downloading && i < 100; i++) {
            ThreadUtil.sleep(100L);
        }
    }

    public void onDestroy() {
        stopDownloadAndWait();
    }
}
