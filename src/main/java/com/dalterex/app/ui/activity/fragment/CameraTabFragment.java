/*
 * Shows the camera that the camera service has stuck as current, with its logo, name, connection,
 * recording, battery and SD card state, and drives the user's attempts to connect to it.
 * refreshDeviceView rebuilds the card from cameraService.getStickDevice() and switches between the
 * empty layout and the existing-camera layout. Clicks and onResume set one of three flags
 * (keepCurrentDevice, connectPending, openPreviewAfterConnect) and then call connectDevice.
 * connectDevice takes those flags and clears them, then runs a ConnectTask that waits for Wi-Fi,
 * discovers the device and connects to it. Back on the UI thread the task shows a help dialog, a
 * failure toast, an SD card format prompt, or sticks the device and opens the preview. EventBus
 * messages, registered in initData and unregistered in onDestroy, trigger partial or full
 * refreshes.
 */
package com.dalterex.app.ui.activity.fragment;

import app.AppHolder;
import app.feature.model.ModelFeatures;
import lib.app.modules.util.NameFormatter;
import base.kit.app.core.helper.TimeHelper;
import base.kit.app.core.helper.UiLoading;
import base.kit.app.core.store.prefs.Prefs;
import base.kit.app.ui.connect.DeviceConnector;
import base.kit.app.ui.util.DialogFactory;
import base.kit.app.ui.helper.PermissionHelper;
import app.ui.fragment.task.SdcardFormatTask;
import app.ui.fragment.task.GuideNextCallback;
import base.kit.app.ui.widget.dialog.BaseDialog;
import base.kit.app.ui.widget.dialog.LoadingDialog;
import app.base.util.Logger;
import app.base.util.PreparedCallback;
import app.util.StringUtils;
import app.base.util.ThreadUtil;
import app.task.BackgroundTask;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.BottomFragmentDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;
import com.dalterex.app.ui.widget.dialogs.CameraListDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every clickable view registered in initView is routed to this fragment's own onClick.
 */
public class CameraTabFragment extends BaseTabFragment implements View.OnClickListener {
    public TextView cameraNameView;
    public TextView cameraExplainView;
    public TextView cameraModelView;
    public TextView connectButton;
    public ImageView brandLogoView;
    public TextView batteryLabelView;
    public TextView batteryValueView;
    public ImageView batteryIconView;
    public ImageView recordStatusIcon;
    public TextView recordStatusView;
    public TextView sdcardErrorView;
    public CameraService cameraService;
    public Device currentDevice;
    public DeviceConnector deviceConnector;
    /**
     * When true, the next connectDevice passes null to deviceDiscover, so discovery is not tied to
     * currentDevice; the add-camera guide sets it before opening Wi-Fi settings.
     */
    public boolean keepCurrentDevice = false;
    /**
     * Set before the user is sent to Wi-Fi settings (or by onResume) so that the next
     * connectDevice call runs instead of returning early.
     */
    public boolean connectPending = false;
    /**
     * After connect successfully, go camera preview page
     */
    public boolean openPreviewAfterConnect = false;
    /**
     * Cleared while a connect-button check is in flight so repeated taps are ignored, and restored
     * when that check finishes.
     */
    public boolean connectEnabled = true;

    @Override
    public void initData() {
        // Registration here is paired with the unregister in onDestroy; onDeviceMsgReceive is
        // delivered on the main thread.
        EventBus.getDefault().register(this);
        // refreshDeviceView returns early while this is still null.
        cameraService = DalterexSDK.getModule(CameraService.class);
        PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
    }

    @Override
    public String getTabTag() {
        return tabTag;
    }

    @Override
    public void initView() {
        // Used after a successful connect that does not open the preview.
        deviceConnector = new DeviceConnector(activity);
        cameraNameView = (TextView) findView(R.id.tv_camera_name);
        cameraExplainView = (TextView) findView(R.id.tv_camera_explain);
        connectButton = (TextView) findView(R.id.btn_camera_conn);
        brandLogoView = (ImageView) findView(R.id.iv_camera_brand_logo);
        cameraModelView = (TextView) findView(R.id.tv_camera_model);
        batteryLabelView = (TextView) findView(R.id.tv_camera_battery);
        batteryValueView = (TextView) findView(R.id.tv_camera_battery_value);
        batteryIconView = (ImageView) findView(R.id.iv_camera_battery);
        recordStatusIcon = (ImageView) findView(R.id.iv_record_status);
        recordStatusView = (TextView) findView(R.id.tv_record_status);
        findView(R.id.ll_add_guide).setOnClickListener(this);
        findView(R.id.bar_my_camera).setOnClickListener(this);
        findView(R.id.bar_add_camera).setOnClickListener(this);
        findView(R.id.btn_add_camera).setOnClickListener(this);
        findView(R.id.btn_camera_conn).setOnClickListener(this);
        findView(R.id.tv_camera_help).setOnClickListener(this);
        findView(R.id.tv_title_emtpy).setOnClickListener(this);
        findView(R.id.empty_camera_layout).setOnClickListener(this);
    }

