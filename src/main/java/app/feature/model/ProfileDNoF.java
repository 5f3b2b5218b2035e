/*
 * Both overrides restate the base values, so this class answers exactly like BaseCapabilityFlags.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileDNoF extends BaseCapabilityFlags {

    @Override
    public boolean isDualStreamSupported() {
        return false;
    }

    @Override
    public boolean isFormatSupported() {
        return true;
    }

}
