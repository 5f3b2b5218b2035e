/*
 * Dual stream and rear camera on, format off; preview and playback stay on.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileO extends BaseCapabilityFlags {

    /**
     * Reassigns the base's starting values, so preview and playback remain true.
     */
    public ProfileO() {
        super();
        preview = true;
        playback = true;
    }

    @Override
    public boolean isDualStreamSupported() {
        return true;
    }

    @Override
    public boolean isFormatSupported() {
        return false;
    }

    @Override
    public boolean isRearCameraSupported() {
        return true;
    }
}
