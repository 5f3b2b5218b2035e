/*
 * Read-only flags that a model profile implements, one boolean each for preview, playback,
 * download, dual stream, sharing, formatting and the rear camera.
 */
package app.feature.caps;

/**
 * What a camera model's profile allows in the app.
 */
public interface CapabilityFlags {

    boolean getPreview();

    boolean getPlayback();

    boolean isApi18OrLater();

    boolean isDownloadSupported();

    boolean isDualStreamSupported();

    boolean isShareSupported();

    boolean isFormatSupported();

    boolean isRearCameraSupported();
}
