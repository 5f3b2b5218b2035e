package app.ui.fragment.task;

import app.base.util.PreparedCallback;
import app.ui.util.ViewUtil;

import com.dalterex.app.ui.activity.fragment.CameraTabFragment;

/**
 * Runs once preparation has finished. It keeps the fragment's current device and hides the loading
 * view, and always returns null.
 */
public class StorageRefreshTask implements PreparedCallback {
    public final CameraTabFragment.SdcardFormatAction tabEntry;

    public StorageRefreshTask(CameraTabFragment.SdcardFormatAction action) {
        this.tabEntry = action;
    }

    @Override
    public Object onPrepared(Object obj) {
        CameraTabFragment.setKeepCurrentDevice(this.tabEntry.fragment, true);
        ViewUtil.hide(CameraTabFragment.getLoadingView(this.tabEntry.fragment));
        return null;
    }
}
