/*
 * Adds rear camera support; dual stream stays off as in the base, and other flags are inherited.
 */
package app.feature.model.nonlive;

import app.feature.caps.BaseCapabilityFlags;

public class NonLiveProfile extends BaseCapabilityFlags {

    @Override
    public boolean isDualStreamSupported() {
        return false;
    }

    @Override
    public boolean isRearCameraSupported() {
        return true;
    }
}
