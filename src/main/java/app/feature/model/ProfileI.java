/*
 * Keeps format support on, as the base does, and changes nothing else.
 */
package app.feature.model;

import app.feature.caps.BaseCapabilityFlags;

public class ProfileI extends BaseCapabilityFlags {
    @Override
    public boolean isFormatSupported() {
        return true;
    }
}
