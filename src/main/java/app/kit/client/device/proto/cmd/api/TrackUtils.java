/*
 * Forwards the track question to GpsSupport.isOnlineGpsSupported, so whatever that method decides
 * for the device applies here unchanged.
 */
package app.kit.client.device.proto.cmd.api;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.GpsSupport;

/**
 * GPS tracks of the camera's videos.
 */
public class TrackUtils {

    /** Whether the track of a video can be fetched while the video is still on the camera. */
    public static boolean isTrackSupported(Device device) {
        return GpsSupport.isOnlineGpsSupported(device);
    }
}
