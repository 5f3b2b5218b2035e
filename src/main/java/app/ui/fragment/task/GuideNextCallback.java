/*
 * Reaches the CameraTabFragment through the ConnectTask given at construction and, on onPrepared,
 * sets its keep-current-device flag before hiding its loading view.
 */
package app.ui.fragment.task;

import app.base.util.PreparedCallback;
import app.ui.util.ViewUtil;

import com.dalterex.app.ui.activity.fragment.CameraTabFragment;

/**
 * The add-camera guide's next button after a failed connect: it keeps the fragment's current
 * device and hides the loading view, and always returns null.
 */
public class GuideNextCallback implements PreparedCallback {
    /**
     * Only the fragment field of this task is read, in onPrepared.
     */
    public final CameraTabFragment.ConnectTask tabEntry;

    public GuideNextCallback(CameraTabFragment.ConnectTask action) {
        this.tabEntry = action;
    }

    @Override
    public Object onPrepared(Object obj) {
        // The flag is set before the loader is hidden, so the fragment already knows to keep its
        // device when the loading ends.
        CameraTabFragment.setKeepCurrentDevice(this.tabEntry.fragment, true);
        ViewUtil.hide(CameraTabFragment.getLoadingView(this.tabEntry.fragment));
        return null;
    }
}
