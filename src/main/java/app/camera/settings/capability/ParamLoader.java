/*
 * Fills the device's setting tables from the camera's reported capabilities, then reads the
 * camera's current values back into those tables. buildSettingOptions asks the CameraParamSource
 * held by CameraSettingsManager for each supported list. It stores raw values as options and
 * display text as labels in parallel arrays on device.params. applySettingValues reads the live
 * values and turns most of them into entries or indices of those option arrays through
 * DeviceParamInfo.indexOf, so the option arrays must be built first. It then calls the
 * onParamsApplied hook, which is empty in this class.
 */
package app.camera.settings.capability;

import app.AppHolder;
import app.kit.base.net.message.ApiEvent;
import app.camera.settings.CameraMediaUtils;
import app.camera.settings.CameraSettingsManager;
import app.camera.settings.operator.CameraParamSource;
import app.util.StringUtils;

import android.content.Context;

import com.dalterex.app.core.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

public class ParamLoader extends DeviceCapability {
    public static final int ICATCH_CMD_ID_RESET_FACTORY = 55224;

    public ParamLoader(Device device) {
        super(device);
    }

    @Override
    public void initIds() {
        super.initIds();
    }

    @Override
    public void buildSettingOptions(Device device) {
        DeviceParamInfo params = device.params;
        Context context = AppHolder.getInstance().context;

        CameraParamSource paramSource = CameraSettingsManager.getInstance().propertyOperator;

        List<String> resolutions = paramSource.getSupportedVideoSizes();
        if (resolutions != null && resolutions.size() > 0) {
            List<DeviceParamInfo.RecordResolutionInfo> resolutionOptions = new ArrayList<>();
            List<String> resolutionLabels = new ArrayList<>();

            // The index i is the position in the full source list, not in the filtered one. If the
            // second size has no formatted name, the third entry gets index 2 while only two
            // labels exist.
            for (int i = 0; i < resolutions.size(); i++) {
                final String value = resolutions.get(i);
                String name = CameraMediaUtils.formatFullVideoSize(value);
                if (!StringUtils.isEmpty(name)) {
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    info.index = i;
                    info.name = name;
                    info.value = value;

                    resolutionLabels.add(name);
                    resolutionOptions.add(info);
                }
            }

            params.videoGraphicQCOptions = resolutionOptions;
            // resolutionLabels and resolutionOptions grow together, so label k always names option
            // k.
            params.videoGraphicQCLabels = resolutionLabels.toArray(new String[resolutionLabels.size()]);
        }

        // clip duration options are given in seconds
        List<Integer> list = paramSource.getSupportedValues(recordFileDurationId);
        if (list != null && list.size() > 0) {
            params.recordFileDurationOptions = CameraMediaUtils.toStringArray(list);
            params.recordFileDurationLabels = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Integer division truncates: 180 becomes "3MIN", and 90 becomes "1MIN".
                int value = list.get(i) / 60;
                params.recordFileDurationLabels[i] = value + "MIN";
            }
        }

        list = paramSource.getSupportedValues(gSensorId);
        if (list != null && list.size() > 0) {
            params.gSensorOptions = CameraMediaUtils.toStringArray(list);
            // These labels come from a fixed resource array, not from the values, so they pair
            // with the options by position only.
            params.gSensorLabels = context.getResources().getStringArray(R.array.icatch_gsensor_labels);
        }

        list = paramSource.getSupportedValues(autoPowerOffDurationId);
        if (list != null && list.size() > 0) {
            params.autoPowerOffDurationOptions = CameraMediaUtils.toStringArray(list);
            params.autoPowerOffDurationLabels = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                int value = list.get(i);
                // A value of 0 is shown as "OFF" and any other as seconds, for example 60 gives
                // "60SEC".
                if (value == 0) {
                    params.autoPowerOffDurationLabels[i] = "OFF";
                } else {
                    params.autoPowerOffDurationLabels[i] = value + "SEC";
                }
            }
        }

        list = paramSource.getSupportedValues(autoScreenSaverDurationId);
        if (list != null && list.size() > 0) {
            params.autoScreenSaverDurationOptions = CameraMediaUtils.toStringArray(list);
            params.autoScreenSaverDurationLabels = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                int value = list.get(i);
                if (value == 0) {
                    params.autoScreenSaverDurationLabels[i] = "OFF";
                } else {
                    params.autoScreenSaverDurationLabels[i] = value + "SEC";
                }
            }
        }

        List<Integer> videoOsdListCap = paramSource.getSupportedDateStamps();
        if (videoOsdListCap != null && videoOsdListCap.size() > 0) {
            params.videoOsdItemOptions = CameraMediaUtils.toStringArray(videoOsdListCap);
            // Exactly two supported stamps get two labels; any other count gets the three-label
            // set. Labels pair with options by position.
            if (videoOsdListCap.size() == 2) {
                params.videoOsdItemLabels = new String[]{"OFF", "Date"};
            } else {
                params.videoOsdItemLabels = new String[]{"OFF", "Date", "Time and Logo"};
            }
        }
    }

    @Override
    public ApiEvent applySettingValues(Device device) {
        CameraParamSource paramSource = CameraSettingsManager.getInstance().propertyOperator;
        if (paramSource == null) {
            return new ApiEvent();
        }

        DeviceParamInfo params = device.params;

        // The resolution is read as a string and matched against each option's value without
        // regard to case; if nothing matches, videoGraphicQC keeps its earlier value.
        String resolution = paramSource.getStringValue(54789);
        // This loop walks videoGraphicQCOptions directly, so that list must already be set.
        for (DeviceParamInfo.RecordResolutionInfo info : params.videoGraphicQCOptions) {
            if (info.value.equalsIgnoreCase(resolution)) {
                params.videoGraphicQC = info;
                break;
            }
        }

        int recordFileDuration = paramSource.getIntValue(recordFileDurationId);
        // Stores the index of the current value within the option array, not the raw value itself.
        params.recordFileDuration = DeviceParamInfo.indexOf(params.recordFileDurationOptions, recordFileDuration);

        params.voiceMicrophone = paramSource.getIntValue(voiceMicrophoneId);

        // When OSD options exist, the stamp is stored as an index into them; otherwise the raw
        // stamp goes to videoOsd.
        if(params.videoOsdItemOptions != null) {
            int videoOsd = paramSource.getDateStamp();
            params.videoOsdItem = DeviceParamInfo.indexOf(params.videoOsdItemOptions, videoOsd);
        }else{
            params.videoOsd = paramSource.getDateStamp();
        }
        int gSensor = paramSource.getIntValue(gSensorId);
        params.gSensor = DeviceParamInfo.indexOf(params.gSensorOptions, gSensor);

        onParamsApplied(device);

        return new ApiEvent();
    }

    @Override
    public void onParamsApplied(Device device) {
    }

    @Override
    public void buildWhiteBalanceLabels(Device device) {
    }
}
