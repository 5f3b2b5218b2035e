/*
 * Read-only feature checks, one boolean per feature: WDR, edog, time-lapse, voice control, parking
 * mode, SD formatting and factory reset.
 */
package app.feature.caps;

/**
 * The features a connected camera has.
 */
public interface DeviceFeatureFlags {

    boolean hasWdr();

    boolean isEdogSupported();

    boolean isTimeLapseSupported();

    boolean isVoiceControlSupported();

    boolean isParkingModeSupported();

    boolean isFormatSdCardSupported();

    boolean isFactoryResetSupported();
}
