/*
 * Mirrors the camera's settings as plain public fields that the sender and the parsers read and
 * write directly, with -1 defaults so a setting never read can be told apart from a real value.
 * Alongside the values it keeps the option and label arrays that tie a picked position to the
 * camera's value, the storage list of multi-storage cameras, and static lookups that turn a
 * reported string or number into a position in those arrays. indexOf matches text or exact
 * numbers, while indexOfIntRang snaps a number onto a bucket of an ascending option list. Both
 * give -1 when nothing fits, the same marker the int fields use for "not reported".
 */
package com.dalterex.app.core.modules.camera.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a device (Device.params) as read from the camera. Each setting is an int (the
 * value, or the index of the value in its options); -1 means the camera did not report it.
 * A setting with choices has String[] xxxOptions (the camera's values) and xxxLabels (the
 * texts shown); null when not reported.
 */
public class DeviceParamInfo {
    /** devWorkMode values. */
    public static final int CAR_WORK_MODE = 0;
    public static final int MOTO_WORK_MODE = 1;

    /** A record resolution the camera offers. */
    public static class RecordResolutionInfo {
        /** The text shown. */
        public String name;
        /** Position in the camera's list; -1 unknown. */
        public int index = -1;
        /** The camera's value for it. */
        public String value;
        /** Video size, px, and format, as some cameras report them. */
        public int width;
        /**
         * width, height and format stay 0, 0 and null unless a parser fills them.
         */
        public int height;
        public String format;
    }

    /** The current record resolution, or null. */
    public RecordResolutionInfo videoGraphicQC;
    /** The record resolutions the camera offers. */
    public List<RecordResolutionInfo> videoGraphicQCOptions = new ArrayList<RecordResolutionInfo>();
    /**
     * Every int setting starts at -1, so a caller can test for -1 before trusting it; when a
     * change to a setting never read is refused, sendSetting writes -1 back as the old value.
     */
    public int adasItem = -1;
    public int adasSwitch = -1;
    public int allMirrorMode = -1;
    public int antiFlicker = -1;
    public int antiProtect = -1;
    public int autoPowerOffDuration = -1;
    public int autoRecord = -1;
    public int autoScreenSaverDuration = -1;
    public int camNumHistoryIndex = -1;
    public int captureAntiShakingSwitch = -1;
    public int captureExposure = -1;
    public int captureISO = -1;
    public int captureOSDItem = -1;
    public int captureQuality = -1;
    public int captureResolution = -1;
    public int captureSequenceSwitch = -1;
    public int captureSharpness = -1;
    public int captureWhiteBalance = -1;
    /**
     * Compared with CAR_WORK_MODE (0) and MOTO_WORK_MODE (1); the default -1 matches neither.
     */
    public int devWorkMode = -1;
    public int displayLiveOSD = -1;
    public int displayMode = -1;
    public int dmsSwitch = -1;
    public int doubleCamRec = -1;
    public int drivingFatigueDuration = -1;
    public int edogSwitch = -1;
    public int emotionTip = -1;
    public int externalRecSwitch = -1;
    public int fcwsSwitch = -1;
    public int formatAlert = -1;
    public int formateTimeDuration = -1;
    public int formateType = -1;
    public int gestureSensor = -1;
    public int gpsReadyVoiceSwitch = -1;
    public int gpsSyncTime = -1;
    public int gSensor = -1;
    public int headLightAlert = -1;
    public int horizontalMirrorMode = -1;
    public int language = -1;
    public int ldwsSwitch = -1;
    public int micSensitivity = -1;
    public int motionCheck = -1;
    public int motionDetect = -1;
    public int movieExposure = -1;
    public int osdSpeed = -1;
    public int parkingSensor = -1;
    public int parkMode = -1;
    public int parkProtect = -1;
    public int phoneSyncDateSwitch = -1;
    public int photoOsd = -1;
    public int powerOffVoiceSwitch = -1;
    public int powerSaveSwitch = -1;
    public int powerSupplyMode = -1;
    public int rearFirstPreviewSwitch = -1;
    public int rearMirror = -1;
    public int recordFileDuration = -1;
    public int screenDormant = -1;
    public int slowMotionPlay = -1;
    public int snapshotVoiceGestureSwitch = -1;
    public int snapshotVoiceGsensorSwitch = -1;
    public int snapshotVoiceMonitorSwitch = -1;
    public int snapshotVoicePhoneSwitch = -1;
    public int speedSnapshotSwitch = -1;
    public int speedUnit = -1;
    public int startupVoiceSwitch = -1;
    public int theme = -1;
    public int tiltSnapshootSwitch = -1;
    public int timeFormat = -1;
    public int timelapseRecDuration = -1;
    public int timelapseRecFrameRate = -1;
    public int timelapseRecMode = -1;
    public int timeZone = -1;
    public int toneSwitch = -1;
    public int verticalMirrorMode = -1;
    public int videoEncode = -1;
    public int videoFileFormat = -1;
    public int videoOsd = -1;
    public int videoOsdItem = -1;
    public int voiceCtrlSwitch = -1;
    public int voiceMicrophone = -1;
    public int voiceSpeaker = -1;
    public int voiceSpeakerSwitch = -1;
    /**
     * Position in voltageOptions and voltageLabels, kept apart from the voltage field below, which
     * holds volts.
     */
    public int voltageIndex = -1;
    public int wdrSwitch = -1;

