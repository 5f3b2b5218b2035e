/*
 * Decides from the global DalterexSDK.appMode and a camera's devType, brand, model, sp and gpsid
 * whether GPS features apply. isGpsSupported holds every rule, the video and online checks return
 * its answer, and the OULI check adds one exclusion on top of it. The mode is read on each call,
 * so the answers follow a mode change. formatDateTime is a separate helper that joins compact date
 * and time digits into one display string.
 */
package app.detect;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;
import app.base.util.Logger;

public class GpsSupport {
    public static boolean isNelloMk(Device mCamera) {
        return mCamera.model.startsWith("MK")
                && mCamera.brand.equalsIgnoreCase("nello");
    }
    /**
     * When SocUtils.isDapingApp() holds, or devType is 8, 7 or 10, the answer is false before the
     * mode is read; a null camera skips the per-device checks.
     */
    public static boolean isGpsSupported(Device mCamera) {
        if (SocUtils.isDapingApp()) {
            return false;
        }
        if (mCamera != null) {
            int devType = mCamera.devType;
            if (devType == 8 ||
                    devType == 7 ||
                    devType == 10) {
                return false;
            }
        }
        if (DalterexSDK.appMode == AppMode.Viidure  ||
                DalterexSDK.appMode == AppMode.looking ||DalterexSDK.appMode == AppMode.fitcamx
                || DalterexSDK.appMode == AppMode.pasens || DalterexSDK.appMode == AppMode.carpotato
                 || DalterexSDK.appMode == AppMode.onreal|| DalterexSDK.appMode == AppMode.mufuvideo ) {
            if (mCamera != null) {
                // In the first mode group the first matching rule wins: ROADRAY sp needs a gpsid,
                // KY brand needs model MT20C or a gpsid, the listed models pass, HALO sp fails,
                // and anything else passes.
                if("ROADRAY".equals(mCamera.sp)){
                    return !StringUtils
                            .isEmpty(mCamera.gpsid);
                }
                if("KY".equals(mCamera.brand)){
                    return mCamera.isSameModel("MT20C","KY") || !StringUtils
                            .isEmpty(mCamera.gpsid) ;
                }
                if (mCamera.isSameModel("MK","nello")  || mCamera.isSameModel("G3Pro","pasens")
                        || mCamera.isSameModel("G9S","pasens")) {
                    return true;
                }
                if("HALO".equalsIgnoreCase(mCamera.sp)){
                    return false;
                }
            }

            return true;

        } else {
            // Modes that reach this branch are answered by mode alone, whatever the camera.
            if (DalterexSDK.appMode == AppMode.fitcamx || DalterexSDK.appMode == AppMode.aspiring
                    || DalterexSDK.appMode == AppMode.honourrobot
                    || DalterexSDK.appMode == AppMode.kycam2 || DalterexSDK.appMode == AppMode.pioneer
                    || DalterexSDK.appMode == AppMode.kroad|| DalterexSDK.appMode == AppMode.xbhk  || DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.motocam  || DalterexSDK.appMode == AppMode.theta || DalterexSDK.appMode == AppMode.redtiger || DalterexSDK.appMode == AppMode.wolfbox) {
                return true;
            }
            return false;
        }
    }

    /**
     * Whether the GPS the camera writes into its videos is read from them (over HTTP while they
     * are on the camera): as far as the camera has GPS at all.
     */
    public static boolean isVideoGpsSupported(Device mCamera) {
        return isGpsSupported(mCamera);
    }

    public static boolean isOnlineGpsSupported(Device mCamera) {
        boolean isGpsSupported = isGpsSupported(mCamera);
        if (!isGpsSupported) {
            return false;
        }

        // The log runs only under motocam mode; the result is true whenever isGpsSupported is.
        if (!isNotMotocam(mCamera)) {
            Logger.d("GpsUtils", "is support online gps pharse:" + true);
        }
        return true;
    }

    public static boolean isGpsSupportedNotOuli(Device mCamera) {
        return isOnlineGpsSupported(mCamera) && !"OULI".equalsIgnoreCase(mCamera.getSp());
    }

    /**
     * Date digits are read as day, month and two-digit year, time digits as hours, minutes and
     * seconds: "ddMMyy" and "HHmmss" give "20yy/MM/dd HH:mm:ss". Either string shorter than six
     * chars throws StringIndexOutOfBoundsException.
     */
    public static String formatDateTime(String date, String time) {
        String datePart = "20" + date.substring(4, 6) + "/" + date.substring(2, 4) + "/" + date
                .substring(0, 2);
        String timePart = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
        return datePart + " " + timePart;
    }


    public static boolean isNotMotocam(Device mCamera) {
        return  DalterexSDK.appMode != AppMode.motocam ;
    }

}
