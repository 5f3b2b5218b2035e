/*
 * Callback contract for an activity becoming shown or hidden and for its preview starting or
 * stopping.
 */
package app.ui.activity.callback;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * APP 事件回调
 */
public interface ActivityCallback {
    void onActivityShown(BaseActivity baseActivity);
    void onActivityHidden(BaseActivity baseActivity);

    void onPreviewStart(BaseActivity baseActivity);
    void onPreviewStop(BaseActivity baseActivity);
}
