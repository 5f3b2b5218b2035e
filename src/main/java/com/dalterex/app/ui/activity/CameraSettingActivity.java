/*
 * Builds and runs the camera settings screen for the device that is currently connected.
 * createItems fills an ordered map of title rows and setting rows. initViews turns that order into
 * grouped views, and updateViews redraws every row from device.params, hiding a row when its value
 * is -1 or its labels are missing. Taps pass through two click listeners to bottom selection
 * dialogs, confirm dialogs or sub-page fragments, and each change ends in saveValue, which sends
 * one command on a background task and then redraws. onCreate must call initViews, initData,
 * setupSeekBars and handleLaunchExtras in that order, because each step needs what the one before
 * it set up.
 */
package com.dalterex.app.ui.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import app.AppHolder;
import app.feature.caps.DeviceCapability;
import app.util.StringUtils;
import base.kit.app.core.util.TextHelper;
import base.kit.app.core.util.ThreadUtils;
import base.kit.app.ui.common.ActivityTracker;
import base.kit.app.ui.common.StringTranslator;
import base.kit.app.ui.util.DialogFactory;
import base.kit.app.ui.util.DimenUtils;
import base.kit.app.ui.widget.dialog.BaseDialog;
import base.kit.app.ui.widget.dialog.LoadingDialog;
import base.kit.lib.common.toast.ToastHelper;
import app.base.util.Logger;
import app.task.BackgroundTask;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.SettingEdogRadarFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;
import com.dalterex.app.ui.widget.config.ConfigTableGroup;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state lives in public fields that are shared by the click listeners, the anonymous
 * background tasks and the static LoadParamTask, which reaches them through the activity it is
 * given.
 */
public class CameraSettingActivity extends AbsActionbarActivity {

    public static final String TAG = CameraSettingActivity.class.getSimpleName();
    /**
     * Boolean intent extras that open the screen directly on the wifi password page or on the
     * storage action. closePage reads them again so that closing that sub page also leaves the
     * whole activity.
     */
    public final static String KEY_MODIFY_PASSWORD = "key_modify_password";
    public final static String KEY_DEVICE_STORAGE = "key_device_storage";
    /**
     * device, apiSender, cameraService and deviceCapability are set once in onCreate. paramInfo is
     * reassigned from device.params on every updateViews call, so the listeners always read the
     * most recently loaded parameters.
     */
    public Device device;
    public AbsDevApiSender apiSender;
    public CameraService cameraService;
    public DeviceParamInfo paramInfo;
    public DeviceCapability deviceCapability;

    /**
     * titleView shows the page title and fragmentContainer holds sub pages. closePage uses the
     * container's visibility to tell whether the list or a sub page is showing.
     */
    public TextView titleView;
    public FrameLayout fragmentContainer;

    /**
     * These rows are kept as fields because code outside createItems reads or changes them
     * directly. All other rows are reached only through itemMap or the two row arrays.
     */
    public SettingItem movieExposureItem;
    public SettingItem voltageItem;
    public SettingItem quickVideoItem;
    public SettingItem speakerVolumeItem;
    public SettingItem sensorSensitivityItem;
    public SettingItem recordResolutionItem;
    public SettingItem wifiNameItem;
    public SettingItem wifiPasswordItem;
    public SettingItem edogRadarItem;
    public SettingItem sdCardItem;
    public SettingItem firmwareVersionItem;
    public SettingItem restoreFactoryItem;
    public SettingItem horMirrorItem;
    public SettingItem verFlipItem;
    public SettingItem wideDynamicItem;
    public SettingItem savePowerItem;
    public SettingItem micSensitivityItem;
    public SettingItem parkingModeItem;
    public ScrollView scrollView;
    public LinearLayout itemContainer;

    /**
     * The sub page shown last. closePage asks it to handle back first, and clears the field when
     * it returns to the list.
     */
    public AbsFragment currentFragment;

    /**
     * Insertion order is display order. initViews walks the values in order, so each row lands
     * under the last title put before it. Keys are item ids, and the same ids become the view tags
     * that the click listeners read.
     */
    public Map<Integer, SettingItem> itemMap = new LinkedHashMap<>();
    /**
     * Maps a title id to the rows shown under it. initViews fills it, and updateViews uses it to
     * hide a title when none of its rows is visible.
     */
    public Map<Integer, List<SettingItem>> groupChildren = new HashMap<>();
    /**
     * These arrays run parallel to the switch value array and to the label value and label title
     * arrays built in updateViews. Entry i of each must describe the same row, so adding or moving
     * a row means changing every array at the same index.
     */
    public SettingItem[] switchRows;
    public SettingItem[] labelRows;

    /**
     * Seek bar units per option: option index n is drawn at progress n * 10, and a progress p maps
     * back to option p / 10.
     */
    public int seekStep = 10;

    /**
     * Normal back path. closePage(false) lets an open sub page handle back before anything closes.
     */
    public void exitSettings() {
        closePage(false);
    }

