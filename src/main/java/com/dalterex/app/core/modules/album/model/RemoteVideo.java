/*
 * Adds the recording's time span, length, camera GPS path, phone download path and camera index to
 * a camera file. CameraDownloadMgr sets downloadPath once the video's download finishes.
 */
package com.dalterex.app.core.modules.album.model;

/**
 * A video on the camera.
 */
public class RemoteVideo extends RemoteFile {
    /** Start and end of the recording, s. */
    public long startTime;
    /**
     * In seconds, like startTime.
     */
    public long endTime;
    /** Length of the recording, s. */
    public long duration;
    /** The path of the video's GPS track on the camera, or null. */
    public String gpsPath;
    /** Where the video was downloaded on the phone, or null. */
    public String downloadPath;
    /** The camera's own index of the file. */
    public int index;
}
