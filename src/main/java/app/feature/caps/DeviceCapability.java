package app.feature.caps;

import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceCapability implements DeviceFeatureFlags {

    /**
     * Must be non-null: hasWdr and hasGpsStatus read params and status without checks.
     */
    public Device device;

    /**
     * Public flags with per-device defaults, meant to be set after construction; the getters
     * return them unchanged.
     */
    public boolean parkingModeSupported = false;
    public boolean voiceControlSupported = false;
    public boolean factoryResetSupported = true;
    public boolean timeLapseSupported = false;
    public boolean formatSdCardSupported = true;
    public boolean screenSaverSupported = false;
    public boolean deleteFileSupported  = true;
    public boolean audioRecordSupported  = true;
    public boolean collisionSensitivitySupported  = false;
    public boolean speedUnitSupported  = false;
    /**
     * Cleared by the camera's supported-command list when it lacks the command.
     */
    public boolean wifiNameSupported = true;
    public boolean wifiPasswordSupported = true;
    public boolean volgateLevelSupported = true;
    public boolean firmwareVersionSupported = true;
    /** The camera records (the preview's record controls). */
    public boolean recordSupported = true;
    /**
     * The camera locks (protects) the current recording: set at connect by whether the family has
     * the request, cleared by the camera's supported-command list when it lacks the command.
     */
    public boolean supportsLock = true;
    /** The sport panel (speed and controls in one column) of a sport camera. */
    public boolean sportPanelSupported = false;

    public DeviceCapability(Device device) {
        this.device = device;
    }

    @Override
    public boolean hasWdr() {
        // Any value of -1 or lower counts as no WDR; 0 and above count as present.
        return device.params.wdrSwitch > -1;
    }

    @Override
    public boolean isEdogSupported() {
        return false;
    }

    @Override
    public boolean isTimeLapseSupported() {
        return timeLapseSupported;
    }

    @Override
    public boolean isVoiceControlSupported() {
        return voiceControlSupported;
    }

    @Override
    public boolean isParkingModeSupported() {
        return parkingModeSupported;
    }

    @Override
    public boolean isFormatSdCardSupported() {
        return formatSdCardSupported;
    }

    @Override
    public boolean isFactoryResetSupported() {
        return factoryResetSupported;
    }

    public boolean supportFirmwareVersion() {
        return firmwareVersionSupported;
    }

    public boolean isDeleteFileSupported() {
        return deleteFileSupported;
    }

    public boolean hasGpsStatus() {
        // -99 marks an absent GPS status; every other value, including 0, counts as present.
        return device.status.gpsStatus != -99;
    }

    public boolean isCollisionSensitivitySupported() {
        return collisionSensitivitySupported;
    }

    public boolean isAudioRecordSupported() {
        return audioRecordSupported;
    }

    public boolean isRecordSupported() {
        return recordSupported;
    }

    /** The sport panel shows the GPS speed, so it needs a camera that reports its GPS. */
    public boolean hasSportPanel() {
        return sportPanelSupported && hasGpsStatus();
    }

}
