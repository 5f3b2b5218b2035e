/*
 * Static yes/no feature checks that combine the global DalterexSDK.appMode with fields of a
 * Device. The device checks read params, status, devType or devApiType. isDeletableFileSupported
 * also asks AppHolder's behaviorRegistry for the device's behaviour. Methods that take a camera
 * differ on null: some return a fixed answer and others dereference it directly.
 */
package app.feature.model;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;

import java.util.List;

import app.AppHolder;

public class ModelFeatures {

    public static boolean isKycamFamily() {
        return AppMode.kycam2 == DalterexSDK.appMode || AppMode.yilu == DalterexSDK.appMode
                || AppMode.lenovo == DalterexSDK.appMode || AppMode.pasens == DalterexSDK.appMode
                || AppMode.papago == DalterexSDK.appMode || AppMode.motocam == DalterexSDK.appMode
                ||  AppMode.luzhitong == DalterexSDK.appMode ||
                 AppMode.fitcamx == DalterexSDK.appMode
                || AppMode.Viidure == DalterexSDK.appMode
                || AppMode.feichang == DalterexSDK.appMode
                || AppMode.theta == DalterexSDK.appMode
                ;
    }

    public static boolean isPapagoMode() {
        return AppMode.papago == DalterexSDK.appMode;
    }

    public static boolean isNotLenovoMode() {
        return DalterexSDK.appMode != AppMode.lenovo;
    }

    /**
     * Needs devType 2, and then brand other than PAPAGO (ignoring case) or model F666. PAPAGO with
     * F666 gives true; PAPAGO with another model gives false.
     */
    public static boolean isPapagoCamera(Device camera) {
        if (camera.devType == 2) {
            return !"PAPAGO".equalsIgnoreCase(camera.brand) || "F666".equalsIgnoreCase(camera.getModel());
        }
        return false;
    }

    public static boolean canCopyToStorage(Device mCamera) {
        if (mCamera == null) {
            return false;
        }
        DeviceParamInfo params = mCamera.params;
        if (!params.isCanCopy) {
            return false;
        }
        // The bounds checks stop get() from throwing: sdcard 1 with a one-entry list returns
        // false.
        List<DeviceSdCard> storageList = params.storageList;
        // Copying also needs a storageList entry at index params.sdcard with type "0".
        return storageList != null && params.sdcard >= 0 && params.sdcard < storageList.size()
                && storageList.get(params.sdcard).type.equals("0");
    }

    /**
     * 是否可以删除文件
     */
    public static boolean isDeletableFileSupported(Device mCamera) {
        // A null camera counts as deletable without consulting the registry.
        if (mCamera == null) {
            return true;
        }
        boolean canDeleteFile = AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(mCamera).isDeleteFileSupported();
        // devType 7 must also report isCanDeleteFile in its status; other types go by the
        // behaviour alone.
        if (mCamera.devType == 7) {
            canDeleteFile = canDeleteFile && mCamera.status.isCanDeleteFile;
        }

        return canDeleteFile;
    }

    public static boolean isOsdEnabled(Device mCamera) {
        DeviceParamInfo params = mCamera.params;
        // Both the live OSD value and the video OSD value must be exactly 1.
        return params.displayLiveOSD == 1 && params.videoOsd == 1;
    }

    /**
     * A null camera skips the devApiType check and is judged by app mode alone.
     */
    public static boolean isOnlineSupported(Device mCamera) {
        if (mCamera != null &&
                (mCamera.devApiType == 8 ||
                        mCamera.devApiType == 7)) {
            return false;
        }
        return !(DalterexSDK.appMode == AppMode.redtiger || DalterexSDK.appMode == AppMode.wolfbox);
    }

    public static boolean hasBattery(Device mCamera) {
        // Needs a positive battery capacity reading and any mode other than looking.
        return !(DalterexSDK.appMode == AppMode.looking) && mCamera.status.batteryCapactiy
                > 0;
    }

    /** The preview's resolution warning: no app mode of this build shows it. */
    public static boolean showResolutionWarning() {
        return false;
    }

    /**
     * The MStar camera takes no setting while it records (its router stops recording before the
     * settings screen and a reset), so the mic switch stops recording around it.
     */
    public static boolean needsStopRecordForMic(Device mCamera) {
        return mCamera.devApiType == 2;
    }

    /** The camera tab shows the camera's model under its name. */
    public static boolean isModelNameShown() {
        return true;
    }

    public static boolean isFitcamOrSkycam() {
        return AppMode.fitcamx == DalterexSDK.appMode || AppMode.skycamm == DalterexSDK.appMode;
    }

}
