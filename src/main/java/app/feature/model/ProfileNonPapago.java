/*
 * Adds rear camera support; dual stream stays off as in the base, and the rest is inherited.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileNonPapago extends BaseCapabilityFlags {
    @Override
    public boolean isDualStreamSupported() {
        return false;
    }

    @Override
    public boolean isRearCameraSupported() {
        return true;
    }
}
