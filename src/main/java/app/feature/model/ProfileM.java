/*
 * Turns format support off; every other flag is inherited unchanged.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileM extends BaseCapabilityFlags {
    @Override
    public boolean isFormatSupported() {
        return false;
    }
}