    /**
     * Each array is null until the camera reports it. A setting may have only labels
     * (adasItemLabels) or only options (wdrSwitchOptions), so callers must test each array for
     * null on its own.
     */
    public String[] adasItemLabels;
    public String[] antiFlickerLabels;
    public String[] antiFlickerOptions;
    public String[] autoPowerOffDurationLabels;
    public String[] autoPowerOffDurationOptions;
    public String[] autoScreenSaverDurationLabels;
    public String[] autoScreenSaverDurationOptions;
    /**
     * When this array is non-empty, its length is the lens count that getCamCount returns.
     */
    public String[] camNumOptions;
    public String[] camPreviewParams;
    public String[] captureExposureLabels;
    public String[] captureISOLabels;
    public String[] captureOSDItemLabels;
    public String[] captureQualityLabels;
    public String[] captureQualityOptions;
    public String[] captureResolutionLabels;
    public String[] captureResolutionOptions;
    public String[] captureSharpnessLabels;
    public String[] captureWhiteBalanceLabels;
    public String[] devWorkModeLabels;
    public String[] displayModeLabels;
    public String[] displayModeOptions;
    public String[] drivingFatigueDurationLabels;
    public String[] drivingFatigueDurationOptions;
    public String[] formateTimeDurationLabels;
    public String[] formateTypeLabels;
    public String[] gestureSensorLabels;
    public String[] gSensorLabels;
    public String[] gSensorOptions;
    public String[] languageLabels;
    public String[] languageOptions;
    public String[] micSensitivityLabels;
    public String[] micSensitivityOptions;
    public String[] motionDetectLabels;
    public String[] motionDetectOptions;
    public String[] movieExposureLabels;
    public String[] movieExposureOptions;
    public String[] parkingSensorLabels;
    public String[] parkingSensorOptions;
    public String[] parkModeLabels;
    public String[] parkModeOptions;
    public String[] recordFileDurationLabels;
    public String[] recordFileDurationOptions;
    public String[] screenDormantLabels;
    public String[] screenDormantOptions;
    public String[] sdcardLabels;
    public String[] sdcardOptions;
    public String[] slowMotionPlayLabels;
    public String[] speedUnitLabels;
    public String[] speedUnitOptions;
    public String[] themeLabels;
    public String[] timeFormatLabels;
    public String[] timeFormatOptions;
    public String[] timelapseRecDurationLabels;
    public String[] timelapseRecDurationOption;
    public String[] timelapseRecFrameRateLabels;
    public String[] timelapseRecFrameRateOptions;
    public String[] timeZoneLabels;
    public String[] timeZoneOptions;
    public String[] videoEncodeLabels;
    public String[] videoEncodeOptions;
    public String[] videoFileFormatLabels;
    public String[] videoGraphicQCLabels;
    public String[] videoOsdItemLabels;
    public String[] videoOsdItemOptions;
    public String[] voiceSpeakerLabels;
    public String[] voiceSpeakerOptions;
    public String[] voltageLabels;
    public String[] voltageOptions;
    public String[] wdrSwitchOptions;

