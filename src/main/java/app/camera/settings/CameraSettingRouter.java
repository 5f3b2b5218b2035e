/*
 * Routes device setting loads to the settings manager's deviceInfo: capability loading builds
 * option lists and white-balance labels, and item loading fills in current values, guarded against
 * overlapping runs.
 */
package app.camera.settings;

import android.content.Context;

import app.kit.base.net.message.ApiEvent;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

public class CameraSettingRouter extends AbsDeviceSettingRouter {
    public boolean loadingItems = false;

    public CameraSettingRouter(final Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(final Device device) {
        super.loadingSettingCapability(device);
        CameraSettingsManager.getInstance().deviceInfo.buildSettingOptions(device);
        this.updateLabels(device);
    }

    @Override
    public ApiEvent loadingSettingItems(final Device device) {
        // While a load is running, further calls get an empty ApiEvent at once instead of starting
        // a second read.
        if (this.loadingItems) {
            return new ApiEvent();
        }
        this.loadingItems = true;
        super.loadingSettingItems(device);
        final ApiEvent apiEvent = CameraSettingsManager.getInstance().deviceInfo.applySettingValues(device);
        this.loadingItems = false;
        return apiEvent;
    }

    @Override
    public void updateLabels(final Device device) {
        CameraSettingsManager.getInstance().deviceInfo.buildWhiteBalanceLabels(device);
    }
}
