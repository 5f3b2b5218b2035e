/*
 * Names a video's track file after the video and keeps it in the "track" directory of the app dir.
 * The constructor strips folders and the extension from the video URL. newVTrack picks DayVTrack
 * for devices with a gpsid, whose track is cut from a day log instead. exist and equals both hinge
 * on name, which is "" for a missing URL.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;

/**
 * The GPS track of a video: a gps text file on the phone (one fix per line), named after the
 * video. Two tracks are equal when they belong to the same video (same name).
 */
public class VTrack {
    /** The track file name: the video's base name + ".txt", or "" without a video. */
    public String name;
    /** The track file on the phone. */
    public String localUrl;

    /** The track of the video at videoUrl (a camera path or a path on the phone). */
    public VTrack(String videoUrl) {
        // Backslashes count as separators, and a null URL counts as empty.
        String url = videoUrl == null ? "" : videoUrl.replace('\\', '/');
        String base = url.substring(url.lastIndexOf('/') + 1);
        // dot > 0 keeps a name that starts with a dot whole, for example ".x" stays ".x".
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        // For example "/DCIM/Movie/20230101_120000.MP4" gives "20230101_120000.txt". An empty base
        // gives "", and localUrl is then the track directory itself.
        name = base.isEmpty() ? "" : base + ".txt";
        localUrl = new File(trackDir(), name).getAbsolutePath();
    }

    /**
     * The track of the camera video at remoteUrl, recorded from startTime to endTime (s). A device
     * with a GPS module (gpsid set) logs GPS in one file per day, so its track is cut from that
     * day file (a DayVTrack).
     */
    public static VTrack newVTrack(Device device, String remoteUrl, long startTime, long endTime) {
        // A null or empty gpsid means no per-day log, so the track is the plain per-video file.
        if (device != null && device.gpsid != null && !device.gpsid.isEmpty()) {
            return new DayVTrack(remoteUrl, startTime, endTime);
        }
        return new VTrack(remoteUrl);
    }

    static File trackDir() {
        return new File(DalterexSDK.baseStorage.getAppDir(), "track");
    }

    public boolean exist() {
        // The empty-name check keeps the track directory from counting as a track when name is "".
        return !name.isEmpty() && new File(localUrl).isFile();
    }

    public void delete() {
        new File(localUrl).delete();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality by name alone, so a DayVTrack and a VTrack of the same video are equal.
        return o instanceof VTrack && name.equals(((VTrack) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
