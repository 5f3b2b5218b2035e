/*
 * Selects and caches the capability object that maps settings to device property ids, and enriches
 * detection info from the device's product-info property. getCapability keeps one shared instance
 * and rebuilds it whenever the requested device's uuid differs from the cached one. It checks
 * device.getSp() for "FH" before the app-mode check. applyProductInfo reads through the settings
 * manager's propertyOperator, so that operator must be set before it runs.
 */
package app.camera.settings;

import app.detect.SocDetectInfo;
import app.camera.settings.capability.DeviceCapability;
import app.camera.settings.capability.FhDeviceCapability;
import app.camera.settings.capability.ParamLoader;
import app.util.StringUtils;

import base.core.config.ProductConfig;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class CapabilityProvider {
    /**
     * Shared by all callers; only the synchronized getCapability replaces it.
     */
    public static DeviceCapability cachedCapability;

    public static SocDetectInfo applyProductInfo(final SocDetectInfo socDetectInfo, final ProductConfig productConfig) {
        // Product info is reported as "model@brand@sp", "NA" marks a missing part
        final String productInfo = CameraSettingsManager.getInstance().propertyOperator.getStringValue(DeviceCapability.ID_QUERY_PRODUCT_INFO);
        if (!StringUtils.isEmpty(productInfo)) {
            final String[] split = productInfo.split("@");
            // Any other number of parts leaves the info untouched. With three, each part other
            // than "NA" overwrites its field. The uuid becomes model_ssid once both are present,
            // e.g. model "X1" and ssid "CAM" give "X1_CAM".
            if (split.length == 3) {
                if (!"NA".equalsIgnoreCase(split[0])) {
                    socDetectInfo.model = split[0];
                }
                if (!"NA".equalsIgnoreCase(split[1])) {
                    socDetectInfo.brand = split[1];
                }
                if (!"NA".equalsIgnoreCase(split[2])) {
                    socDetectInfo.sp = split[2];
                }
                if (!StringUtils.isEmpty(socDetectInfo.model) && !StringUtils.isEmpty(socDetectInfo.ssid)) {
                    socDetectInfo.uuid = socDetectInfo.model + "_" + socDetectInfo.ssid;
                }
            }
        }
        return socDetectInfo;
    }

    public static synchronized DeviceCapability getCapability(final Device device) {
        // An empty devUuid never matches, so such devices get a fresh object on every call.
        if (CapabilityProvider.cachedCapability == null || StringUtils.isEmpty(device.devUuid) || !device.devUuid.equals(CapabilityProvider.cachedCapability.deviceUuid)) {
            CapabilityProvider.cachedCapability = null;
            if ("FH".equalsIgnoreCase(device.getSp())) {
                CapabilityProvider.cachedCapability = new FhDeviceCapability(device);
            } else if (DalterexSDK.appMode == AppMode.pioneer) {
                CapabilityProvider.cachedCapability = new ParamLoader(device);
            }
            if (CapabilityProvider.cachedCapability == null) {
                CapabilityProvider.cachedCapability = new DeviceCapability(device);
            }
        }
        return CapabilityProvider.cachedCapability;
    }
}
