/*
 * Narrows the capability to a smaller id table in which most settings stay -1 and are skipped,
 * uses different ids for the timelapse frame rate and video stabilization, and leaves
 * white-balance labels unset.
 */
package app.camera.settings.capability;

import app.kit.base.net.message.ApiEvent;

import com.dalterex.app.core.modules.camera.model.Device;

public class FhDeviceCapability extends DeviceCapability {
    public FhDeviceCapability(final Device device) {
        super(device);
    }

    @Override
    public void initIds() {
        this.gSensorId = 55218;
        this.parkProtectId = 55219;
        this.timelapseRecFrameRateId = 55237;
        this.voiceMicrophoneId = 55217;
        this.recordFileDurationId = 55077;
        this.camNumIndexId = 55232;
        this.videoStabilizationId = 55233;
        this.audioRecordId = 55235;
    }

    @Override
    public void buildSettingOptions(final Device device) {
        super.buildSettingOptions(device);
    }

    @Override
    public ApiEvent applySettingValues(final Device device) {
        // super already calls onParamsApplied, which dispatches to this override, so the hook runs
        // twice; the parent's event is replaced by a fresh one.
        super.applySettingValues(device);
        this.onParamsApplied(device);
        return new ApiEvent();
    }

    @Override
    public void onParamsApplied(final Device device) {
    }

    @Override
    public void buildWhiteBalanceLabels(final Device device) {
    }
}
