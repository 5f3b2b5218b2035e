/*
 * Base activity that other screens extend for shared window, orientation and lifecycle behavior.
 * It applies the app's chosen locale when the context is attached and on every configuration
 * change, tracks foreground state in resumed, and forwards resume, pause, stop and destroy to
 * registered ActivityCallback listeners. Orientation is driven by orientationLocked: unlocking
 * creates one RotationListener, which snaps sensor angles to 0, 90, 180 or 270 and requests a
 * matching screen orientation. The handler routes messages to onHandleMessage and also carries
 * posted work, such as the delayed background disconnect check scheduled in onStop.
 */
package com.dalterex.app.ui.activity.abs;

import lib.support.app.base.util.SystemUtils;
import lib.support.app.core.device.ConnectionManager;
import lib.support.app.core.helper.ActivityHandler;
import lib.support.app.core.helper.ConnectedDeviceHelper;
import app.ui.activity.callback.ActivityCallback;
import base.kit.app.ui.widget.dialog.LoadingDialog;
import app.base.util.Logger;
import lib.support.common.tools.toast.ToastUtils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;

import java.util.ArrayList;

/**
 * BaseActivity
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Simple name of the runtime subclass, so log lines identify the concrete screen rather than
     * the base class.
     */
    public final String TAG = this.getClass().getSimpleName();
    /**
     * BaseActivity的Handler，消息处理
     */
    public ActivityHandler<? extends BaseActivity> handler = new ActivityHandler<BaseActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };
    public LoadingDialog loadingDialog;
    /**
     * 是否在显示状态
     */
    public boolean resumed;
    /**
     * Starts true, so no RotationListener exists until setOrientationPortrait(false),
     * setOrientationLandscape(false) or enableAutoRotate clears it; RotationListener also ignores
     * readings while it is true.
     */
    public boolean orientationLocked = true;
    /**
     * 传感器检测到的方向角度，-1 表示未知
     */
    public int sensorOrientation = -1;
    /**
     * Created lazily by enableOrientationListener, enabled in onResume, disabled in onPause and
     * released in onDestroy.
     */
    public RotationListener orientationListener;

    /**
     * Last configuration passed to onConfigurationChanged; it stays null until the first change,
     * and until then isLandscape and isPortrait read the resources' configuration instead.
     */
    public Configuration currentConfig;
    /**
     * Filled through addLifecycleListener, which rejects null and duplicate entries; the list is
     * emptied in onDestroy.
     */
    public ArrayList<ActivityCallback> lifecycleListeners = new ArrayList();


    /**
     * Static accessor that RotationListener uses to read the last snapped angle.
     */
    public static int getSensorOrientation(BaseActivity activity) {
        return activity.sensorOrientation;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // From API 24 the configuration is given the app's current locale and the base context is
        // wrapped in a context built from it, so resources resolve in that language; on older API
        // levels the base context is attached unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration config = newBase.getResources().getConfiguration();
            config.setLocale(ConfigMgr.appInfo.curLocale);
            super.attachBaseContext(newBase.createConfigurationContext(config));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * 设置为纵向输出
     *
     * @param check
     */
    public void setOrientationPortrait(boolean check) {
        Logger.d(TAG, "REQUEST setOrientationPortrait");
        this.orientationLocked = check;
        // Sensor portrait is requested in both cases, but when check is false it is immediately
        // replaced by UNSPECIFIED and the rotation listener takes over, so the portrait request
        // only lasts while locked.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (!check) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            enableOrientationListener();
        }
    }

    /**
     * 设置全屏
     *
     * @param visible true - 取消全屏；false - 全屏
     */
    public void setBarsVisible(boolean visible) {
        if (visible) {
            final WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(attr);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 关闭
     */
    public void closeActivity() {
        finish();
    }

    /**
     * The three guards allow at most one listener per activity and none while locked or finishing;
     * once a listener exists, later calls do nothing.
     */
    public final void enableOrientationListener() {
        if (!this.orientationLocked
                && !this.isFinishing()
                && this.orientationListener == null) {
            this.orientationListener = new RotationListener(this);
            this.orientationListener.enable();
        }
    }

    @Override
    public void finish() {
        Logger.d(TAG, TAG + " finish...");
        super.finish();
        // The transition override follows super.finish so the close animations from the
        // overridable getters apply to this exit.
        this.overridePendingTransition(getCloseEnterAnim(), getCloseExitAnim());
        handler.removeCallbacks(null);
    }

    /**
     * 当前是否横屏
     *
     * @return true - 横屏
     */
    public boolean isLandscape() {
        // Prefers the configuration saved by onConfigurationChanged and falls back to the current
        // resources before any change has arrived.
        if (this.currentConfig == null) {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return this.currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * 当前是否竖屏
     *
     * @return true - 竖屏
     */
    public boolean isPortrait() {
        if (this.currentConfig == null) {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } else {
            return this.currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Activity是否在对用户可见的前台进行显示
     *
     * @return true
     */
    public boolean isForeground() {
        return this.resumed;
    }

    /**
     * 启动系统自动旋转
     */
    public void enableAutoRotate() {
        this.orientationLocked = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        enableOrientationListener();
    }

    /**
     * 点击返回键的回调函数
     *
     * @param v
     */
    public void onActionBack(View v) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, TAG + " onBackPressed");
        // Exceptions thrown by the default back handling are logged and swallowed rather than
        // passed on to the caller.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(TAG, "onConfigurationChanged");
        // A locale that differs from the app's locale is overwritten before the configuration
        // reaches super, so the app keeps its chosen language; for example, a system switch to
        // English while the app locale is Chinese leaves newConfig.locale set to Chinese.
        if (newConfig != null && !newConfig.locale.equals(ConfigMgr.appInfo.curLocale)) {
            Logger.d(TAG, "onConfigurationChanged newConfig.locale = " + newConfig.locale + ", appInfo.curLocale = " + ConfigMgr.appInfo.curLocale);
            newConfig.locale = ConfigMgr.appInfo.curLocale;
        }
        super.onConfigurationChanged(newConfig);
        this.currentConfig = newConfig;
        if (newConfig != null) {
            Logger.d(TAG, "orientation:" + newConfig.orientation);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, TAG + " onCreate...");
        // The opening transition is set before super.onCreate, using the overridable getters,
        // which default to fade animations.
        this.overridePendingTransition(getOpenEnterAnim(), getOpenExitAnim());
        super.onCreate(savedInstanceState);
        this.getSupportActionBar();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, TAG + " onDestroy...");
        super.onDestroy();
        // The loading dialog is dismissed and its reference cleared once the activity is
        // destroyed.
        if (this.loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (this.orientationListener != null) {
            // release clears the listener's back-reference and disables it, so any later sensor
            // callback does nothing.
            this.orientationListener.release();
        }
        // Listeners receive onPreviewStop one more time, and the list is then emptied so no
        // callback is held past destruction.
        for (ActivityCallback cb : this.lifecycleListeners) {
            cb.onPreviewStop(this);
        }
        this.lifecycleListeners.clear();
    }


    public void onFragmentChanged(BaseFragment f) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here and never reaches the default key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onHandleMessage(Message msg) {

    }

    @Override
    public void onPause() {
        Logger.d(TAG, TAG + " onPause...");
        super.onPause();
        // resumed stays false from pause until the next resume, and isForeground reports exactly
        // this flag.
        this.resumed = false;
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
        // Each registered listener is told to stop preview whenever the activity leaves the
        // foreground.
        for (ActivityCallback cb : this.lifecycleListeners) {
            cb.onPreviewStop(this);
        }
    }

    @Override
    public void onRestart() {
        Logger.d(TAG, TAG + " onRestart...");
        super.onRestart();
    }


    @Override
    public void onResume() {
        Logger.d(TAG, TAG + " onResume...");
        super.onResume();
        this.resumed = true;
        // Re-enables sensor updates that onPause turned off; nothing happens until
        // enableOrientationListener has created the listener.
        if (this.orientationListener != null) {
            this.orientationListener.enable();
        }
        for (ActivityCallback cb : this.lifecycleListeners) {
            cb.onActivityShown(this);
        }
        // When the camera module is registered and reports device type 8 as connected, the
        // connected-device helper is notified of this resume.
        CameraService mgr = DalterexSDK.getModule(CameraService.class);
        if (mgr != null && mgr.isDevTypeConnected(8)) {
            ConnectedDeviceHelper.onActivityResumed(this);
        }
    }

    @Override
    public void onStart() {
        Logger.d(TAG, TAG + " onStart...");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(TAG, TAG + " onStop...");
        super.onStop();
        for (ActivityCallback cb : this.lifecycleListeners) {
            cb.onActivityHidden(this);
        }
        // This uses the same device check as onResume; after a 100 ms delay the app's background
        // state is checked, and the connection is closed only if the app is in the background at
        // that moment.
        CameraService mgr = DalterexSDK.getModule(CameraService.class);
        if (mgr != null && mgr.isDevTypeConnected(8)) {
            this.handler.postDelayed(() -> {
                if (SystemUtils.isInBackground(getBaseContext())) {
                    ConnectionManager.getInstance().disconnect();
                }
            }, 100);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.d(TAG, TAG + " onWindowFocusChanged..." + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 刷新横屏
     */
    public void switchToLandscape() {
        // Re-requests landscape while keeping the current lock state; if orientation is unlocked,
        // this still ends in UNSPECIFIED with the listener running.
        setOrientationLandscape(this.orientationLocked);
    }

    /**
     * 刷新竖屏
     */
    public void switchToPortrait() {
        setOrientationPortrait(this.orientationLocked);
    }

    /**
     * Stores the angle and returns it; RotationListener compares the stored value before and after
     * a reading to detect a change.
     */
    public static int setSensorOrientation(BaseActivity activity, int orientation) {
        activity.sensorOrientation = orientation;
        return orientation;
    }

    /**
     * 设置状态栏风格
     *
     * @param color
     * @param isBlack
     */
    public void setStatusBarStyle(int color, boolean isBlack) {
        // Fullscreen is cleared first so the status bar is visible before its color and icon style
        // are applied.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // isBlack adds the light status bar flag (dark icons) to the layout flags that let content
        // draw behind the status and navigation bars.
        int flags = isBlack ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // lay out behind status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // lay out behind nav bar
                        | flags);
        this.getWindow().setStatusBarColor(color);
    }

    /**
     * 显示Toast
     *
     * @param strRes
     */
    public void showToast(int strRes) {
        ToastUtils.show(strRes);
    }

    /**
     * 隐藏Toast
     *
     * @param strRes
     */
    public void dismissToastRes(int strRes) {
        ToastUtils.dismiss(strRes);
    }

    /**
     * 设置为横向输出
     *
     * @param check
     */
    public void setOrientationLandscape(boolean check) {
        Logger.d(TAG, "REQUEST setOrientationLandscape");
        this.orientationLocked = check;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (!check) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            enableOrientationListener();
        }
    }

    /**
     * 显示Toast
     *
     * @param str
     */
    public void showToast(String str) {
        ToastUtils.show(str);
    }

    /**
     * 隐藏Toast
     *
     * @param str
     */
    public void dismissToast(String str) {
        ToastUtils.dismiss(str);
    }

    /**
     * 在UI线程执行
     *
     * @param r Runnable
     */
    public void runOnUiHandler(Runnable r) {
        handler.post(r);
    }

    /**
     * @param r
     * @param interval 时延
     */
    public void runDelayed(Runnable r, long interval) {
        // A zero or negative delay posts immediately through runOnUiHandler instead of calling
        // postDelayed.
        if (interval <= 0) {
            runOnUiHandler(r);
        } else {
            handler.postDelayed(r, interval);
        }
    }

    /**
     * 添加生命周期监控
     *
     * @param cb
     */
    public void addLifecycleListener(ActivityCallback cb) {
        // Registration is refused once the activity is finishing.
        if (cb != null
                && !this.lifecycleListeners.contains(cb)
                && !isFinishing()) {
            this.lifecycleListeners.add(cb);
        }
    }

    /*
     *方向监控类
     */
    public static class RotationListener extends OrientationEventListener {
        public BaseActivity activity;

        public RotationListener(BaseActivity activity) {
            super(activity, SensorManager.SENSOR_DELAY_NORMAL);
            this.activity = activity;
        }

        /**
         * The activity reference is dropped before disabling, so any reading delivered afterwards
         * falls through both branches of onOrientationChanged.
         */
        public void release() {
            this.activity = null;
            disable();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (this.activity != null
                    && !this.activity.orientationLocked
                    && !this.activity.isFinishing()) {
                // -1 is OrientationEventListener's value for an unknown angle; it resets the
                // stored angle and skips the request logic entirely.
                if (orientation == -1) {
                    activity.setSensorOrientation(this.activity, -1);
                    return;
                }
                int lastOrientation = activity.getSensorOrientation(this.activity);
                // Readings above 350 or below 10 snap to 0, 81 to 99 snap to 90, 171 to 189 snap
                // to 180 and 261 to 279 snap to 270; any other reading, such as 45, leaves the
                // stored angle unchanged.
                if (orientation <= 350 && orientation >= 10) {
                    if (orientation > 80 && orientation < 100) {
                        activity.setSensorOrientation(this.activity, 90);
                    } else if (orientation > 170 && orientation < 190) {
                        activity.setSensorOrientation(this.activity, 180);
                    } else if (orientation > 260 && orientation < 280) {
                        activity.setSensorOrientation(this.activity, 270);
                    }
                } else {
                    activity.setSensorOrientation(this.activity, 0);
                }
                // A request is made only when the snapped angle changed. With system auto-rotate
                // off, the angle maps directly, so a previous 0 followed by a reading of 265
                // stores 270 and requests LANDSCAPE. With auto-rotate on, UNSPECIFIED hands the
                // choice back to the system.
                if (lastOrientation != activity.getSensorOrientation(this.activity)) {
                    if (!SystemUtils.isAutoRotateOn(activity)) {
                        if (activity.getSensorOrientation(this.activity) == 90) {
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else if (activity.getSensorOrientation(this.activity) == 270) {
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (activity.getSensorOrientation(this.activity) == 180) {
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else {
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            } else if (this.activity != null) {
                activity.setSensorOrientation(this.activity, -1);
            }
        }
    }

    /**
     * These four getters are the overridable transition resources used in onCreate and finish; all
     * of them default to fade animations.
     */
    public int getOpenEnterAnim() {
        return R.anim.window_fade_open_enter;
    }

    public int getOpenExitAnim() {
        return R.anim.window_fade_open_exit;
    }

    public int getCloseEnterAnim() {
        return R.anim.window_fade_close_enter;
    }

    public int getCloseExitAnim() {
        return R.anim.window_fade_close_exit;
    }


}