    /** Index of the camera (lens) shown in the preview: 0 front. */
    public int camNumIndex = 0;
    /** Supply voltage, volts; 0 unknown. */
    public int voltage = 0;
    /** Free and used space of the SD card, bytes. */
    public long sdFree;
    /**
     * Totals of the single card; a multi-storage camera also carries its own figures in each
     * DeviceSdCard.
     */
    public long sdUsed;
    /** The storages of a camera with more than one (TF card, eMMC), or null. */
    public List<DeviceSdCard> storageList;
    /** Index in storageList of the storage in use. */
    public int sdcard = 0;
    /** Files can be copied between the storages. */
    public boolean isCanCopy;
    public boolean isHasEmmc;

    /** The camera has more than one storage. */
    public boolean hasMultiStorage() {
        // A single reported storage counts as not multi, the same as a null list.
        return storageList != null && storageList.size() > 1;
    }

    /** Forgets the storages of a multi-storage camera. */
    public void cleanMultiStorage() {
        // The list, its option and label arrays, the selected position and the copy flag are
        // cleared together, so no position is left pointing into a dropped list.
        storageList = null;
        sdcardOptions = null;
        sdcardLabels = null;
        sdcard = 0;
        isCanCopy = false;
    }

    /** Number of cameras (lenses): the switchable cameras if reported, else device.camCount. */
    public int getCamCount(Device device) {
        // Reported switchable lenses take priority over the device's own count; for example,
        // camNumOptions {"0","1"} gives 2 even when device.camCount is 1.
        if (camNumOptions != null && camNumOptions.length > 0) {
            return camNumOptions.length;
        }
        // A null or empty option array falls through to here; with no device the count is 1.
        return device == null ? 1 : device.camCount;
    }

    /** The preview shows the front camera. */
    public boolean isViewedFront() {
        return camNumIndex == 0;
    }

    /** Index of value in options (case ignored), or -1. */
    public static int indexOf(String[] options, String value) {
        // Null options or a null value give -1 instead of throwing.
        if (options == null || value == null) {
            return -1;
        }
        for (int i = 0; i < options.length; i++) {
            // equalsIgnoreCase is called on value, so a null entry in options compares false and
            // is skipped rather than throwing; for example, {"ON","OFF"} with "off" gives 1.
            if (value.equalsIgnoreCase(options[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the option whose number equals value, or -1. */
    public static int indexOf(String[] options, int value) {
        if (options == null) {
            return -1;
        }
        for (int i = 0; i < options.length; i++) {
            // Entries that are not numbers are skipped, and trimming lets " 5" match 5. The n ==
            // value test unboxes n, so the comparison is numeric; for example, {"1","3","5"} with
            // 3 gives 1.
            Integer n = toInt(options[i]);
            if (n != null && n == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the numeric range of options (in ascending order) that value falls in: with floor,
     * the last option not above value (the first option when value is below all); otherwise the
     * first option not below value (the last option when value is above all). A value that is not
     * a number is looked up as text. -1 when nothing matches.
     */
    public static int indexOfIntRang(String[] options, String value, boolean floor) {
        // An empty list returns -1 here rather than going through the loop.
        if (options == null || options.length == 0 || value == null) {
            return -1;
        }
        // A value that is not a whole number, such as "OFF", goes to the plain text lookup.
        Integer v = toInt(value);
        if (v == null) {
            return indexOf(options, value);
        }
        // found stays -1 only while no numeric option has been seen, so a list with no numbers
        // gives -1.
        int found = -1;
        for (int i = 0; i < options.length; i++) {
            Integer n = toInt(options[i]);
            if (n == null) {
                continue;
            }
            if (floor) {
                // The found == -1 test takes the first numeric option as a fallback, so a value
                // below every option still lands on it; later options replace it only while they
                // are not above value. For example, with {"30","60","120"}, 90 gives 1, 10 gives
                // 0, 60 gives 1 and 500 gives 2.
                if (n <= v || found == -1) {
                    found = i;
                }
            } else if (n >= v) {
                return i;
            } else {
                found = i;
            }
        }
        return found;
    }

    /**
     * Parses a trimmed whole number; null, text and numbers outside the int range all give null,
     * so callers treat them alike as "not a number".
     */
    private static Integer toInt(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
