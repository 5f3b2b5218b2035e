/*
 * Restates the base format answer, so it behaves as BaseCapabilityFlags.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileWithDefaultsF extends BaseCapabilityFlags {
    @Override
    public boolean isFormatSupported() {
        return true;
    }
}
