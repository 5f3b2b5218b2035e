/*
 * Answers per-device questions about the preview. Its one method ignores the device argument and
 * returns false for every device, including null.
 */
package app.core.camera.feature;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * How a camera family behaves around the live preview.
 */
public class DeviceFeature {

    /**
     * Whether the camera must stop recording while its live stream opens. The families this app
     * drives stream while they record, so none does.
     */
    public static boolean needPauseRecordForPreview(Device device) {
        return false;
    }
}
