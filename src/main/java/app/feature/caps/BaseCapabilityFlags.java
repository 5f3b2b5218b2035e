/*
 * Default capability answers that profile subclasses override: preview, playback, download, share
 * and format are on, dual stream and rear camera are off.
 */
package app.feature.caps;

import android.os.Build;

public class BaseCapabilityFlags implements CapabilityFlags {

    /**
     * Public so subclass constructors can reassign them; getPreview and getPlayback return the
     * current values.
     */
    public boolean preview = true;
    public boolean playback = true;

    @Override
    public boolean getPreview() {
        return preview;
    }

    @Override
    public boolean getPlayback() {
        return playback;
    }

    @Override
    public boolean isApi18OrLater() {
        // True on API level 18 or later, read from Build.VERSION.SDK_INT.
        return Build.VERSION.SDK_INT >= 18;
    }

    @Override
    public boolean isDownloadSupported() {
        return true;
    }

    @Override
    public boolean isDualStreamSupported() {
        return false;
    }

    @Override
    public boolean isShareSupported() {
        return true;
    }

    @Override
    public boolean isFormatSupported() {
        return true;
    }

    @Override
    public boolean isRearCameraSupported() {
        return false;
    }

}
