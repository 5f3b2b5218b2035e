package com.dalterex.app.core.modules.camera.model;

import app.net.exception.TransferException;
import app.net.listener.TransferListener;

import java.io.File;

/**
 * A file transport of a device (Device.getTransportLayer(Device.FILE_TP)): fetches a file from
 * the camera to the phone.
 */
public interface DeviceTransport {
    /**
     * Downloads remotePath (a path on the camera, such as "/SD/GPS/x.txt") into dest, reporting
     * progress to listener (may be null). Every caller passes overwrite = true.
     */
    void download(String remotePath, File dest, TransferListener listener, boolean overwrite)
            throws TransferException;

    /**
     * Stops the download that runs now: it leaves no file and tells its listener onStopped.
     */
    void cancel();
}