    @Override
    public void onTabRefresh() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bar_my_camera: {
                new CameraListDialog(activity, cameraService).showDialog();
                break;
            }
            case R.id.ll_add_guide: {
                // Persisting false stops refreshDeviceView from replaying the bouncing guide on
                // later refreshes; the same path is used by the delayed auto-click scheduled
                // there.
                Prefs.putBoolean("need_guide_add_camera_tagboolean", false);
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.bar_add_camera:
            case R.id.btn_add_camera: {
                // There is no else branch, so when the permission check fails the tap does
                // nothing.
                if (PermissionHelper.checkPermission()) {
                    new CameraGuideDialog(activity, new PreparedCallback() {
                        @Override
                        public Object onPrepared(Object obj) {
                            // The user is adding another camera, so the discovery that follows the
                            // return from Wi-Fi settings must not be restricted to the current
                            // device.
                            keepCurrentDevice = true;
                            PermissionHelper.openWifiSettings(activity);
                            return null;
                        }
                    }).showGuide();
                }
                break;
            }
            case R.id.btn_camera_conn: {
                // A tap with no current device, or while a previous check is still running, is
                // ignored.
                if (currentDevice != null && connectEnabled) {
                    connectEnabled = false;
                    // Already connected: go straight to the preview, and re-enable the button at
                    // once because no background work follows.
                    if (currentDevice.isConnected()) {
                        UiLoading.beforeDeviceAccess();
                        startActivity(new Intent(activity, CameraPreviewActivity.class));
                        connectEnabled = true;
                    } else {
                        // Off the UI thread, the device counts as reachable if it reports itself
                        // connected or if the phone's network matches the device's ssid.
                        final BackgroundTask task = new BackgroundTask() {
                            boolean connected = false;

                            @Override
                            public Object doInBackground(Object obj) {
                                if (currentDevice.isConnected()) {
                                    connected = true;
                                } else if (cameraService.isDeviceNetworkConnected(currentDevice.ssid)) {
                                    connected = true;
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Object result) {
                                // Reachable: connectDevice runs with the preview flag so that
                                // success opens the preview. Unreachable: the user is sent to
                                // Wi-Fi settings, and connectPending makes onResume reconnect on
                                // return.
                                if (connected) {
                                    openPreviewAfterConnect = true;
                                    connectDevice();
                                } else if (PermissionHelper.checkPermission()) {
                                    connectPending = true;
                                    PermissionHelper.openWifiSettings(activity);
                                }
                                // Re-enabled in every outcome, including when the permission check
                                // fails and nothing else happens.
                                connectEnabled = true;
                            }
                        };
                        task.execute();
                    }
                }
                break;
            }
            case R.id.tv_camera_help: {
                // Help is offered only for a known, disconnected device whose right-hand
                // connection icon is visible; connectDevice makes that icon visible after a
                // discovery that found nothing.
                if (currentDevice != null && !currentDevice.isConnected() && findView(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE) {
                    new BottomConnectHelpDialog(activity, new PreparedCallback() {
                        @Override
                        public Object onPrepared(Object obj) {
                            connectPending = true;
                            PermissionHelper.openWifiSettings(activity);
                            return null;
                        }
                    }).showDialog();
                }
                break;
            }
            default:
        }
    }

    /**
     * Network state change to connected, try to connect to camera network.
     * And connect success go to camera preview page.
     * Also common use connect without open preview.
     */
    public final void connectDevice() {
        // With no flag set this is a no-op, which is what lets onResume call it on every resume.
        if (!keepCurrentDevice && !connectPending && !openPreviewAfterConnect) {
            return;
        }
        // Snapshot the flags into locals so the task and its dialog callbacks see the values of
        // this call. The fields are then cleared so that a later call (for example another
        // onResume) does nothing until a flag is set again.
        final boolean keepCurrentDevice = this.keepCurrentDevice;
        final boolean connectPending = this.connectPending;
        final boolean openPreviewAfterConnect = this.openPreviewAfterConnect;
        this.keepCurrentDevice = false;
        this.connectPending = false;
        this.openPreviewAfterConnect = false;

        // ConnectTask adds the device and fragment fields that the SD card format task and the
        // guide callback started below read.
        final BackgroundTask task = new ConnectTask() {
            Device found;

            @Override
            public void onPreExecute() {
                // The connecting label and loading dialog are only set up when the current device
                // is not already connected.
                boolean isConnected = false;
                if (currentDevice != null && currentDevice.isConnected()) {
                    isConnected = true;
                }
                if (!isConnected) {
                    connectButton.setText(R.string.comm_btn_connecting);
                    String dialogMsg = getContext().getString(R.string.comm_btn_connecting);
                    loadingDialog = LoadingDialog.create(getContext(), dialogMsg, true);
                    // A longer timeout (45 rather than 30) is used when there is no current device
                    // to look for.
                    loadingDialog.setTimeout(currentDevice == null ? 45 : 30);
                }
            }

            @Override
            public Device doInBackground(Object obj) {
                NetworkMgr networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
                // Polls Wi-Fi every 300 ms while budget remains. From 5000 the budget goes 4700,
                // 4400 and so on down to 200 after 16 sleeps and to -100 after the 17th, so the
                // wait lasts at most about 5.1 s and always ends below zero on timeout.
                int waitTime = 5000;
                while (waitTime > 0 && !networkMgr.isWifiConnected()) {
                    ThreadUtil.sleep(300L);
                    waitTime -= 300;
                }
                // On timeout found stays null, so onPostExecute takes the help-dialog branch.
                if (waitTime <= 0) {
                    Logger.d(logTag, "check wifi connected time out.");
                } else {
                    UiLoading.beforeDeviceAccess();
                    long startTime = System.currentTimeMillis();
                    ThreadUtil.sleep(300L);
                    // Passing null when adding a camera lets discovery pick any device; otherwise
                    // currentDevice is passed to deviceDiscover.
                    Device keepDevice = keepCurrentDevice ? null : currentDevice;
                    found = cameraService.deviceDiscover(keepDevice);
                    device = found;
                    // Only a device that was discovered but is not yet connected is connected
                    // here.
                    if (found != null && !found.isConnected()) {
                        cameraService.deviceConnect(found);
                    }
                    if (loadingDialog != null) {
                        // Keeps the loading dialog up for about 1100 ms in total from startTime.
                        // For example, if discovery and connect took 400 ms, it sleeps a further
                        // 700 ms.
                        long waitLeft = 1100L - (System.currentTimeMillis() - startTime);
                        TimeHelper.sleep(waitLeft);
                    }
                }
                return found;
            }

            @Override
            public void onPostExecute(Object result) {
                // The result arrives asynchronously, so the UI is skipped if the view has gone.
                if (isViewDestroyed()) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                refreshDeviceView();
                // The right-hand connection icon is reset to hidden and shown again only when
                // nothing was found, which is the condition the help click in onClick checks.
                findView(R.id.iv_camera_conn_exp_right).setVisibility(View.GONE);
                if (found == null) {
                    findView(R.id.iv_camera_conn_exp_right).setVisibility(View.VISIBLE);
                    // Help choices: index 0 restores the snapshot flags and opens Wi-Fi settings,
                    // folding openPreviewAfterConnect into connectPending. Index 1 retries at
                    // once; found is null in this branch, so currentDevice becomes null and the
                    // retry uses the longer timeout. Index 2 starts the add-camera guide.
                    BottomFragmentDialog dialog = new BottomConnectHelpDialog(activity, obj -> {
                        int index = (Integer) obj;
                        if (index == 0) {
                            CameraTabFragment.this.keepCurrentDevice = keepCurrentDevice;
                            CameraTabFragment.this.connectPending = openPreviewAfterConnect || connectPending;
                            PermissionHelper.openWifiSettings(activity);
                        } else if (index == 1) {// reconnect
                            currentDevice = found;
                            CameraTabFragment.this.connectPending = true;
                            connectDevice();
                        } else if (index == 2) {
                            if (PermissionHelper.checkPermission()) {
                                new CameraGuideDialog(activity, new GuideNextCallback(this)).showGuide();
                            }
                        }
                        return null;
                    });
                    UiLoading.beforeHelpDialog();
                    dialog.showDialog();
                } else if (!found.isConnected()) {
                    showFailToast(R.string.comm_msg_camera_conncet_failed);
                } else if (DalterexSDK.appMode == AppMode.looking && found.status.isTFSlowNeedFormat()) {
                    String text = getString(R.string.comm_lable_sdcard_slow_need_format);
                    BaseDialog confirmDialog = DialogFactory.createConfirmDialog(getContext(), text, "showConfirmDialog");
                    confirmDialog.setCancelText(getString(R.string.comm_btn_cancel));
                    confirmDialog.setConfirmText(getString(R.string.storage_btn_dev_sdcard_format));
                    confirmDialog.setOnConfirmListener(view -> {
                        confirmDialog.dismiss();
                        LoadingDialog waitDialog = LoadingDialog.create(getContext(), getString(R.string.comm_wait_simple), true);
                        waitDialog.setTimeout(5);
                        SdcardFormatTask formatTask = new SdcardFormatTask(this, waitDialog);
                        formatTask.execute();
                    });
                    confirmDialog.show();
                } else {
                    // Success: the found device becomes the stuck device, then either the preview
                    // opens or a toast is shown and deviceConnector takes over.
                    cameraService.setDeviceStick(found);
                    if (openPreviewAfterConnect) {
                        startActivity(new Intent(activity, CameraPreviewActivity.class));
                    } else {
                        showSuccessToast(R.string.comm_msg_camera_conncet_success);
                        deviceConnector.connect(found);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * The connect attempt of connectDevice: the SD-card format and the add-camera guide started
     * from its result work on the device it found (device) and on this tab (fragment).
     */
    public abstract class ConnectTask extends BackgroundTask {
        public Device device;
        /**
         * Captures the enclosing fragment so code holding only the task can reach this tab.
         */
        public CameraTabFragment fragment = CameraTabFragment.this;
    }

    /**
     * Static accessors expose this tab's state given a fragment instance. getSdcardErrorView
     * returns null until refreshDeviceView has shown a connected device, because that is the only
     * place the field is assigned.
     */
    public static CameraService getCameraServiceOf(CameraTabFragment fragment) {
        return fragment.cameraService;
    }

    public static TextView getSdcardErrorView(CameraTabFragment fragment) {
        return fragment.sdcardErrorView;
    }

    public static Device getCurrentDevice(CameraTabFragment fragment) {
        return fragment.currentDevice;
    }

    public static void setKeepCurrentDevice(CameraTabFragment fragment, boolean keep) {
        fragment.keepCurrentDevice = keep;
    }

    public static LoadingDialog getLoadingView(CameraTabFragment fragment) {
        return fragment.loadingDialog;
    }

    /**
     * Assumes currentDevice is non-null; it is called only from the connected branch of
     * refreshDeviceView. The label and value visibility are reset first because the charging case
     * changes them. When the model has no battery, the value text is left unchanged.
     */
    public final void updateBatteryInfo() {
        batteryLabelView.setText(R.string.setting_table_name_battery);
        batteryValueView.setVisibility(View.VISIBLE);
        if (ModelFeatures.hasBattery(currentDevice)) {
            batteryValueView.setText(currentDevice.status.batteryCapactiy + "%");
        }
        // Each status code selects a drawable; a code not listed leaves the previous icon in
        // place. Only the charging drawable also swaps the label and hides the percentage.
        switch (currentDevice.status.getBatteryStatus()) {
            case 0:
                batteryIconView.setImageResource(R.drawable.battery_full_gray);
                break;
            case 8:
                batteryIconView.setImageResource(R.drawable.battery_high_gray);
                break;
            case 1:
                batteryIconView.setImageResource(R.drawable.battery_med_gray);
                break;
            case 2:
                batteryIconView.setImageResource(R.drawable.battery_low_gray);
                break;
            case 3:
                batteryIconView.setImageResource(R.drawable.battery_empty_gray);
                break;
            case 4:
                batteryIconView.setImageResource(R.drawable.battery_exhausted_red);
                break;
            case 5:
                batteryIconView.setImageResource(R.drawable.battery_charge_green);
                batteryLabelView.setText(R.string.setting_table_name_battery_charging);
                batteryValueView.setVisibility(View.GONE);
                break;
            default:
        }
    }

    /**
     * Rebuilds the whole camera card from the stuck device. It runs on start, after each connect
     * attempt and on several bus messages.
     */
    public final void refreshDeviceView() {
        if (cameraService == null) {
            return;
        }
        currentDevice = cameraService.getStickDevice();
        // With no stuck device, only the empty-state views are shown and the rest of the card is
        // skipped.
        if (currentDevice == null) {
            findView(R.id.tv_title_emtpy).setVisibility(View.VISIBLE);
            findView(R.id.empty_camera_layout).setVisibility(View.VISIBLE);
            findView(R.id.bar_my_camera).setVisibility(View.GONE);
            findView(R.id.bar_add_camera).setVisibility(View.GONE);
            findView(R.id.exist_camera_layout).setVisibility(View.GONE);
            return;
        }
        findView(R.id.tv_title_emtpy).setVisibility(View.GONE);
        findView(R.id.empty_camera_layout).setVisibility(View.GONE);
        findView(R.id.bar_my_camera).setVisibility(View.VISIBLE);
        findView(R.id.bar_add_camera).setVisibility(View.VISIBLE);
        findView(R.id.exist_camera_layout).setVisibility(View.VISIBLE);
        DeviceCloud deviceCloud = null;
        // The logo is looked up by device uuid first, then by model if the model is non-empty. The
        // local logo file is used when present, otherwise the default icon.
        deviceCloud = cameraService.devCloudDao.getByDeviceCloudUuid(currentDevice.devUuid);
        if (deviceCloud == null && !StringUtils.isEmpty(currentDevice.model)) {
            deviceCloud = cameraService.devCloudDao.getByDeviceCloudModel(currentDevice.model);
        }
        // getCameraIconRes ignores the model and returns the same drawable for every device.
        int defaultCameraIconId = getCameraIconRes(currentDevice.model);
        if (deviceCloud == null) {
            brandLogoView.setImageResource(defaultCameraIconId);
        } else {
            File logo = deviceCloud.getLocalLogo();
            Uri uri = logo != null ? Uri.fromFile(logo) : null;
            if (uri == null) {
                brandLogoView.setImageResource(defaultCameraIconId);
            } else {
                brandLogoView.setImageURI(uri);
            }
        }

        // set animation
        boolean bGuideAddCamera = Prefs.getBoolean("need_guide_add_camera_tagboolean", true);
        if (bGuideAddCamera) {
            // The view moves between -5 and 5 on the y axis. CycleInterpolator(6) over 6000 ms
            // gives six bounces, one per second. Each refresh schedules a click on the guide after
            // 6 s, which hides it and saves false.
            Animation translateAnimation = new TranslateAnimation(0, 0, -5, 5);
            translateAnimation.setInterpolator(new CycleInterpolator(6));
            translateAnimation.setDuration(6 * 1000);
            findView(R.id.ll_add_guide).setAnimation(translateAnimation);
            findView(R.id.ll_add_guide).setVisibility(View.VISIBLE);
            activity.runDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(findView(R.id.ll_add_guide));
                }
            }, 6 * 1000);
        }
        String model = "";
        // The model is shown only when it is at most 15 characters long and model names are
        // enabled; for example, a 16-character model leaves the text empty.
        if (currentDevice.model != null && currentDevice.model.length() <= 15 && ModelFeatures.isModelNameShown()) {
            model = currentDevice.model;
        }
        cameraModelView.setText(model);
        if (StringUtils.isEmpty(currentDevice.deviceName)) {
            cameraNameView.setText(R.string.app_name);
        } else {
            // Long device names are shortened by NameFormatter to a limit of 22.
            String showName = NameFormatter.truncate(currentDevice.deviceName, 22);
            cameraNameView.setText(showName);
        }
        // These two app modes hide the model and force the generic image, overriding the logo
        // chosen above.
        if (DalterexSDK.appMode == AppMode.hpmizhi
                || DalterexSDK.appMode == AppMode.mufuvideo) {
            cameraModelView.setVisibility(View.GONE);
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }

        // The connect-info and recording-info rows are always shown opposite to each other.
        findView(R.id.ll_conn_info_layout).setVisibility(currentDevice.isConnected() ? View.GONE : View.VISIBLE);
        findView(R.id.ll_rec_info_layout).setVisibility(currentDevice.isConnected() ? View.VISIBLE : View.GONE);
        if (currentDevice.isConnected()) {
            connectButton.setText(R.string.comm_btn_into_camera);
            // The only place sdcardErrorView is assigned, so it stays null until a connected
            // device is shown.
            sdcardErrorView = (TextView) findView(R.id.tv_sdcard_error);
            sdcardErrorView.setVisibility(currentDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
            if (!currentDevice.status.isStorageCanWork()) {
                if (currentDevice.status.isTFExpNeedFormat()) {
                    sdcardErrorView.setText(getString(R.string.comm_lable_sdcard_exp));
                } else {
                    sdcardErrorView.setText(getString(R.string.comm_lable_sdcard_error));
                }
            }

            // A negative battery status hides the battery row; updateBatteryInfo still runs below.
            findView(R.id.ll_battery_layout).setVisibility(currentDevice.status.getBatteryStatus() < 0 ? View.GONE : View.VISIBLE);
            recordStatusIcon.setImageDrawable(getResources().getDrawable(currentDevice.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
            boolean isRecordSupported = AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(currentDevice).isRecordSupported();
            if (!isRecordSupported) {
                // This branch is reached only when connected, so devices without recording support
                // always show the connected text here.
                recordStatusView.setText(currentDevice.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
            } else {
                recordStatusView.setText(currentDevice.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
            }
            updateBatteryInfo();
        } else {
            // Offline: the connect button label, grey status and hidden SD card and battery rows
            // replace the connected details.
            connectButton.setText(R.string.comm_btn_conn_camera);
            cameraExplainView.setText(R.string.comm_exp_camera_offline);
            cameraExplainView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            findView(R.id.iv_camera_conn_exp_left).setBackgroundResource(R.drawable.round_camera_offline_gray);
            findView(R.id.tv_sdcard_error).setVisibility(View.GONE);
            findView(R.id.ll_battery_layout).setVisibility(View.GONE);
        }
    }

    public final int getCameraIconRes(String model) {
        return R.drawable.home_img_camera;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redrawn on every start so the card reflects any stick change made while the tab was
        // hidden.
        refreshDeviceView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The static flag is consumed once: a single resume skips the automatic connect.
        if (DeviceConnector.isForUpdateConnectDevWifi) {
            DeviceConnector.isForUpdateConnectDevWifi = false;
        } else {
            // If the phone's current Wi-Fi belongs to a known device that is not connected, it
            // becomes current and connectPending forces a connect. Otherwise connectDevice runs
            // only if an earlier flag is still set.
            Device lastTimeDevice = cameraService.getDeviceOfCurWiFi();
            if (lastTimeDevice != null && !lastTimeDevice.isConnected()) {
                currentDevice = lastTimeDevice;
                connectPending = true;
            }
            connectDevice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        // Message ids are matched as plain constants: one shows a disconnect toast and refreshes,
        // four only refresh, one updates the recording state, one applies a downloaded logo and
        // one updates the SD card error.
        switch (msg.msgId) {
            case 263426: {
                showFailToast(R.string.comm_msg_camera_disconnect);
                refreshDeviceView();
                break;
            }
            case 264452:
            case 264453:
            case 264454:
            case 264705: {
                refreshDeviceView();
                break;
            }
            case 264449: {
                // Only the recording icon and text are updated, using the same rules as
                // refreshDeviceView, without rebuilding the card.
                recordStatusIcon.setImageDrawable(getResources().getDrawable(currentDevice.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
                boolean isRecordSupported = AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(currentDevice).isRecordSupported();
                if (!isRecordSupported) {
                    recordStatusView.setText(currentDevice.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
                } else {
                    recordStatusView.setText(currentDevice.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                }
                break;
            }
            case 265730: {
                if (!isViewDestroyed()) {
                    DeviceCloud deviceCloud = (DeviceCloud) msg.param;
                    // A downloaded logo is applied only when its brand and model match the current
                    // device and the file exists on disk.
                    if (currentDevice != null && deviceCloud.brand.equals(currentDevice.brand) && deviceCloud.model.equals(currentDevice.model)) {
                        File localCacheLogo = deviceCloud.getLocalLogo();
                        if (localCacheLogo != null && localCacheLogo.exists()) {
                            brandLogoView.setImageURI(Uri.fromFile(localCacheLogo));
                        }
                    }
                }
                break;
            }
            case 589832: {
                // Mirrors the SD card block of refreshDeviceView, but looks the view up directly
                // instead of using sdcardErrorView.
                TextView errorView = (TextView) findView(R.id.tv_sdcard_error);
                errorView.setVisibility(currentDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
                if (!currentDevice.status.isStorageCanWork()) {
                    if (currentDevice.status.isTFExpNeedFormat()) {
                        errorView.setText(getString(R.string.comm_lable_sdcard_exp));
                    } else {
                        errorView.setText(getString(R.string.comm_lable_sdcard_error));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before teardown stops bus messages from reaching views that are being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
