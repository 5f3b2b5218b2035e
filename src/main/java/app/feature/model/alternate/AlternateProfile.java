/*
 * Every override and constructor assignment repeats a base value, so all answers match
 * BaseCapabilityFlags.
 */
package app.feature.model.alternate;

import app.feature.caps.BaseCapabilityFlags;

public class AlternateProfile extends BaseCapabilityFlags {

    public AlternateProfile() {
        preview = true;
        playback = true;
    }

    @Override
    public boolean isDualStreamSupported() {
        return false;
    }

    @Override
    public boolean isFormatSupported() {
        return true;
    }

}