    /**
     * Leaves the activity after telling the device router that the settings UI is closed
     * (intoSettingUi with false). The dialog goes into the inherited loadingDialog field with a 5
     * second timeout. The returned code is not checked, and the activity finishes once the call
     * returns, whatever the result.
     */
    public final void closeAfterRouting() {
        loadingDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), true);
        loadingDialog.setTimeout(5);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                return cameraService.deviceRouter.intoSettingUi(device, false).code;
            }

            @Override
            public void onPostExecute(Integer integer) {
                // This guard keeps the dismiss and finish calls off an activity that began closing
                // while the router call was running.
                if (!isFinishing() && !isDestroyed()) {
                    loadingDialog.dismiss();
                    finish();
                }
            }
        }.execute();

    }

    /**
     * Sends the factory reset. On code 0 the background thread sleeps 4 seconds before returning,
     * so the disconnect or reload that follows starts 4 seconds after the device accepted the
     * reset. Code 0 then drops the connection for devApiType 4, 2 or 9, or reloads every parameter
     * through LoadParamTask for any other type. Code 4120 also drops the connection, and any other
     * code only shows a failure toast.
     */
    public final void restoreFactorySettings() {
        final LoadingDialog dialog = LoadingDialog.create(this, getString(R.string.comm_loading_simple), true);
        dialog.show();
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                int code = cameraService.deviceRouter.restoreFactorySettings(device).code;
                if (code == 0) {
                    ThreadUtils.sleep(4000L);
                }
                return code;
            }

            @Override
            public void onPostExecute(Integer code) {
                dialog.dismiss();
                if (code == 0) {
                    showToast(R.string.reset_system_cfg_success);
                    if (device.devApiType == 4
                            || device.devApiType == 2
                            || device.devApiType == 9) {
                        cameraService.deviceDisconnect(device);
                    } else {
                        new LoadParamTask(CameraSettingActivity.this).execute();
                    }
                } else if (code == 4120) {
                    cameraService.deviceDisconnect(device);
                } else {
                    showToast(R.string.reset_system_cfg_failed);
                }
            }
        }.execute();
    }

    /**
     * Sends the system back key through closePage, so an open sub page closes before the activity
     * does.
     */
    @Override
    public void onBackPressed() {
        exitSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);

        // The second argument is true only when the status_bar_black string resource is not empty.
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        // The screen works on whatever device the camera service holds as connected at creation
        // time.
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        deviceCapability = AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(device);
        apiSender = cameraService.cmdSender;
        // Without a connected device the activity finishes before any view is built and before
        // EventBus registration.
        if (device == null || !device.isConnected()) {
            Logger.d(TAG, "device is null or device is disconnected");
            finish();
            return;
        }

        // Order matters. initViews creates the row views, initData fills them and sets paramInfo,
        // setupSeekBars reads paramInfo and the row views, and handleLaunchExtras clicks rows
        // whose listeners must already be attached.
        initViews();
        initData();
        setupSeekBars();

        handleLaunchExtras();
        // Registration comes last, so device messages are handled only once the screen is fully
        // built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, then removes the activity from the tracker
        // that onResume adds it to.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        ActivityTracker.getInstance().unregister(this);
    }

    /**
     * Delivered on the main thread. The fixed message id 263426 closes the screen without the
     * router call that closeAfterRouting makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        if (msg.msgId == 263426) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume; the entry is removed only in onDestroy.
        ActivityTracker.getInstance().register(this);
    }

    public final void handleLaunchExtras() {
        if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
            // wifiPasswordItem is the row with id 8001, which opens SettingDeviceAccountFragment in
            // "setting_password" mode. performClick runs the same handler a tap would.
            wifiPasswordItem.view.performClick();
        }
        // Clicking the storage row (id 101) reaches onItemAction, which either offers a storage
        // choice or asks to confirm formatting.
        if (getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
            sdCardItem.view.performClick();
        }
    }

    /**
     * Draws the rows from the parameters the device already holds. It then starts LoadParamTask,
     * which enters the device's settings mode, reloads every setting and redraws when done.
     */
    public final void initData() {
        cameraService.deviceRouter.settingRouter.updateLabels(device);
        updateViews();
        new LoadParamTask(this).execute();
    }

    /**
     * Turns the speaker volume and video exposure rows from tap-to-select rows into 84 dp seek bar
     * rows when the loaded options allow it. Speaker volume needs more than two options, the first
     * of them numeric. Exposure needs at least one option. Otherwise the row keeps the item click
     * listener and opens a selection dialog. The check uses paramInfo as it stands before
     * LoadParamTask finishes, that is, the parameters the device held on entry.
     */
    public final void setupSeekBars() {
        final int itemHeight = DimenUtils.dp2px(this, 84);
        final ConfigTableView speakerView = speakerVolumeItem.view;
        if (speakerView != null) {
            if (device != null && paramInfo.voiceSpeakerOptions != null && paramInfo.voiceSpeakerOptions.length > 2
                    && StringUtils.isNumeric(paramInfo.voiceSpeakerOptions[0])) {
                // Removes the tap handler so that touching the row moves the bar without also
                // opening the selection dialog.
                speakerView.setOnClickListener(null);

                ViewGroup.LayoutParams layoutParams = speakerView.getLayoutParams();
                layoutParams.height = itemHeight;
                speakerView.setLayoutParams(layoutParams);
                speakerView.setType(4);
                speakerView.setSeekBarLeftIcon(speakerVolumeItem.leftIcon);
                speakerView.setSeekBarRightIcon(speakerVolumeItem.rightIcon);
                speakerView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // While dragging, the label follows the raw progress. With a step of 10,
                        // progress 37 shows label 3.
                        speakerView.setText(StringTranslator.translate(paramInfo.voiceSpeakerLabels[progress / seekStep]));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release the option index is progress / seekStep, so 37 gives 3. That
                        // index is saved as the speaker level, and the bar snaps back to 30 so it
                        // sits exactly on an option.
                        saveValue(209, seekBar.getProgress() / seekStep);
                        seekBar.setProgress((seekBar.getProgress() / seekStep) * seekStep);
                    }
                });
            } else {
                speakerView.setOnClickListener(itemClickListener);
            }
        }

        final ConfigTableView movieExposureView = movieExposureItem.view;
        if (movieExposureView != null) {
            if (device != null && paramInfo.movieExposureOptions != null && paramInfo.movieExposureOptions.length > 0) {
                movieExposureView.setOnClickListener(null);

                ViewGroup.LayoutParams layoutParams = movieExposureView.getLayoutParams();
                layoutParams.height = itemHeight;
                movieExposureView.setLayoutParams(layoutParams);
                movieExposureView.setType(4);
                movieExposureView.setSeekBarLeftIcon(movieExposureItem.leftIcon);
                movieExposureView.setSeekBarRightIcon(movieExposureItem.rightIcon);
                movieExposureView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Exposure labels are shown as they are, without the translation that
                        // speaker labels get.
                        movieExposureView.setText(paramInfo.movieExposureLabels[progress / seekStep]);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Same rounding as the speaker bar; the exposure index is saved under id
                        // 210.
                        saveValue(210, seekBar.getProgress() / seekStep);
                        seekBar.setProgress((seekBar.getProgress() / seekStep) * seekStep);
                    }
                });
            } else {
                movieExposureView.setOnClickListener(itemClickListener);
            }
        }

    }

    /**
     * Creates every title and setting row and puts them into itemMap in display order. Ids in the
     * 9000s are titles. Most ids below 100 are on/off switches (control type 1). Ids in the 200s
     * and 301 open selections (control type 0). 101, 102 and the 8000s are action rows. Speaker
     * volume and exposure carry seek bar icons but start as selection rows, and setupSeekBars
     * converts them.
     */
    public void createItems() {
        // 1. title
        SettingItem titleSnapshot = new SettingItem(9000, SettingItem.SETTING_GROUP, getString(R.string.select_file_video_title));
        SettingItem titleGeneral = new SettingItem(9001, SettingItem.SETTING_GROUP, getString(R.string.select_file_image_title));
        SettingItem titleAdvanced = new SettingItem(9002, SettingItem.SETTING_GROUP, getString(R.string.setting_table_name_advance_title));
        SettingItem titleParking = new SettingItem(9003, SettingItem.SETTING_GROUP, getString(R.string.setting_table_name_park_protect_title));
        SettingItem titleUniversal = new SettingItem(9004, SettingItem.SETTING_GROUP, getString(R.string.mine_setting_head_universal));

        // 2. switch
        SettingItem phoneSyncDate = new SettingItem(43, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_phone_sync_date));
        SettingItem speedSnapshot = new SettingItem(44, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_speed_snapshot));

        SettingItem microphone = new SettingItem(4, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_microphone));
        SettingItem speaker = new SettingItem(33, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_speaker));
        SettingItem voiceCtrl = new SettingItem(34, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_voice_ctrl));
        wideDynamicItem = new SettingItem(5, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_wide_dynamic));
        SettingItem antiProtect = new SettingItem(20, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_anti_protect));

        SettingItem autoRecord = new SettingItem(7, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_auto_record));

        SettingItem gpsSynctime = new SettingItem(36, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_gps_synctime));

        SettingItem videoWater = new SettingItem(10, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_videowater));
        SettingItem speedVideoWater = new SettingItem(18, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_speed_videowater));
        SettingItem allMirror = new SettingItem(13, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_all_mirror), getString(R.string.setting_table_name_all_mirror_detail));
        horMirrorItem = new SettingItem(11, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_hor_mirror));
        verFlipItem = new SettingItem(12, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_ver_flip));

        SettingItem emotionTip = new SettingItem(31, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_emotiontip));
        SettingItem edogVoice = new SettingItem(32, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_edog_voice));
        SettingItem gpsReadyVoice = new SettingItem(23, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_gpsready_voice));
        SettingItem gestureSnapVoice = new SettingItem(27, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_gesture_snap_voice));
        SettingItem gsensorSnapVoice = new SettingItem(28, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_gsensor_snap_voice));
        SettingItem phoneSnapVoice = new SettingItem(29, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_phone_snap_voice));
        SettingItem monitorVoice = new SettingItem(30, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_monitor_voice));
        SettingItem backMirror = new SettingItem(40, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_rear_mirror));

        SettingItem motionCheck = new SettingItem(6, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_motion_check));

        savePowerItem = new SettingItem(17, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_savepower));
        SettingItem tiltSnapshot = new SettingItem(16, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_tilt_snapshoot));
        SettingItem ldws = new SettingItem(25, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_ldws));
        SettingItem fcws = new SettingItem(26, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_fcws));
        SettingItem adas = new SettingItem(35, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_adas));
        SettingItem dms = new SettingItem(37, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_dms));
        SettingItem headLightAlert = new SettingItem(41, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_headlight_alert));
        SettingItem tone = new SettingItem(15, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_tone));
        SettingItem startupVoice = new SettingItem(21, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_startup_voice));
        SettingItem poweroffVoice = new SettingItem(22, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_poweroff_voice));
        SettingItem formattingAlert = new SettingItem(42, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_30_days_formatting_alert));
        SettingItem parkProtect = new SettingItem(19, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_park_protect), getString(R.string.setting_table_name_park_protect_hit));
        quickVideoItem = new SettingItem(9, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_qucikvideo), getString(R.string.setting_table_name_qucikvideo_hit));
        SettingItem phoneRearPreview = new SettingItem(45, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_rear_preview), getString(R.string.setting_table_name_rear_preview_hit));
        SettingItem externalStorage = new SettingItem(46, SettingItem.SETTING_ITEM, 1, getString(R.string.setting_table_name_external_storage));

        // 3. rightLabel
        // 3.1 textView
        micSensitivityItem = new SettingItem(215, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_mic_sensitivity));
        // 3.2 seekBar
        speakerVolumeItem = new SettingItem(209, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_speaker_volume),
                R.drawable.volume_min, R.drawable.volume_max);
        SettingItem captureRes = new SettingItem(220, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_res));
        SettingItem captureSize = new SettingItem(204, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_size));
        recordResolutionItem = new SettingItem(201, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_record_resolution));
        SettingItem recFileDuration = new SettingItem(205, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_rec_file_duration),
                getString(R.string.setting_table_name_rec_file_duration_hit));

        SettingItem antiFlicker = new SettingItem(208, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_anti_flicker));
        SettingItem recordEncode = new SettingItem(14, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_record_encode));
        SettingItem videoFileFormat = new SettingItem(239, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_video_file_format));
        // 3.3 seekBar
        movieExposureItem = new SettingItem(210, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_video_exposure),
                R.drawable.light_min, R.drawable.light_max);
        SettingItem videoOsdItem = new SettingItem(222, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_video_osd_item));
        SettingItem tvMode = new SettingItem(219, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_tv_mode));
        SettingItem autoPowerOffDuration = new SettingItem(218, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_auto_power_off));

        SettingItem captureExposure = new SettingItem(232, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_exposure));
        SettingItem captureSequence = new SettingItem(38, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_sequence));
        SettingItem captureAntiShaking = new SettingItem(39, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_antishaking));
        SettingItem captureISO = new SettingItem(234, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_iso));
        SettingItem captureSharpness = new SettingItem(233, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_sharpness));
        SettingItem captureOsdItem = new SettingItem(235, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_osditem));
        SettingItem captureWhiteBalance = new SettingItem(236, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_capture_whitebalance));
        SettingItem motionDetect = new SettingItem(237, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_motion_check));
        SettingItem workMode = new SettingItem(214, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_workmode));
        SettingItem adasItem = new SettingItem(228, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_adas));
        sensorSensitivityItem = new SettingItem(202, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_sensor_sensitivity), getString(R.string.setting_table_name_sensor_sensitivity_hit));
        SettingItem gestureSensitivity = new SettingItem(223, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_gesture_sensitivity));
        SettingItem unitSpeed = new SettingItem(224, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_unit_speed));
        SettingItem drivingFatigue = new SettingItem(231, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_driving_fatigue));

        SettingItem screenLight = new SettingItem(216, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_screen_light), getString(R.string.setting_table_name_screen_light_hint));
        SettingItem screenDormant = new SettingItem(217, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_into_screen_saver), getString(R.string.setting_table_name_screen_light_hint));
        SettingItem timezone = new SettingItem(238, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_timezone));
        SettingItem timeFormat = new SettingItem(240, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_timeformat));
        SettingItem theme = new SettingItem(226, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_dev_theme));
        parkingModeItem = new SettingItem(221, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_parking_mode));
        SettingItem parkingSecurity = new SettingItem(203, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_parking_security), getString(R.string.setting_table_name_parking_security_hit));
        SettingItem qvDuration = new SettingItem(207, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_qucikvideo_duration), getString(R.string.setting_table_name_qucikvideo_duration_hit));
        SettingItem qvFramerate = new SettingItem(211, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_qucikvideo_framerate), getString(R.string.setting_table_name_qucikvideo_framerate_hit));
        voltageItem = new SettingItem(229, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_voltage), getString(R.string.modify_device_voltage_warnning));
        SettingItem language = new SettingItem(230, SettingItem.SETTING_ITEM, 0, getString(R.string.setting_table_name_language));
        edogRadarItem = new SettingItem(301, SettingItem.SETTING_ITEM, 0, getString(R.string.setting_table_name_edog_radar));
        SettingItem formatType = new SettingItem(213, SettingItem.SETTING_ITEM, 0, getString(R.string.setting_table_name_format_type));
        SettingItem formatTimeduration = new SettingItem(225, SettingItem.SETTING_ITEM, 0, getString(R.string.setting_table_name_format_time_duration));
        SettingItem slowMotionPlay = new SettingItem(241, SettingItem.SETTING_ITEM, 0, getString(R.string.setting_table_name_slowmotion_play));

        // 4. rightButton
        wifiNameItem = new SettingItem(8000, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_wifi_name));
        wifiPasswordItem = new SettingItem(8001, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_wifi_password), getString(R.string.setting_table_name_modify_wifipwd_detail));
        firmwareVersionItem = new SettingItem(8002, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_firmware_version));
        sdCardItem = new SettingItem(101, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_sdcard_format));
        restoreFactoryItem = new SettingItem(102, SettingItem.SETTING_ITEM,
                0, getString(R.string.setting_table_name_restore_factory));

        // The order of these puts is the order on screen. Each row appears under the nearest title
        // put before it, so moving a put moves the row into another group.
        itemMap.put(9000, titleSnapshot);
        itemMap.put(43, phoneSyncDate);
        itemMap.put(44, speedSnapshot);
        itemMap.put(4, microphone);
        itemMap.put(215, micSensitivityItem);
        itemMap.put(209, speakerVolumeItem);
        itemMap.put(33, speaker);
        itemMap.put(34, voiceCtrl);
        itemMap.put(220, captureRes);
        itemMap.put(204, captureSize);
        itemMap.put(201, recordResolutionItem);
        itemMap.put(205, recFileDuration);
        itemMap.put(208, antiFlicker);
        itemMap.put(14, recordEncode);
        itemMap.put(239, videoFileFormat);
        itemMap.put(210, movieExposureItem);
        itemMap.put(5, wideDynamicItem);
        itemMap.put(20, antiProtect);
        itemMap.put(7, autoRecord);
        itemMap.put(36, gpsSynctime);
        itemMap.put(10, videoWater);
        itemMap.put(222, videoOsdItem);
        itemMap.put(18, speedVideoWater);
        itemMap.put(13, allMirror);
        itemMap.put(11, horMirrorItem);
        itemMap.put(40, backMirror);
        itemMap.put(12, verFlipItem);
        itemMap.put(31, emotionTip);
        itemMap.put(32, edogVoice);
        itemMap.put(23, gpsReadyVoice);
        itemMap.put(27, gestureSnapVoice);
        itemMap.put(28, gsensorSnapVoice);
        itemMap.put(29, phoneSnapVoice);
        itemMap.put(30, monitorVoice);

        itemMap.put(218, autoPowerOffDuration);
        itemMap.put(45, phoneRearPreview);
        itemMap.put(241, slowMotionPlay);
        itemMap.put(46, externalStorage);

        itemMap.put(9001, titleGeneral);
        itemMap.put(232, captureExposure);
        itemMap.put(38, captureSequence);
        itemMap.put(39, captureAntiShaking);
        itemMap.put(233, captureSharpness);
        itemMap.put(234, captureISO);
        itemMap.put(235, captureOsdItem);
        itemMap.put(236, captureWhiteBalance);
        itemMap.put(9002, titleAdvanced);
        itemMap.put(219, tvMode);
        itemMap.put(6, motionCheck);
        itemMap.put(237, motionDetect);
        itemMap.put(214, workMode);
        itemMap.put(17, savePowerItem);
        itemMap.put(16, tiltSnapshot);
        itemMap.put(25, ldws);
        itemMap.put(26, fcws);
        itemMap.put(35, adas);
        itemMap.put(37, dms);
        itemMap.put(228, adasItem);
        itemMap.put(202, sensorSensitivityItem);
        itemMap.put(223, gestureSensitivity);
        itemMap.put(224, unitSpeed);
        itemMap.put(231, drivingFatigue);
        itemMap.put(41, headLightAlert);
        itemMap.put(216, screenLight);
        itemMap.put(217, screenDormant);
        itemMap.put(15, tone);
        itemMap.put(21, startupVoice);
        itemMap.put(22, poweroffVoice);
        itemMap.put(42, formattingAlert);
        itemMap.put(238, timezone);
        itemMap.put(240, timeFormat);
        itemMap.put(226, theme);
        itemMap.put(9003, titleParking);
        itemMap.put(221, parkingModeItem);
        itemMap.put(19, parkProtect);
        itemMap.put(203, parkingSecurity);
        itemMap.put(9, quickVideoItem);
        itemMap.put(207, qvDuration);
        itemMap.put(211, qvFramerate);
        if (DalterexSDK.appMode == AppMode.papago) {
            itemMap.put(237, motionDetect);
        }
        itemMap.put(229, voltageItem);
        // In the app mode tested below, some device types and one model drop the parking title.
        // The parking rows stay in the map, so initViews places them under the advanced title that
        // comes before them. One other model gets a different park protect hint.
        String deviceModel = device.getModel();
        if (DalterexSDK.appMode == AppMode.peztio) {
            if (device.devType == 4 || "A1".equalsIgnoreCase(deviceModel)) {
                itemMap.remove(9003);
            }
            if ("Q2".equalsIgnoreCase(deviceModel)) {
                parkProtect.hint = getString(R.string.setting_table_name_park_protect_hit_q2);
            }
        }
        itemMap.put(9004, titleUniversal);
        itemMap.put(230, language);
        itemMap.put(8000, wifiNameItem);
        itemMap.put(8001, wifiPasswordItem);
        itemMap.put(301, edogRadarItem);
        itemMap.put(213, formatType);
        itemMap.put(225, formatTimeduration);
        itemMap.put(8002, firmwareVersionItem);
        itemMap.put(101, sdCardItem);
        itemMap.put(102, restoreFactoryItem);

        // switchRows and labelRows must keep the same order as the value and label arrays in
        // updateViews. That order has no link to the order on screen.
        switchRows = new SettingItem[]{emotionTip, dms, gpsSynctime, voiceCtrl, speaker, edogVoice, tiltSnapshot,
                antiProtect,
                parkProtect, speedVideoWater, savePowerItem, adas, fcws, ldws, monitorVoice, phoneSnapVoice,
                gsensorSnapVoice, gestureSnapVoice, gpsReadyVoice, poweroffVoice, startupVoice, tone,
                microphone, quickVideoItem, videoWater, horMirrorItem, allMirror, verFlipItem, wideDynamicItem, motionCheck, autoRecord,
                captureSequence, captureAntiShaking, backMirror, headLightAlert, formattingAlert, phoneSyncDate,
                speedSnapshot, phoneRearPreview, externalStorage};
        labelRows = new SettingItem[]{qvDuration, micSensitivityItem, qvFramerate, captureSize, captureRes, recFileDuration, speakerVolumeItem, movieExposureItem, recordEncode,
                sensorSensitivityItem, parkingSecurity, antiFlicker, screenLight, screenDormant, autoPowerOffDuration, tvMode, parkingModeItem, videoOsdItem,
                gestureSensitivity, unitSpeed, theme, adasItem, voltageItem, workMode, formatType, formatTimeduration,
                captureExposure, captureSharpness, captureISO, captureOsdItem, captureWhiteBalance, language, timezone, drivingFatigue, motionDetect, videoFileFormat,
                timeFormat, slowMotionPlay};
    }

    /**
     * Describes one row. rowType says whether it is a title (SETTING_GROUP) or a setting
     * (SETTING_ITEM), and controlType picks the row style in initViews. initViews fills view for
     * settings and groupView for titles, so both stay null until then. As an inner, non-static
     * class, a row can only be created through an activity instance.
     */
    public class SettingItem {
        public int itemId;
        public int rowType;
        public int controlType;
        public String title;
        public String hint;
        public ConfigTableView view;
        public View groupView;

        public final static int SETTING_GROUP = 1;
        public final static int SETTING_ITEM = 2;

        /**
         * Drawable resource ids for the two ends of a seek bar; 0 when the row has none.
         */
        public int leftIcon;
        public int rightIcon;

        /**
         * Constructor used for titles: controlType stays 0 and hint stays null.
         */
        public SettingItem(int itemId, int rowType, String title) {
            this(itemId, rowType, title, null);
        }

        public SettingItem(int itemId, int rowType, String title, String hint) {
            this.itemId = itemId;
            this.rowType = rowType;
            this.title = title;
            this.hint = hint;
        }

        public SettingItem(int itemId, int rowType, int controlType, String title, String hint) {
            this.itemId = itemId;
            this.rowType = rowType;
            this.controlType = controlType;
            this.title = title;
            this.hint = hint;
        }

        public SettingItem(int itemId, int rowType, int controlType, String title) {
            this(itemId, rowType, controlType, title, null);
        }

        /**
         * Used for seek bar rows: the two ids become the left and right seek bar icons.
         */
        public SettingItem(int itemId, int rowType, int controlType, String title, int left, int right) {
            this(itemId, rowType, controlType, title, null);
            this.leftIcon = left;
            this.rightIcon = right;
        }

    }

    /**
     * Builds the list from itemMap. A title row starts a new ConfigTableGroup with a 40 dp header
     * text. Each following setting row gets a ConfigTableView added to that group and is recorded
     * in groupChildren under the title id. The first value in itemMap must be a title, because a
     * setting row reads group.itemId and adds itself to groupLine. Every view is tagged with its
     * item id, which the click listeners read back.
     */
    public final void initViews() {
        createItems();
        titleView = findViewById(R.id.tv_title_ver);
        fragmentContainer = findViewById(R.id.setting_fragment_container);
        scrollView = findViewById(R.id.setting_scroll_view);
        itemContainer = findViewById(R.id.setting_item_container);

        LinearLayout.LayoutParams groupLineParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(MATCH_PARENT, DimenUtils.dp2px(this, 40));

        int padding_left = DimenUtils.dp2px(this, 12);
        int padding_bottom = DimenUtils.dp2px(this, 5);
        Drawable drawable = getDrawable(R.drawable.common_btn_next);


        LinearLayout groupLine = null;
        SettingItem group = null;

        for (SettingItem item : itemMap.values()) {
            if (item.rowType == SettingItem.SETTING_GROUP) {
                groupLine = new ConfigTableGroup(this);
                itemContainer.addView(groupLine, groupLineParams);
                TextView textView = new TextView(this);
                textView.setText(item.title);
                textView.setTextColor(getColor(R.color.color_font_normal));
                textView.setBackgroundColor(getColor(R.color.color_table_head_bg));
                textView.setPadding(padding_left, 0, 0, padding_bottom);
                textView.setGravity(Gravity.BOTTOM);
                groupLine.addView(textView, groupParams);
                item.groupView = groupLine;
                group = item;

            } else if (item.rowType == SettingItem.SETTING_ITEM) {
                List<SettingItem> tempList = groupChildren.get(group.itemId);
                if (tempList == null) {
                    tempList = new ArrayList<>();
                    groupChildren.put(group.itemId, tempList);
                }
                tempList.add(item);

                ConfigTableView view = new ConfigTableView(this);
                view.setName(item.title);
                view.setHint(item.hint);
                view.setBackgroundResource(R.drawable.row_selector_bg_radius0);
                view.setType(item.controlType);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                // control type 0 opens a selection, 1 is a switch, 4 is a seek bar
                if (item.controlType == 0) {
                    view.setOnClickListener(itemClickListener);
                    view.setNextIcon(drawable);
                } else if (item.controlType == 1) {
                    view.setOnClickListener(optionClickListener);
                } else if (item.controlType == 4) {
                    // Seek bar rows get a fixed 56 dp height, and no click listener is attached to
                    // them.
                    viewParams = new LinearLayout.LayoutParams(MATCH_PARENT, DimenUtils.dp2px(this, 56));
                    view.setSeekBarLeftIcon(item.leftIcon);
                    view.setSeekBarRightIcon(item.rightIcon);
                }
                item.view = view;
                view.setTag(item.itemId);
                groupLine.addView(view, viewParams);

            }
        }

        // A 20 dp spacer is added at the end of the last group only.
        View view = new View(this);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(MATCH_PARENT, DimenUtils.dp2px(this, 20));
        groupLine.addView(view, viewParams);
    }

    /**
     * Handles selection and action rows, keyed by the id stored in the view tag. Most ids open a
     * bottom selection dialog with the current value and its labels, and the choice goes to
     * saveValue under the same id. Other ids open sub-page fragments, go through onItemAction for
     * confirmation, or copy the firmware version. Ids with no case do nothing.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            switch (id) {
                case 14:
                    showBottomSelect(id, paramInfo.videoEncode, paramInfo.videoEncodeLabels);
                    break;
                case 301: {
                    SettingEdogRadarFragment fragment = new SettingEdogRadarFragment();
                    fragment.init(CameraSettingActivity.this, cameraService, device, deviceCapability, apiSender);
                    currentFragment = fragment;
                    showFragment(currentFragment);
                    setTitle(getString(R.string.setting_table_name_edog_radar));
                    break;
                }
                case 101:
                    onItemAction(id);
                    break;
                case 102:
                    onItemAction(id);
                    break;
                // The resolution value is a device index, not a list position, so the position is
                // found by walking the options. Options with indexes 2, 4 and 6 and a current
                // index of 4 give position 1. When no option matches, the position equals the
                // option count.
                case 201: {
                    int index = 0;
                    Iterator<DeviceParamInfo.RecordResolutionInfo> iterator = paramInfo.videoGraphicQCOptions.iterator();
                    while (iterator.hasNext() && iterator.next().index != paramInfo.videoGraphicQC.index) {
                        index++;
                    }
                    showBottomSelect(id, index, paramInfo.videoGraphicQCLabels);
                    break;
                }
                case 202:
                    showBottomSelect(id, paramInfo.gSensor, paramInfo.gSensorLabels);
                    break;
                case 203:
                    showBottomSelect(id, paramInfo.parkingSensor, paramInfo.parkingSensorLabels);
                    break;
                case 204:
                    showBottomSelect(id, paramInfo.captureQuality, paramInfo.captureQualityLabels);
                    break;
                case 205:
                    showBottomSelect(id, paramInfo.recordFileDuration, paramInfo.recordFileDurationLabels);
                    break;
                case 207:
                    showBottomSelect(id, paramInfo.timelapseRecDuration, paramInfo.timelapseRecDurationLabels);
                    break;
                case 208:
                    showBottomSelect(id, paramInfo.antiFlicker, paramInfo.antiFlickerLabels);
                    break;
                case 209:
                    showBottomSelect(id, paramInfo.voiceSpeaker, paramInfo.voiceSpeakerLabels);
                    break;
                case 210:
                    showBottomSelect(id, paramInfo.movieExposure, paramInfo.movieExposureLabels);
                    break;
                case 211:
                    showBottomSelect(id, paramInfo.timelapseRecFrameRate, paramInfo.timelapseRecFrameRateLabels);
                    break;
                case 213:
                    showBottomSelect(id, paramInfo.formateType, paramInfo.formateTypeLabels);
                    break;
                case 214:
                    showBottomSelect(id, paramInfo.devWorkMode, paramInfo.devWorkModeLabels);
                    break;
                case 215:
                    showBottomSelect(id, paramInfo.micSensitivity, paramInfo.micSensitivityLabels);
                    break;
                case 216:
                    showBottomSelect(id, paramInfo.screenDormant, paramInfo.screenDormantLabels);
                    break;
                case 217:
                    showBottomSelect(id, paramInfo.autoScreenSaverDuration, paramInfo.autoScreenSaverDurationLabels);
                    break;
                case 218:
                    showBottomSelect(id, paramInfo.autoPowerOffDuration, paramInfo.autoPowerOffDurationLabels);
                    break;
                case 219:
                    showBottomSelect(id, paramInfo.displayMode, paramInfo.displayModeLabels);
                    break;
                case 220:
                    showBottomSelect(id, paramInfo.captureResolution, paramInfo.captureResolutionLabels);
                    break;
                case 221: {
                    // With powerSupplyMode 0 the parking mode row only shows a toast. Otherwise a
                    // warning confirm dialog must be accepted before the selection opens.
                    if (device.params.powerSupplyMode == 0) {
                        showToast(R.string.setting_table_name_qucikvideo_err);
                        Logger.e(TAG, "powerSupplyMode is:" + device.params.powerSupplyMode);
                    } else {
                        onItemAction(221);
                    }
                    break;
                }
                case 222:
                    showBottomSelect(id, paramInfo.videoOsdItem, paramInfo.videoOsdItemLabels);
                    break;
                case 223:
                    showBottomSelect(id, paramInfo.gestureSensor, paramInfo.gestureSensorLabels);
                    break;
                case 224:
                    showBottomSelect(id, paramInfo.speedUnit, paramInfo.speedUnitLabels);
                    break;
                case 225:
                    showBottomSelect(id, paramInfo.formateTimeDuration, paramInfo.formateTimeDurationLabels);
                    break;
                case 226:
                    showBottomSelect(id, paramInfo.theme, paramInfo.themeLabels);
                    break;
                case 228:
                    showBottomSelect(id, paramInfo.adasItem, paramInfo.adasItemLabels);
                    break;
                case 229: {
                    // A nonzero voltage with labels opens the voltage sub page. The break inside
                    // this branch stops the bottom selection below from also opening.
                    if (hasVoltageLabels(paramInfo)) {
                        VoltageLevelFragment fragment = new VoltageLevelFragment();
                        fragment.init(CameraSettingActivity.this, cameraService, device);
                        currentFragment = fragment;
                        showFragment(currentFragment);
                        setTitle(getString(R.string.setting_table_name_voltage));
                        break;
                    }
                    showBottomSelect(id, paramInfo.voltageIndex, paramInfo.voltageLabels);
                    break;
                }
                case 230:
                    showBottomSelect(id, paramInfo.language, paramInfo.languageLabels);
                    break;
                case 231:
                    showBottomSelect(id, paramInfo.drivingFatigueDuration, paramInfo.drivingFatigueDurationLabels);
                    break;
                case 232:
                    showBottomSelect(id, paramInfo.captureExposure, paramInfo.captureExposureLabels);
                    break;
                case 233:
                    showBottomSelect(id, paramInfo.captureSharpness, paramInfo.captureSharpnessLabels);
                    break;
                case 234:
                    showBottomSelect(id, paramInfo.captureISO, paramInfo.captureISOLabels);
                    break;
                case 235:
                    showBottomSelect(id, paramInfo.captureOSDItem, paramInfo.captureOSDItemLabels);
                    break;
                case 236:
                    showBottomSelect(id, paramInfo.captureWhiteBalance, paramInfo.captureWhiteBalanceLabels);
                    break;
                case 237:
                    showBottomSelect(id, paramInfo.motionDetect, paramInfo.motionDetectLabels);
                    break;
                case 238:
                    showBottomSelect(id, paramInfo.timeZone, paramInfo.timeZoneLabels);
                    break;
                case 239:
                    showBottomSelect(id, paramInfo.videoFileFormat, paramInfo.videoFileFormatLabels);
                    break;
                case 240:
                    showBottomSelect(id, paramInfo.timeFormat, paramInfo.timeFormatLabels);
                    break;
                case 241:
                    showBottomSelect(id, paramInfo.slowMotionPlay, paramInfo.slowMotionPlayLabels);
                    break;
                case 8000: {
                    SettingDeviceAccountFragment fragment = new SettingDeviceAccountFragment();
                    fragment.init(CameraSettingActivity.this, cameraService, device, SettingDeviceAccountFragment.MODE_USERNAME);
                    currentFragment = fragment;
                    showFragment(currentFragment);
                    setTitle(getString(R.string.device_setting_wifi_name));
                    break;
                }
                case 8001: {
                    SettingDeviceAccountFragment fragment = new SettingDeviceAccountFragment();
                    fragment.init(CameraSettingActivity.this, cameraService, device, SettingDeviceAccountFragment.MODE_PASSWORD);
                    currentFragment = fragment;
                    showFragment(currentFragment);
                    setTitle(getString(R.string.device_setting_wifi_password));
                    break;
                }
                case 8002: {
                    // The firmware row copies device.version to the clipboard instead of opening a
                    // page.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", device.version));
                    showToast(getString(R.string.comm_msg_copy_success));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Used by switch rows. Each tap sends the row's current checked state through saveValue with a
     * value of -1.
     */
    public final View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showOptionsFor((Integer) v.getTag());
        }
    };

    /**
     * Back handling. With a sub page showing, the list rows are refreshed first, and the fragment
     * may consume back unless force is true. A back stack deeper than one entry is popped by one
     * level. At one entry the list slides back in, the container slides out and the title resets.
     * With no sub page showing, or on any exception, the activity closes through
     * closeAfterRouting.
     */
    public final void closePage(boolean force) {
        try {
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                updateViews();
                FragmentManager fragmentManager = getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                // force skips handleBackPressed. A fragment that returns true keeps the page open.
                if (currentFragment != null && !force && currentFragment.handleBackPressed()) {
                    return;
                }
                if (count > 1) {
                    fragmentManager.popBackStack();
                } else {
                    currentFragment = null;
                    // scrollview
                    Animation scrollViewAnim = AnimationUtils.loadAnimation(CameraSettingActivity.this, getPopEnterAnim());
                    scrollView.setAnimation(scrollViewAnim);
                    scrollView.setVisibility(View.VISIBLE);
                    // fragment
                    Animation fragmentAnim = AnimationUtils.loadAnimation(CameraSettingActivity.this, getPopExitAnim());
                    // The container's visibility is not changed here; the manager and container
                    // are handed to AnimListener along with the exit animation.
                    fragmentAnim
                            .setAnimationListener(new AbsFragment.AnimListener(fragmentManager, fragmentContainer));
                    fragmentContainer.setAnimation(fragmentAnim);
                    setTitle(getString(R.string.setting_table_title_camera));

                    // opened directly on a sub page
                    if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false) || getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
                        closeAfterRouting();
                    }
                }
            } else {
                closeAfterRouting();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            closeAfterRouting();
        }
    }

    /**
     * Formats one storage by id on a background task. storageid is 1 for single-storage devices
     * and the chosen storage's index when there are several. On success the rows are redrawn
     * before the dialog is dismissed, and both outcomes end with a toast. Nothing runs if the
     * activity is finishing or destroyed when the call returns.
     */
    public final void formatSdCard(int storageid) {
        loadingDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), true);

        // The timeout is 15 s for most devices and 25 s for devTypes 8 and 10.
        int timeout = 15;
        if (device.devType == 8 || device.devType == 10) {
            timeout += 10;
        }
        loadingDialog.setTimeout(timeout);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                return apiSender.setDeviceSdcardFormat(device, storageid).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (code == 0) {
                    updateViews();
                }
                loadingDialog.dismiss();
                int toast = code == 0 ? R.string.storage_msg_dev_sdcard_format_success
                        : R.string.storage_msg_dev_sdcard_format_fail;
                showToast(toast);
            }
        }.execute();
    }

    /**
     * Switches carry no value of their own. -1 passes saveValue's range check and leads the switch
     * cases to read the view state instead.
     */
    public final void showOptionsFor(int id) {
        saveValue(id, -1);
    }

    @SuppressLint("StringFormatInvalid")
    public final void onItemAction(int id) {
        if (101 == id) {
            // With several storages the user first picks one in a type 227 selection with nothing
            // preselected, and saveValue then asks to confirm formatting that storage. A single
            // storage goes straight to the confirm dialog with an empty name and storage id 1.
            if (device.params.hasMultiStorage()) {
                String[] tmpList = new String[device.params.sdcardLabels.length];
                for (int i = 0; i < device.params.sdcardLabels.length; i++) {
                    tmpList[i] = StringTranslator.translate(device.params.sdcardLabels[i]);
                }
                showBottomSelect(227, -1, tmpList);
            } else {
                showConfirmDialog(id,
                        String.format(getString(R.string.storage_con_dev_sdcard_format_confirm),
                                ""),
                        1);
            }
        } else if (102 == id) {
            // -1 is passed as the storage id because only id 101 uses it.
            showConfirmDialog(id, getString(R.string.reset_system_cfg_confirm), -1);
        } else if (221 == id) {
            showConfirmDialog(id, getString(R.string.setting_table_name_parking_mode_warn), -1);
        }
    }

    /**
     * Shows a cancel/confirm dialog. On confirm it runs the action for id: 101 formats storageId,
     * 102 restores factory settings, and 221 opens the parking mode selection. Formatting is
     * refused up front with a toast when the card reports that it is unplugged.
     */
    public final void showConfirmDialog(final int id, String message, final int storageId) {
        if (id == 101 && device.status.isTFUnPlugin()) {
            showToast(R.string.storage_con_dev_sdcard_format_unplugin);
            return;
        }
        BaseDialog dialog = DialogFactory.createConfirmDialog(this, message, "showConfirmDialog");
        dialog.setCancelText(getString(R.string.comm_btn_cancel));
        dialog.setConfirmText(getString(R.string.comm_btn_confirm));
        dialog.setOnConfirmListener(v -> {
            dialog.dismiss();
            if (101 == id) {
                formatSdCard(storageId);
            } else if (102 == id) {
                restoreFactorySettings();
            } else if (221 == id) {
                showBottomSelect(221, paramInfo.parkMode, paramInfo.parkModeLabels);
            }
        });
        dialog.show();
    }


    /**
     * Sends one setting change for row id on a background task, then redraws all rows. Values
     * below -1 are dropped. For switch ids the value is ignored and the row view's checked state
     * is sent. For selection ids the value is the chosen position, passed to the matching setter.
     * Ids without a case, such as 232 to 237 and 241, go to setNormalItemAction with id and value.
     */
    public final void saveValue(final int id, final int value) {
        if (value < -1) {
            return;
        }
        // The constructor receives id, and doInBackground copies its id argument into lastItemId
        // so onPostExecute can choose the right toast.
        new BackgroundTask<Integer, Integer>(id) {
            public int lastItemId = -1;

            @Override
            public Integer doInBackground(Integer id) {
                lastItemId = id;

                int result = 0;
                switch (id) {
                    case 4:
                        result = apiSender
                                .setVoiceMicrophone(device, itemMap.get(4).view.isChecked())
                                .code;
                        break;
                    case 5:
                        result = apiSender
                                .setVideoWideDynamic(device, itemMap.get(5).view.isChecked())
                                .code;
                        break;
                    case 6:
                        result = apiSender
                                .setVideoMotionCheck(device, itemMap.get(6).view.isChecked())
                                .code;
                        break;
                    case 7:
                        result = apiSender
                                .setVideoAutoRecord(device, itemMap.get(7).view.isChecked())
                                .code;
                        break;
                    case 9:
                        // Quick video needs a nonzero powerSupplyMode. The result -2 skips the
                        // command and makes onPostExecute show the quick video error.
                        if (device.params.powerSupplyMode == 0) {
                            result = -2;
                            break;
                        }
                        result = apiSender
                                .setTimelapseRecMode(device, itemMap.get(9).view.isChecked())
                                .code;
                        break;
                    case 10:
                        result = apiSender
                                .setVideoWatermark(device, itemMap.get(10).view.isChecked())
                                .code;
                        break;
                    case 11:
                        result = apiSender
                                .setVideoHorMirror(device, itemMap.get(11).view.isChecked())
                                .code;
                        break;
                    case 12:
                        result = apiSender
                                .setVideoVerFlip(device, itemMap.get(12).view.isChecked())
                                .code;
                        break;
                    case 13:
                        result = apiSender
                                .setVideoAllMirror(device, itemMap.get(13).view.isChecked())
                                .code;
                        break;
                    case 14:
                        result = apiSender.setVideoEncode(device, value).code;
                        break;
                    case 15:
                        result = apiSender
                                .setVTone(device, itemMap.get(15).view.isChecked())
                                .code;
                        break;
                    case 16:
                        result = apiSender
                                .setTiltSnapshoot(device, itemMap.get(16).view.isChecked())
                                .code;
                        break;
                    case 17:
                        result = apiSender
                                .setPowerSave(device, itemMap.get(17).view.isChecked())
                                .code;
                        break;
                    case 18:
                        result = apiSender
                                .setRecOsdSpeed(device, itemMap.get(18).view.isChecked())
                                .code;
                        break;
                    case 19:
                        result = apiSender
                                .setParkProtect(device, itemMap.get(19).view.isChecked())
                                .code;
                        break;
                    case 20:
                        result = apiSender
                                .setAntiProtect(device, itemMap.get(20).view.isChecked())
                                .code;
                        break;
                    case 21:
                        result = apiSender
                                .setStartUpVoice(device, itemMap.get(21).view.isChecked())
                                .code;
                        break;
                    case 22:
                        result = apiSender
                                .setPowerOffVoice(device, itemMap.get(22).view.isChecked())
                                .code;
                        break;
                    case 23:
                        result = apiSender
                                .setNormalSwitchAction(23, device, itemMap.get(23).view.isChecked())
                                .code;
                        break;
                    case 24:
                        result = apiSender
                                .setSnapshotAssociateVideo(device, itemMap.get(24).view.isChecked())
                                .code;
                        break;
                    case 25:
                        result = apiSender
                                .setLDWS(device, itemMap.get(25).view.isChecked())
                                .code;
                        break;
                    case 26:
                        result = apiSender
                                .setFCWS(device, itemMap.get(26).view.isChecked())
                                .code;
                        break;
                    case 27:
                        result = apiSender
                                .setNormalSwitchAction(27, device, itemMap.get(27).view.isChecked())
                                .code;
                        break;
                    case 28:
                        result = apiSender
                                .setNormalSwitchAction(28, device, itemMap.get(28).view.isChecked())
                                .code;
                        break;
                    case 29:
                        result = apiSender
                                .setNormalSwitchAction(29, device, itemMap.get(29).view.isChecked())
                                .code;
                        break;
                    case 30:
                        result = apiSender
                                .setNormalSwitchAction(30, device, itemMap.get(30).view.isChecked())
                                .code;
                        break;
                    case 31:
                        result = apiSender
                                .setEmotionTip(device, itemMap.get(31).view.isChecked())
                                .code;
                        break;
                    case 32:
                        result = apiSender
                                .setEDogVoice(device, itemMap.get(32).view.isChecked())
                                .code;
                        break;
                    case 33:
                        result = apiSender
                                .setVoiceSpeakerSwitch(device, itemMap.get(33).view.isChecked())
                                .code;
                        break;
                    case 34:
                        result = apiSender
                                .setVoiceCtrlSwitch(device, itemMap.get(34).view.isChecked())
                                .code;
                        break;
                    case 35:
                        result = apiSender
                                .setAdas(device, itemMap.get(35).view.isChecked())
                                .code;
                        break;
                    case 36:
                        result = apiSender
                                .setNormalSwitchAction(36, device, itemMap.get(36).view.isChecked())
                                .code;
                        break;
                    case 37:
                        result = apiSender
                                .setNormalSwitchAction(37, device, itemMap.get(37).view.isChecked())
                                .code;
                        break;
                    case 38:
                        result = apiSender
                                .setNormalSwitchAction(38, device, itemMap.get(38).view.isChecked())
                                .code;
                        break;
                    case 39:
                        result = apiSender
                                .setNormalSwitchAction(39, device, itemMap.get(39).view.isChecked())
                                .code;
                        break;
                    case 40:
                        result = apiSender
                                .setRearMirror(device, itemMap.get(40).view.isChecked())
                                .code;
                        break;
                    case 41:
                        result = apiSender
                                .setHeadLightAlert(device, itemMap.get(41).view.isChecked())
                                .code;
                        break;
                    case 42:
                        result = apiSender
                                .setFormattingAlert(device, itemMap.get(42).view.isChecked())
                                .code;
                        break;
                    case 43:
                        result = apiSender
                                .setNormalSwitchAction(43, device, itemMap.get(43).view.isChecked())
                                .code;
                        break;
                    case 44:
                        result = apiSender
                                .setNormalSwitchAction(44, device, itemMap.get(44).view.isChecked())
                                .code;
                        break;
                    case 45:
                        result = apiSender
                                .setNormalSwitchAction(45, device, itemMap.get(45).view.isChecked())
                                .code;
                        break;
                    case 46:
                        result = apiSender
                                .setNormalSwitchAction(46, device, itemMap.get(46).view.isChecked())
                                .code;
                        break;
                    case 201:
                        result = apiSender.setVideoQuality(device, value).code;
                        break;
                    case 202:
                        result = apiSender.setSnapshotSensor(device, value).code;
                        break;
                    case 203:
                        result = apiSender.setParkingSensorLevel(device, value).code;
                        break;
                    case 204:
                        result = apiSender.setSnapshotImageQuality(device, value).code;
                        break;
                    case 205:
                        result = apiSender.setVideoRecordFileDuration(device, value).code;
                        break;
                    case 207:
                        result = apiSender.setTimelapseRecDuration(device, value).code;
                        break;
                    case 208:
                        result = apiSender.setAntiFlicker(device, value).code;
                        break;
                    case 209:
                        result = apiSender.setVoiceSpeakerLevel(device, value).code;
                        break;
                    case 210:
                        result = apiSender.setMovieExposure(device, value).code;
                        break;
                    case 211:
                        result = apiSender.setTimelapseRecFrameRate(device, value).code;
                        break;
                    case 213:
                        result = apiSender.setFormatType(device, value).code;
                        break;
                    case 214:
                        result = apiSender.setDevWorkMode(device, value).code;
                        break;
                    case 215:
                        result = apiSender.setMicRecordSentivity(device, value).code;
                        break;
                    case 216:
                        result = apiSender.setScreenLight(device, value).code;
                        break;
                    case 217:
                        result = apiSender.setIntoScreenSaverDuration(device, value).code;
                        break;
                    case 218:
                        result = apiSender.setAutoPowerOffDuration(device, value).code;
                        break;
                    case 219:
                        result = apiSender.setTvMode(device, value).code;
                        break;
                    case 220:
                        result = apiSender.setSnapshotImageRes(device, value).code;
                        break;
                    case 221:
                        result = apiSender.setParkingModel(device, value).code;
                        break;
                    case 222:
                        result = apiSender.setVideoWaterOsdItem(device, value).code;
                        break;
                    case 223:
                        result = apiSender.setSnapshotGesture(device, value).code;
                        break;
                    case 224:
                        result = apiSender.setUnitSpeed(device, value).code;
                        break;
                    case 225:
                        result = apiSender.setFormatTimeDuration(device, value).code;
                        break;
                    case 226:
                        result = apiSender.setDevTheme(device, value).code;
                        break;
                    // 227 comes from the storage picker. The select command is sent for only one
                    // model and brand pair. Other devices keep result 0, which still leads to the
                    // format confirmation in onPostExecute.
                    case 227: {
                        if ("M9".equalsIgnoreCase(device.model) && "FISANG".equalsIgnoreCase(device.brand)) {
                            result = apiSender.setSelectSdCard(device, value).code;
                        }
                        break;
                    }
                    case 228:
                        result = apiSender.setAdasItem(device, value).code;
                        break;
                    case 229:
                        result = apiSender.setParkingVoltageLevelSaving(device, value).code;
                        break;
                    case 230:
                        result = apiSender.setDevLanguage(device, value).code;
                        break;
                    case 231:
                        result = apiSender.setDrivingFatigueDuration(device, value).code;
                        break;
                    case 238:
                        result = apiSender.setDevTimeZone(device, value).code;
                        break;
                    case 239:
                        result = apiSender.setVideoFileFormat(device, value).code;
                        break;
                    case 240:
                        result = apiSender.setDevTimeFormat(device, value).code;
                        break;
                    default:
                        // Any id without its own setter is sent through the generic item action
                        // together with its id.
                        result = apiSender.setNormalItemAction(id, device, value).code;
                        break;
                }
                return result;
            }

            @Override
            public void onPostExecute(Integer code) {
                // Failure toasts: resolution (201) reports the setting as unsupported, quick video
                // with -2 reports the power supply error, and every other id shows a generic save
                // failure.
                if (code != 0) {
                    if (lastItemId == 201) {
                        showToast(R.string.comm_dev_unsupport);
                    } else if (lastItemId == 9 && code == -2) {
                        showToast(R.string.setting_table_name_qucikvideo_err);
                    } else {
                        showToast(R.string.comm_msg_save_failed);
                    }
                } else {
                    // After a storage is picked, value is its position in storageList. The confirm
                    // dialog shows that storage's name and formats by its index.
                    if (lastItemId == 227) {
                        DeviceSdCard deviceSdCard = device.params.storageList.get(value);
                        showConfirmDialog(101,
                                String.format(getString(R.string.storage_con_dev_sdcard_format_confirm),
                                        deviceSdCard.name),
                                Integer.valueOf(deviceSdCard.index));
                    }
                }
                // Rows are redrawn after success and failure alike, so they show whatever
                // device.params holds after the call.
                if (isFinishing()) {
                    return;
                }
                updateViews();
            }
        }.execute();

    }

    /**
     * Overload taking a String; it writes into titleView, not into the activity's own title.
     */
    public final void setTitle(String text) {
        titleView.setText(text);
    }

    public final void showFragment(AbsFragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * Each call replaces the container's fragment and adds a back stack entry; closePage counts
     * these entries to choose between popping and returning to the list. commitAllowingStateLoss
     * lets the commit proceed even after state has been saved. The container slides in and the
     * list slides out only when the container was hidden, so opening a second sub page just swaps
     * the fragment.
     */
    public final void replaceFragment(AbsFragment fragment, String tag) {
        // Create and commit the transaction
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment, tag);
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commitAllowingStateLoss();

        // animation
        if (fragmentContainer.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(CameraSettingActivity.this, getEnterAnim());
            fragmentContainer.setAnimation(anim);
            fragmentContainer.setVisibility(View.VISIBLE);
            // scrollview
            Animation scrollViewAnim = AnimationUtils.loadAnimation(CameraSettingActivity.this, getExitAnim());
            scrollView.setAnimation(scrollViewAnim);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every row from device.params and first stores it in paramInfo. A row's value decides
     * its visibility: -1 hides it, and so do missing or empty labels for selection rows. Some
     * getters replace raw values with -1 to hide rows under their own conditions. After that,
     * dependent rows are disabled, titles with no visible row are hidden, and the action rows,
     * storage text and seek bars are set.
     */
    public final void updateViews() {
        paramInfo = device.params;
        Logger.d(TAG, "updateViews mInfo");

        ConfigTableView recordResolution = recordResolutionItem.view;
        if (recordResolution != null) {
            if (paramInfo.videoGraphicQC == null || paramInfo.videoGraphicQCOptions == null || paramInfo.videoGraphicQCOptions.isEmpty()) {
                recordResolution.setVisibility(View.GONE);
            } else {
                String[] recordResolutionTitles = paramInfo.videoGraphicQCLabels;
                // Turns the device's resolution index into a position in the option list: options
                // 2, 4 and 6 with index 4 give position 1. A negative index starts as 0. If no
                // option matches, the raw index is kept and then capped at the last label.
                int videoQuality = (paramInfo.videoGraphicQC.index >= 0 ? paramInfo.videoGraphicQC.index : 0);
                int i = 0;
                for (DeviceParamInfo.RecordResolutionInfo resolutionInfo : paramInfo.videoGraphicQCOptions) {
                    if (resolutionInfo.index == videoQuality) {
                        videoQuality = i;
                        break;
                    } else {
                        i++;
                    }
                }
                recordResolution
                        .setText(recordResolutionTitles[videoQuality >= recordResolutionTitles.length ? recordResolutionTitles.length - 1 : videoQuality]);
                recordResolution.setVisibility(View.VISIBLE);
            }
        }
        // Same order as switchRows. A value of 1 checks the switch, -1 hides it, and any other
        // value shows it unchecked.
        Integer[] switchValues = new Integer[]{paramInfo.emotionTip, paramInfo.dmsSwitch, paramInfo.gpsSyncTime, paramInfo.voiceCtrlSwitch,
                paramInfo.voiceSpeakerSwitch, paramInfo.edogSwitch, paramInfo.tiltSnapshootSwitch, paramInfo.antiProtect, paramInfo.parkProtect,
                paramInfo.osdSpeed, paramInfo.powerSaveSwitch, paramInfo.adasSwitch, paramInfo.fcwsSwitch,
                paramInfo.ldwsSwitch, paramInfo.snapshotVoiceMonitorSwitch, paramInfo.snapshotVoicePhoneSwitch,
                paramInfo.snapshotVoiceGsensorSwitch, paramInfo.snapshotVoiceGestureSwitch, paramInfo.gpsReadyVoiceSwitch, paramInfo.powerOffVoiceSwitch,
                paramInfo.startupVoiceSwitch, paramInfo.toneSwitch, paramInfo.voiceMicrophone, paramInfo.timelapseRecMode, paramInfo.videoOsd,
                paramInfo.horizontalMirrorMode, paramInfo.allMirrorMode,
                paramInfo.verticalMirrorMode, paramInfo.wdrSwitch, paramInfo.motionCheck, paramInfo.autoRecord,
                paramInfo.captureSequenceSwitch, paramInfo.captureAntiShakingSwitch, getBackMirror(), paramInfo.headLightAlert, paramInfo.formatAlert,
                paramInfo.phoneSyncDateSwitch, paramInfo.speedSnapshotSwitch, paramInfo.rearFirstPreviewSwitch, paramInfo.externalRecSwitch};


        for (int i = 0; i < switchRows.length; i++) {
            if (switchRows[i].view != null) {
                switchRows[i].view.setChecked(switchValues[i] == 1);
                switchRows[i].view.setVisibility((switchValues[i] == -1 ? View.GONE : View.VISIBLE));
            }
        }

        // The wide dynamic row's visibility comes from device capability and overrides what its
        // switch value just set.
        wideDynamicItem.view.setVisibility(deviceCapability.hasWdr() ? View.VISIBLE : View.GONE);


        // Same order as labelRows. getTimelapse, getParking and getParkMode supply adjusted values
        // for their rows.
        Integer[] labelValues = new Integer[]{getTimelapse(), paramInfo.micSensitivity, paramInfo.timelapseRecFrameRate, paramInfo.captureQuality,
                paramInfo.captureResolution, paramInfo.recordFileDuration,
                paramInfo.voiceSpeaker, paramInfo.movieExposure, paramInfo.videoEncode, paramInfo.gSensor, getParking(),
                paramInfo.antiFlicker, paramInfo.screenDormant, paramInfo.autoScreenSaverDuration,
                paramInfo.autoPowerOffDuration, paramInfo.displayMode,
                getParkMode(), paramInfo.videoOsdItem,
                paramInfo.gestureSensor, paramInfo.speedUnit, paramInfo.theme, paramInfo.adasItem,
                paramInfo.voltageIndex, paramInfo.devWorkMode, paramInfo.formateType,
                paramInfo.formateTimeDuration, paramInfo.captureExposure, paramInfo.captureSharpness, paramInfo.captureISO,
                paramInfo.captureOSDItem, paramInfo.captureWhiteBalance, paramInfo.language,
                paramInfo.timeZone, paramInfo.drivingFatigueDuration, paramInfo.motionDetect, paramInfo.videoFileFormat, paramInfo.timeFormat,
                paramInfo.slowMotionPlay};

        // Same order again: label array i belongs to labelValues[i] and labelRows[i].
        String[][] labelTitles = new String[][]{paramInfo.timelapseRecDurationLabels, paramInfo.micSensitivityLabels,
                paramInfo.timelapseRecFrameRateLabels, paramInfo.captureQualityLabels,
                paramInfo.captureResolutionLabels, paramInfo.recordFileDurationLabels,
                paramInfo.voiceSpeakerLabels, paramInfo.movieExposureLabels, paramInfo.videoEncodeLabels, paramInfo.gSensorLabels,
                paramInfo.parkingSensorLabels, paramInfo.antiFlickerLabels, paramInfo.screenDormantLabels,
                paramInfo.autoScreenSaverDurationLabels, paramInfo.autoPowerOffDurationLabels, paramInfo.displayModeLabels,
                paramInfo.parkModeLabels, paramInfo.videoOsdItemLabels,
                paramInfo.gestureSensorLabels, paramInfo.speedUnitLabels, paramInfo.themeLabels,
                paramInfo.adasItemLabels, paramInfo.voltageLabels, paramInfo.devWorkModeLabels,
                paramInfo.formateTypeLabels, paramInfo.formateTimeDurationLabels, paramInfo.captureExposureLabels, paramInfo.captureSharpnessLabels,
                paramInfo.captureISOLabels, paramInfo.captureOSDItemLabels,
                paramInfo.captureWhiteBalanceLabels, paramInfo.languageLabels, paramInfo.timeZoneLabels, paramInfo.drivingFatigueDurationLabels,
                paramInfo.motionDetectLabels, paramInfo.videoFileFormatLabels,
                paramInfo.timeFormatLabels, paramInfo.slowMotionPlayLabels};

        for (int i = 0; i < labelValues.length; i++) {
            if (labelRows[i].view != null) {
                if (labelValues[i] == -1 || labelTitles[i] == null || labelTitles[i].length == 0) {
                    labelRows[i].view.setVisibility(View.GONE);
                } else {
                    // Negative values other than -1 show the first label, and values past the end
                    // show the last one: value 7 with 5 labels shows label 4.
                    int index = (labelValues[i] >= 0 ? labelValues[i] : 0);
                    labelRows[i].view.setText(
                            StringTranslator.translate(
                                    labelTitles[i][index >= labelTitles[i].length ? labelTitles[i].length - 1 : index]));
                    labelRows[i].view.setVisibility(View.VISIBLE);
                }
            }
        }

        // Microphone sensitivity is disabled while the microphone is off. Sensor sensitivity is
        // disabled when tilt snapshot is off in the moto work mode. Power saving is disabled in
        // the car work mode.
        if (micSensitivityItem.view != null) {
            micSensitivityItem.view.setTableViewDisable(paramInfo.voiceMicrophone == 0, false);
        }
        if (sensorSensitivityItem.view != null) {
            sensorSensitivityItem.view.setTableViewDisable(paramInfo.tiltSnapshootSwitch == 0 && paramInfo.devWorkMode == DeviceParamInfo.MOTO_WORK_MODE, false);
        }
        if (savePowerItem.view != null) {
            savePowerItem.view.setTableViewDisable(paramInfo.devWorkMode == DeviceParamInfo.CAR_WORK_MODE, true);
        }

        // for voltage
        if (voltageItem.view != null && hasVoltageLabels(paramInfo)) {
            // The value is followed by V, so a voltage of 12 shows as 12V.
            voltageItem.view.setText(paramInfo.voltage == 0 ? "" : paramInfo.voltage + "V");
            voltageItem.view.setVisibility(View.VISIBLE);
        }

        // papago hides quick video, and the mirror rows with fewer than two cameras
        if (DalterexSDK.appMode == AppMode.papago) {
            if (quickVideoItem.view != null) {
                quickVideoItem.view.setVisibility(View.GONE);
            }
            if (device.params.getCamCount(device) < 2) {
                horMirrorItem.view.setVisibility(View.GONE);
                verFlipItem.view.setVisibility(View.GONE);
            }
        }

        // hide group if all childrens are hidden
        for (int group : groupChildren.keySet()) {
            // This pass runs before the rows below it set their own visibility. The wifi name,
            // password, edog radar, SD card, firmware and restore rows are therefore judged by the
            // visibility they had before this refresh. A group is hidden when none of its rows is
            // VISIBLE, and shown again when one is.
            boolean shouldHide = true;
            List<SettingItem> childItems = groupChildren.get(group);
            for (SettingItem item : childItems) {
                if (item.view.getVisibility() == View.VISIBLE) {
                    shouldHide = false;
                    break;
                }
            }
            if (shouldHide) {
                itemMap.get(group).groupView.setVisibility(View.GONE);
            } else {
                itemMap.get(group).groupView.setVisibility(View.VISIBLE);
            }
        }

        // The SSID is shortened by TextHelper.ellipsize with a limit of 25. In a few app modes the
        // row is also made display-only.
        if (wifiNameItem.view != null) {
            wifiNameItem.view.setText(TextHelper.ellipsize(device.ssid, 25));
            wifiNameItem.view.setVisibility(deviceCapability.wifiNameSupported ? View.VISIBLE : View.GONE);
            if (DalterexSDK.appMode == AppMode.honourrobot || DalterexSDK.appMode == AppMode.pasens || DalterexSDK.appMode == AppMode.carpotato || DalterexSDK.appMode == AppMode.luzhitong) {
                wifiNameItem.view.setTableViewOnlyShow(true);
            }
        }

        if (wifiPasswordItem.view != null) {
            wifiPasswordItem.view.setVisibility(deviceCapability.wifiPasswordSupported ? View.VISIBLE : View.GONE);
        }

        if (edogRadarItem.view != null) {
            edogRadarItem.view.setVisibility(deviceCapability.isEdogSupported() ? View.VISIBLE : View.GONE);
        }

        // Byte counts are divided by 1024 three times and formatted with at most two fraction
        // digits. A capacity of 32212254720 bytes with 16106127360 free shows as 15GB/30GB.
        if (sdCardItem.view != null) {
            sdCardItem.view.setVisibility(deviceCapability.isFormatSdCardSupported() ? View.VISIBLE : View.GONE);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            // With several storages each one gets its own line: the name, a colon, then
            // free/total, or the error label when its status is not 0.
            if (paramInfo.hasMultiStorage()) {
                List<DeviceSdCard> storages = device.params.storageList;
                StringBuilder sb = new StringBuilder();
                DeviceSdCard deviceStorage;
                for (int i = 0; i < storages.size(); i++) {
                    deviceStorage = storages.get(i);
                    if (i > 0) {
                        sb.append("\n");
                    }
                    sb.append(deviceStorage.name).append(":");
                    if (deviceStorage.status == 0) {
                        double capacity_gb = deviceStorage.sdCapacity * 1.0 / 1024 / 1024 / 1024;
                        double free_gb = deviceStorage.sdFree * 1.0 / 1024 / 1024 / 1024;
                        String content = "";
                        if (capacity_gb > 0 && free_gb > 0) {
                            content = nf.format(free_gb) + "GB/" + nf.format(capacity_gb) + "GB";
                        } else if (capacity_gb <= 0) {
                            content = free_gb + "GB/--";
                        } else if (free_gb <= 0) {
                            content = "--/" + capacity_gb + "GB";
                        }
                        sb.append(content);
                    } else {
                        if (deviceStorage.status == 12) {
                            sb.append(getString(R.string.comm_lable_sdcard_exp_simple));
                        } else {
                            sb.append(getString(R.string.comm_lable_sdcard_exp_simple));
                        }
                    }
                }
                sdCardItem.view.setText(sb.toString());
            } else {
                // For a single storage, the total comes from device.sdCapacity and the free space
                // from paramInfo.sdFree. When both are zero the text is left empty, and any side
                // that is zero or less shows as --.
                if (device.status.isStorageCanWork()) {
                    double capacity_gb = device.sdCapacity * 1.0 / 1024 / 1024 / 1024;
                    double free_gb = paramInfo.sdFree * 1.0 / 1024 / 1024 / 1024;
                    if (capacity_gb == 0 && free_gb == 0) {
                        sdCardItem.view.setText("");
                    } else {
                        String content = String.format(getString(R.string.comm_lable_sdcard_space_all), "--", "--");
                        if (capacity_gb > 0 && free_gb > 0) {
                            content = String.format(getString(R.string.comm_lable_sdcard_space_all), nf.format(free_gb) + "GB",
                                    nf.format(capacity_gb) + "GB");
                        } else if (capacity_gb <= 0) {
                            content = String.format(getString(R.string.comm_lable_sdcard_space_all), nf.format(free_gb) + "GB", "--");
                        } else if (free_gb <= 0) {
                            content = String.format(getString(R.string.comm_lable_sdcard_space_all), "--", nf.format(capacity_gb) + "GB");
                        }
                        sdCardItem.view.setText(content);
                    }
                } else if (device.status.isTFExpNeedFormat()) {
                    sdCardItem.view.setText(getString(R.string.comm_lable_sdcard_exp_simple));
                } else {
                    sdCardItem.view.setText(getString(R.string.comm_lable_sdcard_exp_simple));
                }
            }
        }

        if (firmwareVersionItem.view != null) {
            // Shown only when supported and a version is known. Versions of up to 25 characters go
            // in the value text, and longer ones go in the hint.
            boolean canShowFM = deviceCapability.supportFirmwareVersion() && !StringUtils.isEmpty(device.version);
            firmwareVersionItem.view.setVisibility(canShowFM ? View.VISIBLE : View.GONE);
            firmwareVersionItem.view.setTableViewOnlyShow(true);
            if (!StringUtils.isEmpty(device.version)) {
                if (device.version.length() <= 25) {
                    firmwareVersionItem.view.setText(device.version);
                } else {
                    firmwareVersionItem.view.setHint(device.version);
                }
            }
        }

        if (restoreFactoryItem.view != null) {
            restoreFactoryItem.view.setVisibility(deviceCapability.isFactoryResetSupported() ? View.VISIBLE : View.GONE);
        }
        // The seek bar maximum is (option count - 1) * seekStep, so 5 options give 40 and value 2
        // sits at 20. max is shared between both bars: if the exposure options are null, the
        // exposure bar keeps the speaker result or 100.
        int max = 100;
        if (speakerVolumeItem.view != null) {
            String[] speakerLabels = paramInfo.voiceSpeakerOptions;
            if (speakerLabels != null) {
                max = (speakerLabels.length - 1) * seekStep;
            }
            speakerVolumeItem.view.seekBar.setMax(max);
            speakerVolumeItem.view.seekBar.setProgress(paramInfo.voiceSpeaker * seekStep);
        }
        if (movieExposureItem.view != null) {
            String[] movieExpLabels = paramInfo.movieExposureOptions;
            if (movieExpLabels != null) {
                max = (movieExpLabels.length - 1) * seekStep;
            }
            movieExposureItem.view.seekBar.setMax(max);
            movieExposureItem.view.seekBar.setProgress(paramInfo.movieExposure * seekStep);
        }
    }

    /**
     * Reloads every setting for the activity it is given. In the background it enters the device's
     * settings mode, notes whether recording was running before and stopped after, then loads all
     * setting items. On the main thread it shows a toast if recording stopped and redraws the
     * rows. Being static, it holds the activity only as its task parameter.
     */
    public static final class LoadParamTask extends BackgroundTask<CameraSettingActivity, Boolean> {
        public boolean recordStopped = false;

        @Override
        public Boolean doInBackground(CameraSettingActivity settingActivity) {
            // Recording state is read before and after intoSettingUi(true) to detect that entering
            // settings stopped recording.
            boolean isRecording = settingActivity.device.recordInfo.isStarted;
            settingActivity.cameraService.deviceRouter.intoSettingUi(settingActivity.device, true);
            if (isRecording && !settingActivity.device.recordInfo.isStarted) {
                recordStopped = true;
            }
            settingActivity.cameraService.deviceRouter.settingRouter.loadingSettingItems(settingActivity.device);
            return true;
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            if (loaded) {
                if (recordStopped) {
                    ToastHelper.show(R.string.comm_msg_rec_off_success);
                }
                getParams().updateViews();
            } else {
                Logger.d(TAG, "query device param failed");
                getParams().finish();
            }
        }

        public LoadParamTask(CameraSettingActivity settingActivity) {
            super(settingActivity);
        }
    }

    /**
     * Opens a selection dialog over items with value preselected, or -1 for no preselection. The
     * chosen position, not a device index, is saved under type.
     */
    public final void showBottomSelect(int type, int value, String... items) {
        new BottomSettingSelectDialog(this, new BottomSettingSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(BottomSettingSelectDialog selectDialog, List list, int selectPos) {
                selectDialog.dismiss();
                saveValue(type, selectPos);
            }
        }, value, items).showDialog();
    }

    /**
     * Returns the park mode index for its label row, or -1 to hide the row. In the app mode tested
     * here, devApiType 3 with powerSupplyMode 0 forces the first label.
     */
    public final int getParkMode() {
        if (paramInfo.parkMode == -1) {
            return -1;
        }
        if (DalterexSDK.appMode == AppMode.papago && device.devApiType == 3 && paramInfo.powerSupplyMode == 0) {
            return 0;
        }
        return paramInfo.parkMode;
    }

    /**
     * Value for the quick video duration row. In the app mode tested here, and when the model is
     * known, it returns -1 to hide the row if park mode or power supply mode is 0, or if there are
     * at least four park mode options and park mode is 1. It also renames the parking mode row for
     * a few models, one of them only from a given firmware version on, compared through
     * TextHelper.compareVersion.
     */
    public final int getTimelapse() {
        if (DalterexSDK.appMode == AppMode.papago) {
            if (!StringUtils.isEmpty(device.getModel())) {
                if (device.getModel().equalsIgnoreCase("P100PRO") || device.getModel().equalsIgnoreCase("S100pro")
                        || device.getModel().equalsIgnoreCase("S60")
                        || (device.getModel().equalsIgnoreCase("F666") && TextHelper.compareVersion(device.version, "F666_V1.00.18") >= 0)) {
                    parkingModeItem.view.setName(getString(R.string.setting_table_name_parking_rec_mode));
                }
                if (paramInfo.parkMode == 0 || paramInfo.powerSupplyMode == 0) {
                    return -1;
                } else if (paramInfo.parkModeOptions != null && paramInfo.parkModeOptions.length >= 4 && paramInfo.parkMode == 1) {
                    return -1;
                }
            }
        }
        return paramInfo.timelapseRecDuration;
    }

    /**
     * Parking sensor level for its row, or -1 to hide it. In the app mode tested here, devApiType
     * 2 hides the row while park protect is off. devApiType 3 with a known model shows the level
     * only when powerSupplyMode and parkMode are both 1.
     */
    public final int getParking() {
        if (paramInfo.parkingSensor == -1) {
            return -1;
        }
        if (DalterexSDK.appMode == AppMode.papago) {
            if (device.devApiType == 2) {
                if (paramInfo.parkProtect == 0) {
                    return -1;
                }
            } else if (device.devApiType == 3 && !StringUtils.isEmpty(device.getModel())) {
                return paramInfo.powerSupplyMode == 1 ? (paramInfo.parkMode == 1 ? paramInfo.parkingSensor : -1) : -1;
            }
        }
        return paramInfo.parkingSensor;
    }

    /**
     * Rear mirror switch value, or -1 to hide the row unless the device reports more than one
     * camera.
     */
    public final int getBackMirror() {
        if (paramInfo.rearMirror == -1) {
            return -1;
        }
        return (device.params.getCamCount(device) > 1 ? paramInfo.rearMirror : -1);
    }

    /**
     * True only for a nonzero voltage with at least one voltage label. This choice decides between
     * the voltage sub page and a plain selection, and whether updateViews writes the voltage text.
     */
    public final boolean hasVoltageLabels(DeviceParamInfo info) {
        if (info.voltage != 0 && info.voltageLabels != null && info.voltageLabels.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A fragment asking to go back takes the same path as the back key.
     */
    @Override
    public void onFragmentBack(BaseFragment fragment) {
        onBackPressed();
    }

    /**
     * The action bar back arrow closes the whole screen at once, skipping any open sub page's own
     * back handling.
     */
    @Override
    public void onActionbarBack() {
        closeAfterRouting();
    }
}
