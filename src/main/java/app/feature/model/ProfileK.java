/*
 * Turns format support off; dual stream stays off as in the base, and other flags are inherited.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileK extends BaseCapabilityFlags {

    @Override
    public boolean isDualStreamSupported() {
        return false;
    }

    @Override
    public boolean isFormatSupported() {
        return false;
    }

}
