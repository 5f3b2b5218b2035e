/*
 * Dual stream stays off as in the base; everything else is inherited.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileL extends BaseCapabilityFlags {
    @Override
    public boolean isDualStreamSupported() {
        return false;
    }
}
