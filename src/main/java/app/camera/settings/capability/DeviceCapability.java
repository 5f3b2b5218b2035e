/*
 * Maps each camera setting to a numeric property id and uses those ids to read the device, through
 * the settings manager's propertyOperator, into device.params. buildSettingOptions fills parallel
 * option and label arrays per setting. applySettingValues then reads current values and maps many
 * of them through those option arrays, so it must run after the options are built. A setting whose
 * id is -1 is skipped by both, and most also require the device to report support. Subclasses
 * change the id table through initIds and can react after the reads through onParamsApplied.
 */
package app.camera.settings.capability;

import app.AppHolder;
import app.camera.settings.CameraMediaUtils;
import app.camera.settings.CameraSettingsManager;
import app.camera.settings.operator.CameraParamSource;
import app.util.StringUtils;
import app.base.util.ThreadUtil;
import app.kit.base.net.message.ApiEvent;

import android.content.Context;

import com.dalterex.app.core.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceCapability {
    /**
     * Property id of the product-info string that CapabilityProvider splits into model, brand and
     * sp.
     */
    public static final int ID_QUERY_PRODUCT_INFO = 55296;
    public int antiFlickerId;
    public int audioRecordId;
    public int autoPowerOffDurationId;
    public int autoRecordId;
    public int autoScreenSaverDurationId;
    public int camNumIndexId;
    public int captureQualityId;
    public int captureResolutionId;
    public int exposureModeId;
    public int gSensorId;
    public int languageId;
    public int movieExposureId;
    public int parkProtectId;
    public int recordFileDurationId;
    public String deviceUuid;
    public int speedUnitId;
    public int startupVoiceSwitchId;
    public int timelapseRecDurationId;
    public int timelapseRecFrameRateId;
    public int verticalMirrorModeId;
    public int videoOsdId;
    public int videoStabilizationId;
    public int voiceMicrophoneId;
    public int wdrSwitchId;

    /**
     * Every id starts at -1 and initIds then assigns the ones this class offers; because initIds
     * is called here, a subclass override runs before the subclass constructor body.
     */
    public DeviceCapability(final Device device) {
        this.exposureModeId = -1;
        this.videoOsdId = -1;
        this.antiFlickerId = -1;
        this.languageId = -1;
        this.speedUnitId = -1;
        this.verticalMirrorModeId = -1;
        this.captureResolutionId = -1;
        this.voiceMicrophoneId = -1;
        this.captureQualityId = -1;
        this.camNumIndexId = -1;
        this.wdrSwitchId = -1;
        this.videoStabilizationId = -1;
        this.audioRecordId = -1;
        this.recordFileDurationId = -1;
        this.timelapseRecFrameRateId = -1;
        this.timelapseRecDurationId = -1;
        this.movieExposureId = -1;
        this.autoRecordId = -1;
        this.gSensorId = -1;
        this.parkProtectId = -1;
        this.autoPowerOffDurationId = -1;
        this.autoScreenSaverDurationId = -1;
        this.startupVoiceSwitchId = -1;
        // Kept so CapabilityProvider can tell whether this cached object belongs to the requested
        // device.
        this.deviceUuid = device.devUuid;
        this.initIds();
    }

    public void buildSettingOptions(final Device device) {
        final DeviceParamInfo params = device.params;
        final Context context = AppHolder.getInstance().context;
        final CameraParamSource paramSource = CameraSettingsManager.getInstance().propertyOperator;
        // Video sizes use the fixed id 54789 and skip the isSupported check, relying on the
        // returned list being non-empty.
        if (this.isSettingAvailable(paramSource, 54789, false)) {
            final List<String> videoSizes = paramSource.getSupportedVideoSizes();
            // Here and in every block below, a null or empty list leaves the previous options and
            // labels in params unchanged.
            if (videoSizes != null && videoSizes.size() > 0) {
                final ArrayList options = new ArrayList();
                final ArrayList<String> labels = new ArrayList<String>();
                for (int i = 0; i < videoSizes.size(); ++i) {
                    final String videoSize = videoSizes.get(i);
                    final String resolutionLabel = CameraMediaUtils.getResolutionLabel(videoSize);
                    // A size whose label comes back null is left out, but index keeps its position
                    // in the device list, e.g. with the second of three sizes malformed the
                    // options carry indices 0 and 2; labels and options stay aligned.
                    if (!StringUtils.isEmpty(resolutionLabel)) {
                        final DeviceParamInfo.RecordResolutionInfo recordResolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                        recordResolutionInfo.index = i;
                        recordResolutionInfo.name = resolutionLabel;
                        recordResolutionInfo.value = videoSize;
                        labels.add(resolutionLabel);
                        options.add(recordResolutionInfo);
                    }
                }
                params.videoGraphicQCOptions = options;
                params.videoGraphicQCLabels = labels.toArray(new String[labels.size()]);
            }
        }
        if (this.isSettingAvailable(paramSource, this.recordFileDurationId, true)) {
            final List<Integer> durations = paramSource.getSupportedValues(this.recordFileDurationId);
            if (durations != null && durations.size() > 0) {
                params.recordFileDurationOptions = CameraMediaUtils.toStringArray(durations);
                params.recordFileDurationLabels = new String[durations.size()];
                for (int i = 0; i < durations.size(); ++i) {
                    // Options keep the raw values as text while labels divide by 60 with
                    // truncation, e.g. 180 gives "3MIN" and 90 gives "1MIN".
                    params.recordFileDurationLabels[i] = durations.get(i) / 60 + "MIN";
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.timelapseRecFrameRateId, true)) {
            final List<Integer> frameRates = paramSource.getSupportedValues(this.timelapseRecFrameRateId);
            if (frameRates != null && frameRates.size() > 0) {
                params.timelapseRecFrameRateOptions = CameraMediaUtils.toStringArray(frameRates);
                params.timelapseRecFrameRateLabels = new String[frameRates.size()];
                for (int i = 0; i < frameRates.size(); ++i) {
                    // 0 is shown as "OFF" and any other value as seconds, e.g. 5 gives "5SEC".
                    if (frameRates.get(i) == 0) {
                        params.timelapseRecFrameRateLabels[i] = "OFF";
                    }
                    else {
                        params.timelapseRecFrameRateLabels[i] = frameRates.get(i) + "SEC";
                    }
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.timelapseRecDurationId, true) && paramSource.isSupported(this.timelapseRecDurationId)) {
            final List<Integer> recDurations = paramSource.getSupportedValues(this.timelapseRecDurationId);
            if (recDurations != null && recDurations.size() > 0) {
                params.timelapseRecDurationOption = CameraMediaUtils.toStringArray(recDurations);
                params.timelapseRecDurationLabels = new String[recDurations.size()];
                for (int i = 0; i < recDurations.size(); ++i) {
                    if (recDurations.get(i) == 0) {
                        params.timelapseRecDurationLabels[i] = "OFF";
                    }
                    else {
                        // Non-zero values are labelled in hours, e.g. 2 gives "2H".
                        params.timelapseRecDurationLabels[i] = recDurations.get(i) + "H";
                    }
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.movieExposureId, true)) {
            final List<Integer> exposures = paramSource.getSupportedValues(this.movieExposureId);
            if (exposures != null && exposures.size() > 0) {
                params.movieExposureOptions = CameraMediaUtils.toStringArray(exposures);
                params.movieExposureLabels = new String[exposures.size()];
                boolean hasRawValues = false;
                for (int i = 0; i < exposures.size(); ++i) {
                    final int exposure = exposures.get(i);
                    // Positive values get an explicit sign, e.g. 2 gives "+2", while 0 gives "0"
                    // and -2 gives "-2".
                    if (exposure > 0) {
                        params.movieExposureLabels[i] = "+" + exposure;
                    }
                    else {
                        params.movieExposureLabels[i] = String.valueOf(exposure);
                        if (exposure < -100) {
                            hasRawValues = true;
                        }
                    }
                }
                // Values below -100 get a fixed 13-step label set
                if (hasRawValues && exposures.size() == 13) {
                    // The replacement applies only with exactly 13 values; any other count keeps
                    // the raw numbers as labels even below -100.
                    params.movieExposureLabels = new String[] { "-20", "-16", "-13", "-10", "-7", "-3", "0", "3", "7", "10", "13", "16", "20" };
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.gSensorId, true)) {
            final List<Integer> gSensorValues = paramSource.getSupportedValues(this.gSensorId);
            if (gSensorValues != null && gSensorValues.size() > 0) {
                params.gSensorOptions = CameraMediaUtils.toStringArray(gSensorValues);
                // Labels here, and for language and capture quality, come from a resource array
                // rather than from the reported values.
                params.gSensorLabels = context.getResources().getStringArray(R.array.icatch_gsensor_labels);
            }
        }
        if (this.isSettingAvailable(paramSource, this.autoPowerOffDurationId, true)) {
            final List<Integer> powerOffDurations = paramSource.getSupportedValues(this.autoPowerOffDurationId);
            if (powerOffDurations != null && powerOffDurations.size() > 0) {
                params.autoPowerOffDurationOptions = CameraMediaUtils.toStringArray(powerOffDurations);
                params.autoPowerOffDurationLabels = new String[powerOffDurations.size()];
                for (int i = 0; i < powerOffDurations.size(); ++i) {
                    final int duration = powerOffDurations.get(i);
                    // Same OFF-or-seconds rule as the frame rate, e.g. 60 gives "60SEC"; the
                    // screen saver below follows it too.
                    if (duration == 0) {
                        params.autoPowerOffDurationLabels[i] = "OFF";
                    }
                    else {
                        params.autoPowerOffDurationLabels[i] = duration + "SEC";
                    }
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.autoScreenSaverDurationId, true)) {
            final List<Integer> screenSaverDurations = paramSource.getSupportedValues(this.autoScreenSaverDurationId);
            if (screenSaverDurations != null && screenSaverDurations.size() > 0) {
                params.autoScreenSaverDurationOptions = CameraMediaUtils.toStringArray(screenSaverDurations);
                params.autoScreenSaverDurationLabels = new String[screenSaverDurations.size()];
                for (int i = 0; i < screenSaverDurations.size(); ++i) {
                    final int duration = screenSaverDurations.get(i);
                    if (duration == 0) {
                        params.autoScreenSaverDurationLabels[i] = "OFF";
                    }
                    else {
                        params.autoScreenSaverDurationLabels[i] = duration + "SEC";
                    }
                }
            }
        }
        // antiFlickerId is not assigned by initIds in this class or FhDeviceCapability, so this
        // block and its read run only for a subclass that sets it. Values come from a dedicated
        // query, hence no isSupported check.
        if (this.isSettingAvailable(paramSource, this.antiFlickerId, false)) {
            final List<Integer> frequencies = paramSource.getSupportedLightFrequencies();
            if (frequencies != null && frequencies.size() > 0) {
                params.antiFlickerOptions = CameraMediaUtils.toStringArray(frequencies);
                params.antiFlickerLabels = new String[frequencies.size()];
                for (int i = 0; i < frequencies.size(); ++i) {
                    // 0 maps to "50HZ" and every other value to "60HZ".
                    params.antiFlickerLabels[i] = ((frequencies.get(i) == 0) ? "50HZ" : "60HZ");
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.videoOsdId, false)) {
            final List<Integer> osdItems = paramSource.getSupportedDateStamps();
            if (osdItems != null && osdItems.size() > 0) {
                params.videoOsdItemOptions = CameraMediaUtils.toStringArray(osdItems);
                // Only the count picks the labels: two values give Date/OFF, any other count the
                // three-entry set.
                if (osdItems.size() == 2) {
                    params.videoOsdItemLabels = new String[] { "Date", "OFF" };
                }
                else {
                    params.videoOsdItemLabels = new String[] { "Date", "Time and Logo", "OFF" };
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.languageId, true)) {
            final List<Integer> languages = paramSource.getSupportedValues(this.languageId);
            if (languages != null && languages.size() > 0) {
                params.languageOptions = CameraMediaUtils.toStringArray(languages);
                params.languageLabels = context.getResources().getStringArray(R.array.icatch_language_labels);
            }
        }
        if (this.isSettingAvailable(paramSource, this.speedUnitId, true)) {
            final List<String> speedUnits = paramSource.getSupportedStringValues(this.speedUnitId);
            if (speedUnits != null && speedUnits.size() > 0) {
                // The device's strings serve as both labels and options.
                params.speedUnitLabels = speedUnits.toArray(new String[speedUnits.size()]);
                params.speedUnitOptions = speedUnits.toArray(new String[speedUnits.size()]);
            }
        }
        // captureResolutionId also stays -1 here and in FhDeviceCapability unless a subclass
        // assigns it.
        if (this.isSettingAvailable(paramSource, this.captureResolutionId, false)) {
            final List<String> imageSizes = paramSource.getSupportedImageSizes();
            if (imageSizes != null && imageSizes.size() > 0) {
                params.captureResolutionOptions = imageSizes.toArray(new String[imageSizes.size()]);
                // Options keep the raw size strings; labels are megapixel counts from
                // CameraMediaUtils.getImageSizeLabels, one per size.
                final List<String> imageSizeLabels = CameraMediaUtils.getImageSizeLabels(imageSizes);
                params.captureResolutionLabels = imageSizeLabels.toArray(new String[imageSizeLabels.size()]);
            }
        }
        if (this.isSettingAvailable(paramSource, this.captureQualityId, true)) {
            final List<Integer> qualities = paramSource.getSupportedValues(this.captureQualityId);
            if (qualities != null && qualities.size() > 0) {
                params.captureQualityOptions = CameraMediaUtils.toStringArray(qualities);
                params.captureQualityLabels = context.getResources().getStringArray(R.array.icatch_img_quality);
            }
        }
    }

    public synchronized ApiEvent applySettingValues(final Device device) {
        // Synchronized, so overlapping calls read one after another; each call first blocks its
        // thread for 500 ms.
        ThreadUtil.sleep(500L);
        final CameraParamSource paramSource = CameraSettingsManager.getInstance().propertyOperator;
        // Without an operator, params are left untouched and an empty event is returned.
        if (paramSource == null) {
            return new ApiEvent();
        }
        final DeviceParamInfo params = device.params;
        if (this.isSettingAvailable(paramSource, 54789, true)) {
            String videoSize = paramSource.getStringValue(54789);
            // Unlike buildSettingOptions, this checks isSupported for 54789. It walks
            // videoGraphicQCOptions from the build step and picks the first entry whose stored
            // size matches case-insensitively. When none matches, the previous selection stays.
            for (final DeviceParamInfo.RecordResolutionInfo recordResolutionInfo : params.videoGraphicQCOptions) {
                if (recordResolutionInfo.value.equalsIgnoreCase(videoSize)) {
                    params.videoGraphicQC = recordResolutionInfo;
                    break;
                }
            }
        }
        if (this.isSettingAvailable(paramSource, this.recordFileDurationId, true)) {
            // Fields read through DeviceParamInfo.indexOf are looked up in the option arrays built
            // earlier; the others, such as wdrSwitch, store the device value as read.
            params.recordFileDuration = DeviceParamInfo.indexOf(params.recordFileDurationOptions, paramSource.getIntValue(this.recordFileDurationId));
        }
        if (this.isSettingAvailable(paramSource, this.wdrSwitchId, true)) {
            params.wdrSwitch = paramSource.getIntValue(this.wdrSwitchId);
        }
        if (this.isSettingAvailable(paramSource, this.timelapseRecFrameRateId, true)) {
            params.timelapseRecFrameRate = paramSource.getIntValue(this.timelapseRecFrameRateId);
        }
        if (this.isSettingAvailable(paramSource, this.timelapseRecDurationId, true)) {
            params.timelapseRecDuration = DeviceParamInfo.indexOf(params.timelapseRecDurationOption, paramSource.getIntValue(this.timelapseRecDurationId));
        }
        if (this.isSettingAvailable(paramSource, this.movieExposureId, true)) {
            params.movieExposure = DeviceParamInfo.indexOf(params.movieExposureOptions, paramSource.getIntValue(this.movieExposureId));
        }
        if (this.isSettingAvailable(paramSource, this.voiceMicrophoneId, true)) {
            params.voiceMicrophone = paramSource.getIntValue(this.voiceMicrophoneId);
        }
        if (this.isSettingAvailable(paramSource, this.autoRecordId, true)) {
            params.autoRecord = paramSource.getIntValue(this.autoRecordId);
        }
        if (this.isSettingAvailable(paramSource, this.videoOsdId, false)) {
            // With OSD options built, the reading is mapped through them into videoOsdItem;
            // otherwise the raw value goes to videoOsd.
            if (params.videoOsdItemOptions != null) {
                params.videoOsdItem = DeviceParamInfo.indexOf(params.videoOsdItemOptions, paramSource.getDateStamp());
            }
            else {
                params.videoOsd = paramSource.getDateStamp();
            }
        }
        if (this.isSettingAvailable(paramSource, this.gSensorId, true)) {
            params.gSensor = DeviceParamInfo.indexOf(params.gSensorOptions, paramSource.getIntValue(this.gSensorId));
        }
        if (this.isSettingAvailable(paramSource, this.parkProtectId, true)) {
            params.parkProtect = paramSource.getIntValue(this.parkProtectId);
        }
        if (this.isSettingAvailable(paramSource, this.autoPowerOffDurationId, true)) {
            params.autoPowerOffDuration = DeviceParamInfo.indexOf(params.autoPowerOffDurationOptions, paramSource.getIntValue(this.autoPowerOffDurationId));
        }
        if (this.isSettingAvailable(paramSource, this.autoScreenSaverDurationId, true)) {
            params.autoScreenSaverDuration = paramSource.getIntValue(this.autoScreenSaverDurationId);
        }
        if (this.isSettingAvailable(paramSource, this.antiFlickerId, false)) {
            params.antiFlicker = paramSource.getLightFrequency();
        }
        if (this.isSettingAvailable(paramSource, this.startupVoiceSwitchId, true)) {
            params.startupVoiceSwitch = paramSource.getIntValue(this.startupVoiceSwitchId);
        }
        if (this.isSettingAvailable(paramSource, this.languageId, true)) {
            params.language = DeviceParamInfo.indexOf(params.languageOptions, paramSource.getIntValue(this.languageId));
        }
        if (this.isSettingAvailable(paramSource, this.speedUnitId, true)) {
            params.speedUnit = paramSource.getIntValue(this.speedUnitId);
        }
        if (this.isSettingAvailable(paramSource, this.verticalMirrorModeId, false)) {
            params.verticalMirrorMode = paramSource.getVerticalMirrorMode();
        }
        if (this.isSettingAvailable(paramSource, this.captureQualityId, true)) {
            params.captureQuality = paramSource.getIntValue(this.captureQualityId);
        }
        // Only a reading of 1 sets the camera index to 0 with options "0" and "1"; any other
        // reading leaves both unchanged.
        if (this.isSettingAvailable(paramSource, this.camNumIndexId, true) && paramSource.getIntValue(this.camNumIndexId) == 1) {
            params.camNumIndex = 0;
            params.camNumOptions = new String[] { "0", "1" };
        }
        // Subclass hook; the returned event carries nothing from the reads.
        this.onParamsApplied(device);
        return new ApiEvent();
    }

    public void buildWhiteBalanceLabels(final Device device) {
        // Four localized labels in fixed order: auto, cloudy, daylight, fluorescent.
        device.params.captureWhiteBalanceLabels = new String[] { AppHolder.getInstance().context.getString(R.string.wb_auto), AppHolder.getInstance().context.getString(R.string.wb_cloudy), AppHolder.getInstance().context.getString(R.string.wb_daylight), AppHolder.getInstance().context.getString(R.string.wb_fluorescent) };
    }

    /**
     * Ids not assigned here, namely antiFlickerId, verticalMirrorModeId, captureResolutionId and
     * captureQualityId, stay -1 from the constructor.
     */
    public void initIds() {
        this.wdrSwitchId = 55215;
        this.recordFileDurationId = 55077;
        this.autoPowerOffDurationId = 55073;
        this.autoScreenSaverDurationId = 55072;
        this.timelapseRecFrameRateId = 69906;
        this.timelapseRecDurationId = 69907;
        this.movieExposureId = 20496;
        this.exposureModeId = 55216;
        this.videoOsdId = 54791;
        this.autoRecordId = 69910;
        this.gSensorId = 55218;
        this.parkProtectId = 55219;
        this.startupVoiceSwitchId = 69913;
        this.languageId = 55221;
        this.speedUnitId = 69915;
        this.voiceMicrophoneId = 55217;
        this.camNumIndexId = 55232;
        this.videoStabilizationId = 55224;
        this.audioRecordId = 55235;
    }

    // An id of -1 marks a setting this capability does not offer
    public boolean isSettingAvailable(final CameraParamSource cameraParamSource, final int settingId, final boolean requireSupport) {
        // With requireSupport false only the id is checked, for settings whose values come from
        // dedicated queries.
        return settingId != -1 && (!requireSupport || cameraParamSource.isSupported(settingId));
    }

    /**
     * Empty by default; called at the end of applySettingValues.
     */
    public void onParamsApplied(final Device device) {
    }
}
