/*
 * Drives the live preview screen for the device that CameraService returns from getStickDevice,
 * and sends the user's record, snapshot, mic, mirror, camera-switch, lock, album and settings
 * commands to it. onCreate binds views, builds the renderer and LivePlayerPresenter, logs on in
 * the background and subscribes to EventBus. onResume starts the stream and onPause stops it;
 * DVR-type devices go through the blocking startPreview and stopPreview waits on background tasks.
 * Device commands run as BackgroundTask work, with UI updates in onPostExecute, and the command
 * actions check the shared actionEnabled gate, most of them together with
 * device.recordInfo.uiHistoryStatus. EventBus device messages, player callbacks and handler
 * messages 1 to 3 keep the record timer, OSD clock, loading overlay and stream retries in step.
 */
package com.dalterex.app.ui.activity;

import app.base.util.Logger;
import app.base.util.NamedTask;
import app.media.player.common.util.RepeatTimer;
import app.base.util.ThreadUtil;
import app.task.BackgroundTask;
import app.core.sdk.media.utils.BitmapUtils;
import app.media.view.AbsPlayer;
import app.player.rtsp.StreamPlayer;
import app.kit.base.net.message.ApiEvent;
import app.AppHolder;
import app.core.cmd.CmdExecutor;
import app.feature.model.ModelFeatures;
import app.detect.SocUtils;
import app.kit.sdk.main.api.impl.cgi.command.ConfigOptionUtil;
import app.detect.preview.PreviewSettings;
import app.detect.session.ConfigHolder;
import app.sdk.camera.core.player.PlayerFactory;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import base.kit.app.core.store.prefs.Prefs;
import app.util.StringUtils;
import base.kit.app.ui.common.ActivityTracker;
import base.kit.app.ui.common.StringTranslator;
import lib.common.app.ui.util.ScreenUtils;
import app.ui.player.presenter.LivePlayerPresenter;
import app.ui.player.presenter.PlayerListener;
import base.kit.app.ui.widget.dialog.LoadingDialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generalplus.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;
import com.dalterex.app.ui.widget.imageview.RecycledImageView;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;
import com.dalterex.libs.player.EventHandler;

import java.text.SimpleDateFormat;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 摄像机模式 live 播放界面（视频预览）
 */
public class CameraPreviewActivity extends AbsPlayerUiActivity<LivePlayerPresenter> {

    /**
     * Each snapshot and record control exists in a horizontal, a vertical and a sport-panel
     * variant; toggleRecord and takeSnapshot pick the matching progress image by the clicked
     * view's id and spin it until the command's result arrives.
     */
    public ViewGroup snapshotLayoutHor;
    public ImageView snapshotProgressHor;
    public ViewGroup snapshotLayoutVer;
    public ImageView snapshotProgressVer;
    public ViewGroup snapshotLayoutSport;
    public ImageView snapshotProgressSport;
    public ViewGroup osdLayout;
    public TextView osdDateText;
    public ImageView recProgressHor;
    public ImageView recProgressVer;
    public ImageView recProgressSport;
    public View recordStatusLayout;
    public ImageView recordNormalStatusIcon;
    public ImageView sensorStatusIcon;
    public View recStatusUnrecord;
    public View recStatusRecord;
    public TextView recDurationText;
    /**
     * Ticks every second while a recording with duration support is shown. refreshRecordUi creates
     * it only when null, so repeated refreshes during one recording reuse the running timer;
     * refreshRecordUi and onPause cancel it and set it back to null, so the next recording starts
     * a fresh one.
     */
    public RepeatTimer recordTimer;

    /**
     * Presenter over previewView that starts, stops and restarts the stream and hands out the
     * current frame. onDestroy releases it and sets it to null, and the background results check
     * isDestroyed or isFinishing before they reach it.
     */
    public LivePlayerPresenter player;
    /**
     * Created in initPlayer on the GLSurfaceView for devType 7 and on the SurfaceView otherwise;
     * onPresenterChanged later flips its useTcp for devType 7, and the local mirror is toggled on
     * it directly.
     */
    public AbsPlayer previewView;
    public SurfaceView surfaceView;
    public GLSurfaceView glSurfaceView;
    public LinearLayout surfaceLayout;
    public RelativeLayout mediaLayout;

    /**
     * Holds the single shutter sound loaded in initPlayer; onDestroy unloads and releases it and
     * sets the field to null.
     */
    public SoundPool soundPool;
    public RelativeLayout loadingLayout;
    public TextView playErrText;
    public RecycledImageView surfaceThumb;
    public LinearLayout snapshotRecLayoutHor;


    public ImageView micVer, micHor;
    public ImageView mirrorIconVer;
    public View mirrorLayoutHor;

    public TextView resWarnText;

    public View noSportPanel;

    public VerticalPanelView sportPanel;

    /**
     * Set at the start of a mic switch's background work and cleared one second after its result.
     * While set, onDeviceMsgReceive skips the record-status refresh and the mic toast and icon
     * update, so device messages arriving during the switch do not redraw over onActionMicSwitch's
     * own result handling.
     */
    public boolean recordBusy = false;
    public boolean micBusy = false;

    public ImageView recordIconVer, recordIconHor, recordIconSport;
    public ImageView snapshotThumb;
    public ImageView switchCameraHor, switchCameraVer;
    /**
     * Formats the OSD clock text that handler message 3 refreshes each second; the pattern puts a
     * 24-hour time after the date.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public CameraService cameraService;
    public Device device;
    public RelativeLayout actionBarHor;

    /**
     * Gate for the command actions: while false they show a please-wait toast and return. Every
     * path that sets it false must set it true again, whether on an early return, in
     * onPostExecute, in the delayed runnable of the mic switch, or on the extra delay thread used
     * after record and snapshot.
     */
    public boolean actionEnabled = true;
    /**
     * Used only in landscape: a tap on the surface flips it and shows or hides the horizontal
     * controls, and each landscape layout pass resets it to false with the controls hidden.
     */
    public boolean controlsVisible = true;
    /**
     * Copy of the device behavior's hasSportPanel, re-read in initPlayer, onResume and on two
     * device messages. In portrait it decides whether the horizontal mic and camera-switch buttons
     * are shown next to the sport panel.
     */
    public boolean sportPanelEnabled = false;
    /**
     * Lets onResume query the mic state only on the first resume, and only when voiceMicrophone is
     * still -1.
     */
    public boolean firstResume = true;

    /**
     * Player errors since the last successful start; onPresenterChanged adds one per retry and
     * onStarted clears it.
     */
    public int playerErrorCount = 0;
    /**
     * Shared by all instances and compared with playerErrorCount in onPresenterChanged.
     */
    public static int maxErrorRetries = 5;
    /**
     * True after startPreview has asked the player to play and false after stopPreview; onPause
     * stops the player of a DVR-type device only while this is true.
     */
    public boolean previewTransition = false;

    @Override
    public AbsPlayer getPlayerView() {
        return null;
    }



    @Override
    public void onDestroy() {
        // Pending handler messages are removed first, so a delayed restart (message 2) or OSD tick
        // (message 3) cannot run against the player released at the end of this method.
        handler.removeCallbacksAndMessages(null);

        ActivityTracker.getInstance().unregister(CameraPreviewActivity.this);
        // Logout runs on its own thread so the device command does not block the main thread; it
        // still reads cameraService and device, which this method does not clear.
        new NamedTask("logout") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logout(device);
            }
        }.start();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // soundPool may already be null, so the release is guarded; playback is paused and the
        // loaded id unloaded before the pool itself is released.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(soundId);
            soundPool.release();
            soundPool = null;
        }

        // The player is released last, after EventBus is unregistered and handler messages are
        // removed, so neither a device message nor a restart message can reach player once it is
        // null.
        player.release();
        player = null;
    }

    /**
     * Receives device messages on the main thread; msg.msgId picks the UI refresh to run. Messages
     * that arrive while the activity is finishing or destroyed are dropped before any view or the
     * player is touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        Logger.d(TAG, "rev msg:" + msg.msgId);

        switch (msg.msgId) {
            case 263426:
                finish();
                break;

            case 264452:
            case 264453:
            case 264454:
                refreshBattery();
                break;

            case 589832:
                refreshStorageStatus();
                break;

            case 264449:
                // The record UI is refreshed only in the foreground and only when no mic switch is
                // running; later resumes call refreshRecordAndStorage to catch up.
                if (isForeground() && !recordBusy) {
                    onRecordStatusChanged();
                }
                break;

            case 264450:
                // The message carries a Boolean in msg.param that sets the sensor-recording icon;
                // a param that is not a Boolean would throw here.
                Boolean eventState = (Boolean) msg.param;

                // 重力感应录像状态
                sensorStatusIcon.setVisibility(eventState ? View.VISIBLE : View.GONE);
                break;

            case 589830:
                // The icons and toast come from device.params.voiceMicrophone, where 1 picks the
                // on images; during a mic switch micBusy suppresses this, so only
                // onActionMicSwitch reports that result.
                if (isForeground() && !micBusy) {
                    showToast(device.params.voiceMicrophone == 1 ? R.string.comm_msg_mic_on_success
                            : R.string.comm_msg_mic_off_success);
                    micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                            R.drawable.mic_on : R.drawable.mic_off));
                    micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                            R.drawable.mic_on_w : R.drawable.mic_off_w));
                }
                break;

            case 589834:
                if (isForeground()) {
                    Logger.d(TAG, "DEVICE_NEED_RESTART_PREVIEW msg come.");
                    // Restarts the stream in place through the presenter, only while in the
                    // foreground.
                    player.restartPlay(device);
                }
                break;

            case 589833:
                if (isForeground()) {
                    // The switch runs only when camNumIndex differs from camNumHistoryIndex, and
                    // passes null because onActionSwitchCamera does not read its view. The button
                    // visibility below is updated even when the activity is in the background.
                    if (device.params.camNumIndex != device.params.camNumHistoryIndex) {
                        // 有变化才切换
                        onActionSwitchCamera(null);
                    }
                }
                if (device.params.getCamCount(device) > 1) {
                    switchCameraHor.setVisibility(isLandscape()||sportPanelEnabled ? View.VISIBLE : View.GONE);
                    switchCameraVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                } else {
                    switchCameraHor.setVisibility(View.GONE);
                    switchCameraVer.setVisibility(View.GONE);
                }
                break;

            case 265731:
            case 589831:
                // The sport panel flag is re-read from the device behavior and the panel and its
                // replacement layout swap visibility; in portrait the horizontal mic follows the
                // flag plus isMicSupported, and the switch button the flag plus a camera count
                // above one.
                sportPanelEnabled = AppHolder
                        .getInstance().behaviorRegistry.getDeviceBehavior(device)
                        .hasSportPanel();
                sportPanel.setVisibility(sportPanelEnabled ? View.VISIBLE : View.GONE);
                noSportPanel.setVisibility(sportPanelEnabled ? View.GONE : View.VISIBLE);
                if(!isLandscape())
                {
                    micHor.setVisibility(sportPanelEnabled && isMicSupported() ? View.VISIBLE : View.GONE);
                    switchCameraHor.setVisibility(sportPanelEnabled && device.params.getCamCount(device) > 1 ?
                            View.VISIBLE : View.GONE);
                }


                break;
        }
    }

    public final void onRecordStatusChanged() {
        Logger.d(TAG, "--updateRecStatus--");
        refreshRecordUi();
    }

    /**
     * Blocking call that must run off the main thread; onResume runs it in a BackgroundTask. It
     * clears isPreviewRunning, asks the presenter to play, then polls every 300 ms until the flag
     * is true again. If it never is, the loop runs 34 times (34 × 300 = 10 200, the first total
     * not below 10 000), about 10 s, and only a timeout is logged; the caller gets no failure
     * signal.
     */
    public final void startPreview() {
        int sleep = 0;
        final int sleepUnit = 300;
        // The flag is cleared before startPlay so a true left over from an earlier run cannot end
        // the wait at once.
        cameraService.isPreviewRunning = false;
        player.startPlay(device);
        previewTransition = true;
        while (sleep < 10000 && !cameraService.isPreviewRunning) {
            ThreadUtil.sleep(sleepUnit);
            sleep += sleepUnit;
            Logger.d(TAG, "wait player start task pool: " + sleep);
        }
        if (sleep >= 10000) {
            Logger.e(TAG, "wait player start task pool timeout !");
        }
    }

    /**
     * Counterpart of startPreview: asks the presenter to stop and polls every 300 ms until
     * isPreviewRunning is false. After the same 10 200 ms it forces the flag to false, so later
     * code sees the preview as stopped.
     */
    public final void stopPreview() {
        player.stopPlay();
        previewTransition = false;

        int sleep = 0;
        final int sleepUnit = 300;
        while (sleep < 10000 && cameraService.isPreviewRunning) {
            ThreadUtil.sleep(sleepUnit);
            sleep += sleepUnit;
            Logger.d(TAG, "wait player stop task pool: " + sleep);
        }
        if (sleep >= 10000) {
            cameraService.isPreviewRunning = false;
            Logger.e(TAG, "wait player stop task pool timeout !");
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first rotates to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
        } else {
            // DVR-type devices stop the preview before leaving: stopPreview blocks for up to about
            // 10 s, so it runs in a BackgroundTask behind a loading dialog with timeout 10, and
            // the inherited back handling (CameraPreviewActivity.super) runs only after it returns
            // and only if the activity is still alive.
            if(SocUtils.isDvrType(device))
            {

                loadingDialog = LoadingDialog.create(this,
                        getString(R.string.comm_wait_simple), true);
                loadingDialog.setTimeout(10);

                new BackgroundTask<Object, Boolean>("stop_preview_icath") {
                    @Override
                    public Boolean doInBackground(Object params) {
                        Logger.d(TAG, "leave page stop preview first.");
                        stopPreview();
                        return true;
                    }

                    @Override
                    public void onPostExecute(Boolean isSuccess) {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }

                        loadingDialog.dismiss();
                        CameraPreviewActivity.super.onBackPressed();
                        actionEnabled = true;
                    }

                }.execute();

            }else
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation only re-lays out the existing views and player; no view or player is created
        // again.
        updateOrientationLayout();
    }

    /**
     * 刷新电池状态
     */
    public final void refreshBattery() {
        // A negative battery status hides both battery layouts and skips the rest.
        if (device.status.getBatteryStatus() < 0) {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.GONE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.ll_battery_layout_ver).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_battery_layout_hor).setVisibility(View.VISIBLE);

        TextView batteryVer = (TextView) findViewById(R.id.tv_camera_battery_ver);
        TextView batteryHor = (TextView) findViewById(R.id.tv_camera_battery_hor);

        TextView plentyVer = (TextView) findViewById(R.id.tv_camera_battery_value_ver);
        TextView plentyHor = (TextView) findViewById(R.id.tv_camera_battery_value_hor);

        ImageView batteryImageVer = (ImageView) findViewById(R.id.iv_camera_battery_ver);
        ImageView batteryImageHor = (ImageView) findViewById(R.id.iv_camera_battery_hor);

        batteryVer.setText(R.string.setting_table_name_battery);
        batteryHor.setText(R.string.setting_table_name_battery);
        plentyVer.setVisibility(View.VISIBLE);
        plentyHor.setVisibility(View.VISIBLE);

        // The percentage text is set only for models with a battery; otherwise it keeps whatever
        // text the view already holds.
        if (ModelFeatures.hasBattery(device)) {
            plentyVer.setText(device.status.batteryCapactiy + "%");
            plentyHor.setText(device.status.batteryCapactiy + "%");
        }

        // Each listed status picks a gray portrait and a white landscape icon; status 5 also swaps
        // the label to the charging string and hides the percentage, and unlisted values leave the
        // icons as they were.
        switch (device.status.getBatteryStatus()) {
            case 0:
                batteryImageVer.setImageResource(R.drawable.battery_full_gray);
                batteryImageHor.setImageResource(R.drawable.battery_full_white);
                break;

            case 1:
                batteryImageVer.setImageResource(R.drawable.battery_med_gray);
                batteryImageHor.setImageResource(R.drawable.battery_med_white);
                break;

            case 2:
                batteryImageVer.setImageResource(R.drawable.battery_low_gray);
                batteryImageHor.setImageResource(R.drawable.battery_low_white);
                break;

            case 3:
                batteryImageVer.setImageResource(R.drawable.battery_empty_gray);
                batteryImageHor.setImageResource(R.drawable.battery_empty_white);
                break;

            case 4:
                batteryImageVer.setImageResource(R.drawable.battery_exhausted_red);
                batteryImageHor.setImageResource(R.drawable.battery_exhausted_red);
                break;

            case 8:
                batteryImageVer.setImageResource(R.drawable.battery_high_gray);
                batteryImageHor.setImageResource(R.drawable.battery_high_white);
                break;

            case 5:
                batteryImageVer.setImageResource(R.drawable.battery_charge_green);
                batteryImageHor.setImageResource(R.drawable.battery_charge_green);
                batteryVer.setText(R.string.setting_table_name_battery_charging);
                batteryHor.setText(R.string.setting_table_name_battery_charging);
                plentyVer.setVisibility(View.GONE);
                plentyHor.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * 首次引导提示：存储目录在相册界面内，提示入口
     */
    public final void showAlbumGuide() {
        // The guide appears only in portrait and only while the stored flag is still true, its
        // default. It moves between -5 and +5 pixels vertically over six cycles in 6000 ms, about
        // one cycle per second, and after 6000 ms onActionGuideAlbum hides it and stores false, so
        // later calls take the else branch.
        if (isPortrait() && Prefs.getBoolean("need_guide_into_camera_album_tagboolean", true)) {
            Animation animation = new TranslateAnimation(0, 0, -5, 5);
            animation.setInterpolator(new CycleInterpolator(6));
            animation.setDuration(6000);
            findViewById(R.id.ll_album_guide).setAnimation(animation);
            findViewById(R.id.ll_album_guide).setVisibility(View.VISIBLE);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    onActionGuideAlbum(findViewById(R.id.ll_album_guide));
                }
            }, 6000);
        } else {
            findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
        }
    }

    /**
     * Applies the current orientation to every paired horizontal and vertical control, sizes the
     * media area, passes the new size to the player and refreshes record, storage, battery and the
     * album guide. initPlayer calls it once and onConfigurationChanged on each rotation.
     */
    public final void updateOrientationLayout() {
        boolean isLandscape = isLandscape();
        DisplayMetrics displayMetrics = BitmapUtils.getDisplayMetrics(this);

        findViewById(R.id.acitonbar_layout_hor).setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        findViewById(R.id.acitonbar_layout_ver).setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        snapshotRecLayoutHor.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        // Mirror controls appear only when SocUtils.supportsPlayback allows them, on the side that
        // matches the orientation.
        mirrorLayoutHor.setVisibility(SocUtils.supportsPlayback(device)&&isLandscape ? View.VISIBLE : View.GONE);
        mirrorIconVer.setVisibility(SocUtils.supportsPlayback(device)&&!isLandscape ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_orientation_ver).setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_orientation_hor).setVisibility(isLandscape ? View.VISIBLE : View.GONE);

        // With a single camera the switch buttons are not touched here and keep the GONE set in
        // findViews.
        if (device.params.getCamCount(device) > 1) {
            switchCameraHor.setVisibility(isLandscape||sportPanelEnabled ? View.VISIBLE : View.GONE);
            switchCameraVer.setVisibility(isLandscape||sportPanelEnabled ? View.GONE : View.VISIBLE);
        }

        findViewById(R.id.rl_ctrl_ver).setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        // A non-empty status_bar_black resource passes true to setStatusBarStyle, but only in
        // portrait; landscape passes false.
        final String statusbar = getString(R.string.status_bar_black);
        if ( !(StringUtils.isEmpty(statusbar)) && !isLandscape)
            setStatusBarStyle(0, true);
        else
            setStatusBarStyle(0, false);

        RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) recordStatusLayout.getLayoutParams();
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) snapshotThumb.getLayoutParams();

        if (isPortrait()) {
            // 按16:9查看视频
            mediaParams.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            // E.g. on a 1080 × 2340 display the width is 1080 and the height 1080 × 9 / 16 = 607
            // after integer division; taking the smaller side gives the short edge whichever way
            // round the metrics are reported.
            mediaParams.height = mediaParams.width * 9 / 16;

            int marginHor = getResources().getDimensionPixelSize(R.dimen.dp_8);
            statusParams.setMarginStart(marginHor);
            // The top margin copies the start margin, so the record status sits 8 dp in from both
            // the start and the top edge.
            statusParams.topMargin = statusParams.getMarginStart();
            thumbParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80);

            micVer.setVisibility(isMicSupported()?View.VISIBLE:View.GONE);
            micHor.setVisibility(sportPanelEnabled&&isMicSupported()?View.VISIBLE:View.GONE);
        } else {
            // Landscape fills the screen: on the same display the media area becomes 2340 × 1080.
            // The horizontal controls start hidden and controlsVisible is reset, so the first tap
            // shows them.
            mediaParams.width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            mediaParams.height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

            int marginHor = getResources().getDimensionPixelSize(R.dimen.dp_48);
            int marginVer = getResources().getDimensionPixelSize(R.dimen.dp_38);
            statusParams.setMarginStart(marginHor);
            statusParams.topMargin = marginVer;
            thumbParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);

            micVer.setVisibility(View.GONE);
            controlsVisible = false;
            showHorizontalControls(false);
        }
        mediaLayout.setLayoutParams(mediaParams);
        recordStatusLayout.setLayoutParams(statusParams);
        snapshotThumb.setLayoutParams(thumbParams);

        // The presenter gets the final size so the video matches the media area; the check skips
        // this while player is null.
        if (player != null) {
            player.updateLayout(mediaParams.width, mediaParams.height, isPortrait());
        }

        refreshRecordAndStorage();
        refreshBattery();
        showAlbumGuide();
    }

    /**
     * Rebuilds the record indicators from device.recordInfo.isStarted: it first sets the
     * not-recording state and then overrides it, so every call leaves one consistent state
     * whichever way the flag went.
     */
    public final void refreshRecordUi() {
        // 普通录制状态
        boolean isRecording = device.recordInfo.isStarted;

        recStatusUnrecord.setVisibility(View.VISIBLE);
        recStatusRecord.setVisibility(View.GONE);
        recDurationText.setVisibility(View.GONE);


        if (isRecording) {
            recStatusRecord.setVisibility(View.VISIBLE);
            recStatusUnrecord.setVisibility(View.GONE);

            if (SocUtils.supportsRecDuration(device)) {
                recDurationText.setVisibility(View.VISIBLE);
                if (recordTimer == null) {
                    // The task runs on the timer's own thread, starting at once and then every
                    // 1000 ms, and posts message 1 so handleMessage updates the text on the main
                    // thread. When times is a multiple of 60 000 ms, including 0, the tick queries
                    // the device for the duration instead of adding 1000, so the local count is
                    // resynced each minute: e.g. 59 000 becomes 60 000 on one tick and the next
                    // tick asks the device.
                    recordTimer = new RepeatTimer("rec_duration");
                    recordTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (device.recordInfo.times % 60_000 == 0) {// 每60秒向设备查询一次
                                cameraService.cmdSender.getMediaRecordDuration(device);
                                handler.sendEmptyMessage(1);
                            } else {
                                device.recordInfo.times += 1000;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }, 0, 1000);
                }
            }
            // 重新开始录像状态动画
            AnimationDrawable ad = (AnimationDrawable) recordNormalStatusIcon.getDrawable();
            // The icon's drawable must be an AnimationDrawable or the cast above throws; stopping
            // before starting replays it from the first frame.
            ad.stop();
            ad.start();
        } else {
            // 停止录像计时
            if (recordTimer != null) {
                // The text resets to --:-- only when a running timer is cancelled here; the
                // reference is cleared either way so the next recording builds a new timer.
                if (!recordTimer.isCanceled()) {
                    recordTimer.cancel();
                    recDurationText.setText("--:--");
                }
                recordTimer = null;
            }
        }

        recordIconVer.setImageDrawable(getDrawable(isRecording ?
                R.drawable.camer_ic_video_02 : R.drawable.camer_ic_novideo_02));

        recordIconHor.setImageDrawable(getDrawable(isRecording ?
                R.drawable.camer_ic_video_03 : R.drawable.camer_ic_novideo_03));
        // The landscape record icon is drawn at half opacity (127 of 255) while not recording.
        recordIconHor.setImageAlpha(isRecording ? 255 : 127);

        recordIconSport.setImageDrawable(getDrawable(isRecording ?
                R.drawable.camer_icon_video_01 : R.drawable.camer_ic_novideo_01));
    }

    public final void refreshRecordAndStorage() {
        refreshRecordUi();
        refreshStorageStatus();
    }

    public final void refreshStorageStatus() {
        // When the storage cannot work, the warning shows only in the view for the current
        // orientation, with the format-needed text or the generic error text.
        if (device.status.isStorageCanWork()) {
            findViewById(R.id.tv_sdcard_hor).setVisibility(View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_sdcard_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);

            if (device.status.isTFExpNeedFormat()) {
                ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(R.string.comm_lable_sdcard_exp));
                ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(R.string.comm_lable_sdcard_exp));
            } else {
                ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(R.string.comm_lable_sdcard_error));
                ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(R.string.comm_lable_sdcard_error));
            }
        }
    }


    /**
     * Runs the all-items config command in the background, then reads the camera count from
     * device.params on the main thread and sets the switch buttons; the returned ApiEvent is not
     * read. onResume calls this only for devType 1.
     */
    public final void refreshCameraSwitchButtons() {
        new BackgroundTask<Object, ApiEvent>(){

            @Override
            public ApiEvent doInBackground(Object params) {
                return CmdExecutor.execute(device, AbsApi.Config_All_Items_Value);
            }

            @Override
            public void onPostExecute(ApiEvent resp) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (device.params.getCamCount(device) <= 1) {
                    switchCameraHor.setVisibility(View.GONE);
                    switchCameraVer.setVisibility(View.GONE);
                } else {
                    switchCameraHor.setVisibility(isLandscape()||sportPanelEnabled ? View.VISIBLE : View.GONE);
                    switchCameraVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Main-thread side of the handler: message 1 shows the recording duration kept in
     * recordInfo.times, message 2 restarts the stream when the preview is visible, and message 3
     * is the OSD clock tick.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                recDurationText.setText(StringUtils.formatTime(device.recordInfo.times));
                break;
            case 2:
                if (isPreviewVisible()) {
                    Logger.d(TAG, "toRestart");
                    // isPreviewRunning is cleared before startPlay, as in startPreview, so a later
                    // wait on the flag follows this restart.
                    cameraService.isPreviewRunning = false;
                    player.startPlay(device);
                }
                break;
            case 3:
                // The clock reschedules itself every 1000 ms until the play error text is shown or
                // the preview is hidden; onStarted sends message 3 again to resume it.
                if(playErrText.getVisibility()!=View.VISIBLE)
                {
                    if (isPreviewVisible()) {
                        // 每秒刷新OSD时间
                        osdDateText.setText(dateFormat.format(System.currentTimeMillis()));
                        handler.sendEmptyMessageDelayed(3,1000);
                    }
                }
                break;
        }
    }

    /**
     * The mic control is offered only when the device has reported a microphone state other than
     * -1 and the app mode is not one of the three excluded modes.
     */
    public final boolean isMicSupported() {
        return device.params.voiceMicrophone != -1
                && DalterexSDK.appMode != AppMode.honourrobot
                && DalterexSDK.appMode != AppMode.hpmizhi
                && DalterexSDK.appMode != AppMode.mufuvideo;
    }

    public int soundId = -1;
    /**
     * Plays the loaded shutter sound once at full volume on both channels, priority 0, no loop,
     * normal rate; it relies on initPlayer having created soundPool and loaded soundId.
     */
    public final void playSnapshotSound() {
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: cameraService and device must be set before findViews, which reads device
        // params, and findViews must bind the views that initPlayer then configures.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);

        final String statusbar = getString(R.string.status_bar_black);
        setStatusBarStyle(0, !StringUtils.isEmpty(statusbar));

        sportPanel=(VerticalPanelView) findViewById(R.id.sport_panel);
        sportPanel.setCycleSpeedVisible(View.GONE);

        cameraService = DalterexSDK.getModule(CameraService.class);

        // The device picked here is the one every command on this screen is sent to.
        device = cameraService.getStickDevice();

        findViews();
        initPlayer();

        // Logon runs on its own thread and EventBus registration follows right away, so device
        // messages can arrive before the logon finishes.
        new NamedTask("logon") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logon(device);
            }
        }.start();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views and sets their first visibility from the device's capabilities. It runs
     * before initPlayer, so sportPanelEnabled is still false and player still null during this
     * call.
     */
    public final void findViews() {
        mediaLayout = (RelativeLayout) findViewById(R.id.rl_media_layout);
        surfaceLayout = (LinearLayout) findViewById(R.id.ll_surface_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_media_loading_layout);
        playErrText = (TextView) findViewById(R.id.play_err_info);
        ((MyLoadingView) findViewById(R.id.wait_progress)).setTextVisibility(View.GONE);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        glSurfaceView=(GLSurfaceView) findViewById(R.id.gl_surface_view);

        // devType 7 renders through the GLSurfaceView with an OpenGL ES 2 context and
        // ffmpegWrapper as renderer, and every other type uses the plain SurfaceView; initPlayer
        // makes the same choice when it creates the player, so the two branches must stay in step.
        if(device.devType==7)
        {
            surfaceView.setVisibility(View.GONE);
            glSurfaceView.setVisibility(View.VISIBLE);
            // OpenGL ES 2.0 渲染
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        }else
        {
            surfaceView.setVisibility(View.VISIBLE);
            glSurfaceView.setVisibility(View.GONE);
        }

        surfaceThumb = (RecycledImageView) findViewById(R.id.iv_surface_thumb);
        snapshotRecLayoutHor = (LinearLayout) findViewById(R.id.iv_snapshot_rec_hor);
        resWarnText=(TextView) findViewById(R.id.preview_res_warn_txt);
        resWarnText.setVisibility(ModelFeatures.showResolutionWarning() ? View.VISIBLE : View.GONE);

        noSportPanel=findViewById(R.id.no_sport_panel);

        micVer = (ImageView) findViewById(R.id.iv_mic_ver);
        micHor = (ImageView) findViewById(R.id.iv_mic_hor);

        recordIconVer = (ImageView) findViewById(R.id.iv_record_ver);
        recordIconHor = (ImageView) findViewById(R.id.iv_record_hor);
        recordIconSport = (ImageView) findViewById(R.id.iv_record_sport);

        snapshotThumb = (ImageView) findViewById(R.id.iv_snapshot_thumb);
        switchCameraHor = (ImageView) findViewById(R.id.switch_camera_btn_hor);
        switchCameraVer = (ImageView) findViewById(R.id.switch_camera_btn_ver);
        // With at most one camera the switch buttons start hidden; later code only re-shows them
        // when the count is above one.
        if (device.params.getCamCount(device) <= 1) {
            switchCameraHor.setVisibility(View.GONE);
            switchCameraVer.setVisibility(View.GONE);
        }
        mirrorIconVer = (ImageView) findViewById(R.id.iv_mirror_ver);
        mirrorLayoutHor= findViewById(R.id.iv_mirror_ly_hor);
        mirrorLayoutHor.setVisibility(SocUtils.supportsPlayback(device)&&isLandscape() ? View.VISIBLE : View.GONE);
        mirrorIconVer.setVisibility(SocUtils.supportsPlayback(device)&&!isLandscape() ? View.VISIBLE : View.GONE);
        micVer.setVisibility(isMicSupported()&&!isLandscape() ? View.VISIBLE : View.GONE);
        micHor.setVisibility(isMicSupported()&&isLandscape() ? View.VISIBLE : View.GONE);
        snapshotLayoutHor = (ViewGroup) findViewById(R.id.layout_snapshot_hor);
        snapshotProgressHor = (ImageView) findViewById(R.id.iv_snapshot_progress_hor);
        snapshotLayoutVer = (ViewGroup) findViewById(R.id.layout_snapshot_ver);
        snapshotProgressVer = (ImageView) findViewById(R.id.iv_snapshot_progress_ver);
        snapshotLayoutSport = (ViewGroup) findViewById(R.id.iv_snapshot_sport);
        snapshotProgressSport= (ImageView) findViewById(R.id.iv_snapshot_progress_sport);
        // OSD
        osdLayout = (ViewGroup) findViewById(R.id.preview_osd_ly);
        osdDateText = (TextView) findViewById(R.id.preview_osd_date_txt);
        recProgressHor = (ImageView) findViewById(R.id.iv_rec_progress_hor);
        recProgressVer = (ImageView) findViewById(R.id.iv_rec_progress_ver);
        recProgressSport= (ImageView) findViewById(R.id.iv_rec_progress_sport);
        recordStatusLayout= findViewById(R.id.record_status_layout);
        recordNormalStatusIcon = (ImageView) findViewById(R.id.iv_record_normal_status);
        sensorStatusIcon = (ImageView) findViewById(R.id.iv_record_sensor_status);
        // The sensor-recording icon starts from recordInfo.isSensorRecOn and is later driven by
        // the device message that carries a Boolean.
        sensorStatusIcon.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
        recStatusUnrecord = findViewById(R.id.rec_status_unrecord);
        recStatusRecord = findViewById(R.id.rec_status_record);
        recDurationText = (TextView) findViewById(R.id.tv_rec_duration);

        // Devices whose behavior does not support recording lose both record layouts and the
        // vertical divider.
        if(!AppHolder
                .getInstance().behaviorRegistry.getDeviceBehavior(device)
                .isRecordSupported())
        {
            findViewById(R.id.layout_rec_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line).setVisibility(View.GONE);
        }

        actionBarHor=(RelativeLayout) findViewById(R.id.acitonbar_layout_hor);

        // Three lock cases: supported devices show the lock controls and divider; one app mode
        // shows them with disabled images even without support, and onActionLockVideo then returns
        // at once; all others hide them. In onCreate sportPanelEnabled is still false here, so the
        // sport lock icon stays as laid out.
        if(AppHolder
                .getInstance().behaviorRegistry.getDeviceBehavior(device)
                .supportsLock)
        {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);
            if(sportPanelEnabled)
            {
                findViewById(R.id.iv_lock_sport).setVisibility(View.VISIBLE);
            }
        }else if(DalterexSDK.appMode == AppMode.papago){
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);

            findViewById(R.id.iv_video_lock_sport_item).setVisibility(View.VISIBLE);

            ((ImageView) findViewById(R.id.iv_video_lock_ver))
                    .setImageDrawable(getDrawable(R.drawable.lock_portrait_disable));
            ((ImageView) findViewById(R.id.iv_video_lock_hor))
                    .setImageDrawable(getDrawable(R.drawable.lock_landscape_disable));

            ((ImageView) findViewById(R.id.iv_video_lock_sport_item))
                    .setImageDrawable(getDrawable(R.drawable.lock_portrait_disable));
        }else
        {
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.GONE);
        }

    }

    /**
     * Sets the titles, loads the shutter sound, shows the snapshot controls as
     * SocUtils.canSnapshot allows, reads the sport panel flag, builds previewView and the
     * presenter, lays out for the current orientation and installs the tap handler for the
     * landscape controls.
     */
    public final void initPlayer() {
        ((TextView) findViewById(R.id.tv_title_hor)).setText(device.deviceName);
        ((TextView) findViewById(R.id.tv_title_ver)).setText(device.deviceName);

        final AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Up to three streams may play at once, tagged with media usage so they follow the media
        // volume.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(attrs)
                .build();
        soundId = soundPool.load(this, R.raw.snapshot, 1);

        boolean canSnapshot = SocUtils.canSnapshot(device);
        snapshotLayoutHor.setVisibility(canSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutVer.setVisibility(canSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutSport.setVisibility(canSnapshot ? View.VISIBLE : View.GONE);

        sportPanelEnabled=AppHolder
                .getInstance().behaviorRegistry.getDeviceBehavior(device)
                .hasSportPanel();
        sportPanel.setVisibility(sportPanelEnabled ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(sportPanelEnabled ? View.GONE : View.VISIBLE);
        // In portrait the horizontal mic and switch buttons appear together with the sport panel.
        if(sportPanelEnabled&&!isLandscape())
        {
            switchCameraHor.setVisibility( device.params.getCamCount(device)>1 ? View.VISIBLE : View.GONE);
            micHor.setVisibility(isMicSupported() ? View.VISIBLE : View.GONE);
        }
        // 播放器与渲染器
        if(device.devType==7)
        {
            previewView=PlayerFactory.create(this.glSurfaceView,this, PlayerFactory.DECODER_GPLUS);
        }else
        {
            previewView=PlayerFactory.create(this.surfaceView,this, SocUtils.getDecoderType(device));
            // keepAspect follows SocUtils.isDisabled, and the cast below requires the factory's
            // player to implement app.media.view.PlayerListener, or it throws ClassCastException.
            previewView.layoutMode=0;
            // useTcp is on only when the device needs no proxy stream.
            previewView.useTcp = !SocUtils.needsProxyStream(device);
            previewView.keepAspect = SocUtils.isDisabled(device);
            ((app.media.view.PlayerListener) previewView).setCacheFrameLimits(6, 2);

            // A StreamPlayer's demux listener is published in the shared ConfigHolder singleton,
            // replacing any listener a previous player left there.
            if(previewView instanceof StreamPlayer)
            {
                ConfigHolder.getInstance().demuxListener = ((StreamPlayer) previewView).getDemuxListener();
            }
        }
        // The presenter must exist before updateOrientationLayout, which hands it the media size,
        // and before onResume adds player.handler to EventHandler.
        player = new LivePlayerPresenter(this, previewView, this);

        updateOrientationLayout();

        surfaceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps only matter in landscape; in portrait the controls stay as laid out.
                if(isLandscape())
                {
                    controlsVisible=!controlsVisible;
                    showHorizontalControls(controlsVisible);
                }
            }
        });
    }

    /**
     * Shows or hides the landscape overlay as one: system bars, action bar, snapshot and record
     * row, mic and mirror where supported, and the switch button only when there is more than one
     * camera.
     */
    public final void showHorizontalControls(boolean visible)
    {
        setBarsVisible(visible);
        actionBarHor.setVisibility(visible ? View.VISIBLE:View.GONE);
        snapshotRecLayoutHor.setVisibility(visible ? View.VISIBLE:View.GONE);
        micHor.setVisibility(isMicSupported()&&visible ? View.VISIBLE : View.GONE);
        mirrorLayoutHor.setVisibility(SocUtils.supportsPlayback(device)&&visible ? View.VISIBLE
                : View.GONE);
        if(  device.params.getCamCount(device)>1)
        {
            switchCameraHor.setVisibility(!visible ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Toggles the device between work modes 0 and 1 behind a loading dialog, then runs the given
     * action only on success. The caller has already set actionEnabled to false; this method sets
     * it true on the storage return and in onPostExecute before the action runs. E.g. a record
     * press in mode 0 requests mode 1 and then calls toggleRecord.
     */
    public final void switchWorkMode(Runnable runnable) {

        loadingDialog = LoadingDialog.create(this,
                cameraService.curWorkMode == 0
                        ? getString(R.string.comm_msg_mode_rec_success)
                        : getString(R.string.comm_msg_mode_photo_success),true);
        loadingDialog.setTimeout(10);

        // No switch is tried when the storage cannot work; the toast names the format-needed or
        // the generic error case.
        if (!device.status.isStorageCanWork()) {
            if (device.status.isTFExpNeedFormat()) {
                showToast(R.string.comm_lable_sdcard_exp);
            } else {
                showToast(R.string.comm_lable_sdcard_error);
            }
            loadingDialog.dismiss();
            actionEnabled = true;
            return;
        }

        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object params) {
                // For types other than 7 the stream is stopped before the switch and restarted
                // after it whatever the result; devType 7 keeps playing through it.
                if(device.devType!=7)
                {
                    player.stopPlay();
                }
                return cameraService.swithchWorkMode(device,
                        (cameraService.curWorkMode == 0 ? 1 : 0));
            }

            @Override
            public void onPostExecute(Boolean isSuccess) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }
                if (device.devType!=7) {
                    player.startPlay(device);
                }

                loadingDialog.dismiss();
                actionEnabled = true;

                if (isSuccess) {
                    // The toast is chosen from curWorkMode as read after the switch, so a device
                    // now in mode 0 gets the photo-mode message.
                    if (cameraService.curWorkMode == 0) {
                        showToast(R.string.comm_msg_mode_photo_success);
                    } else {
                        showToast(R.string.comm_msg_mode_rec_success);
                    }

                    runnable.run();
                } else {
                    showToast(R.string.comm_msg_mode_switch_failed);
                }
            }
        }.execute();
    }

    /**
     * Only devType 8 reacts: stopPreview blocks its caller for up to about 10 s before the
     * inherited handling runs. Other types skip both, including the super call.
     */
    @Override
    public void onLeavePreview() {
        if (device.devType == 8) {
            stopPreview();
            super.onLeavePreview();
        }
    }

    /**
     * Opens the album after checking the gate, the storage and the record state. An unplugged card
     * returns here; a card that cannot work shows a toast but still continues for types not named
     * in the inner check.
     */
    public void onActionGotoAlbum(View v) {
        if (!actionEnabled || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        boolean multiSd = device.params.hasMultiStorage();
        if (device.status.isTFUnPlugin()) {
            showToast(R.string.storage_con_dev_sdcard_format_unplugin);
            return;
        }
        if (!device.status.isStorageCanWork()) {
            showToast(R.string.comm_lable_sdcard_exp);
            if (device.devType == 8 || DalterexSDK.appMode == AppMode.papago
                    || device.devApiType == 1 || device.devType == 7) {
                return;
            }
        }

        // A visible album guide is dismissed through onActionGuideAlbum, which also stores its
        // flag.
        if (findViewById(R.id.ll_album_guide).getVisibility() == View.VISIBLE) {
            onActionGuideAlbum(null);
        }

        // devType 8 refuses while recording and asks the user to stop first.
        if (device.devType == 8 && device.recordInfo.isStarted) {
            showToast(getString(R.string.comm_msg_rec_stop_first));
            return;
        }

        // openGallery is true for every source except the snapshot thumbnail. With several SD
        // cards the user picks one first, and that index is passed to openAlbum.
        boolean openGallery = v != snapshotThumb;
        if (openGallery && multiSd) {
            // Each label is translated for display; the chosen row's index goes to openAlbum as
            // the SD card index.
            String[] items = new String[device.params.sdcardLabels.length];

            for (int i = 0; i < device.params.sdcardLabels.length; i++) {
                items[i] = StringTranslator.translate(device.params.sdcardLabels[i]);
            }

            new BottomSettingSelectDialog(this, (dialog, list, index) -> {
                dialog.dismiss();
                openAlbum(true, true, index);
            }, -1, items).showDialog();
        } else {
            openAlbum(openGallery, multiSd, -1);
        }
    }

    /**
     * Opens the settings screen. It marks recordInfo.uiHistoryStatus with the record state (1
     * recording, 0 not), which makes the other actions show please-wait until it is -1 again; in
     * this method only the failed mode-switch path puts it back to -1.
     */
    public void onActionGotoSetting(View v) {
        if (!actionEnabled || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        if (device.devType == 8 && device.recordInfo.isStarted) {
            showToast(getString(R.string.comm_msg_rec_stop_first));
            return;
        }

        actionEnabled = false;
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;

        // 先切换到录像模式
        if (ConfigOptionUtil.supportsWorkModeSwitch(device)) {
            // Devices that can switch work mode are first moved to mode 1; settings open only if
            // that succeeds.
            if (cameraService.curWorkMode != 1) {
                loadingDialog = LoadingDialog.create(this,
                        getString(R.string.comm_msg_mode_rec_success),true);
                loadingDialog.setTimeout(10);
                new BackgroundTask<Object, Boolean>("switchWorkMode") {
                    @Override
                    public Boolean doInBackground(Object params) {
                        return cameraService
                                .swithchWorkMode(device, 1);
                    }

                    @Override
                    public void onPostExecute(Boolean resp) {
                        if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        if (resp) {
                            Intent intent = new Intent(CameraPreviewActivity.this,
                                    CameraSettingActivity.class);
                            startActivity(intent);
                        } else {
                            showToast(R.string.comm_msg_set_failed);
                            // settings stay closed: the preview's actions are free again
                            device.recordInfo.uiHistoryStatus = -1;
                        }
                        actionEnabled = true;
                    }
                }.execute();
                return;
            }
        }

        // 需要先停止预览
        if (SocUtils.isDvrType(device)) {

            // DVR-type devices stop the preview first, in a BackgroundTask because stopPreview
            // blocks; settings open after it returns.
            loadingDialog = LoadingDialog.create(this,
                    getString(R.string.comm_wait_simple), true);
            loadingDialog.setTimeout(10);

            new BackgroundTask<Object, Boolean>("stop_preview_icath") {
                @Override
                public Boolean doInBackground(Object params) {
                    Logger.d(TAG, "into setting stop preview first.");
                    stopPreview();
                    return true;
                }

                @Override
                public void onPostExecute(Boolean isSuccess) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }

                    loadingDialog.dismiss();
                    if (isSuccess){
                        Intent intent = new Intent(CameraPreviewActivity.this,
                                CameraSettingActivity.class);
                        startActivity(intent);
                    }else{
                        showToast(R.string.comm_msg_set_failed);
                    }
                    actionEnabled = true;
                }

            }.execute();

            return;
        }

        // All other devices go straight to settings and the gate reopens at once.
        Intent intent = new Intent(this, CameraSettingActivity.class);
        startActivity(intent);
        actionEnabled = true;
    }

    /**
     * Called with null from the guide's delayed runnable and from the album action; storing false
     * keeps showAlbumGuide from showing the guide while the flag stays false.
     */
    public void onActionGuideAlbum(View v) {
        Prefs.putBoolean("need_guide_into_camera_album_tagboolean", false);
        findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
    }

    /**
     * Checks run in order: lock support, storage, then recording, so the lock is sent only while
     * recording and a stopped recording returns without a toast. The gate is checked last, so the
     * earlier returns have no gate to reopen.
     */
    public void onActionLockVideo(View v) {
        if(!AppHolder
                .getInstance().behaviorRegistry.getDeviceBehavior(device)
                .supportsLock)
        {
            return;
        }

        if (!device.status.isStorageCanWork()) {
            if (device.status.isTFExpNeedFormat()) {
                showToast(R.string.comm_lable_sdcard_exp);
            } else {
                showToast(R.string.comm_lable_sdcard_error);
            }
            return;
        }

        if (!device.recordInfo.isStarted) {
            return;
        }

        if (!actionEnabled) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        actionEnabled = false;

        new BackgroundTask(){

            @Override
            public void onPostExecute(Object resp) {
                // The gate reopens before the destroyed check, so it is true again even when the
                // result arrives after the activity has finished.
                actionEnabled = true;
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }
                ApiEvent event = (ApiEvent) resp;
                if (event.code == 0) {
                    showToast(R.string.comm_msg_video_lock_success);
                } else {
                    showToast(R.string.comm_msg_video_lock_failed);
                }
            }

            @Override
            public ApiEvent doInBackground(Object params) {
                return cameraService.cmdSender.setLockVideo(device);
            }

        }.execute();
    }

    /**
     * Toggles the device microphone. devType 7 must be in PreviewSettings.curMode 0, and devType 1
     * or 4 needs the stream stopped and restarted around the change, so the last frame and the
     * loading overlay cover the surface meanwhile. The icons flip before the command and are
     * redrawn from the device value if it fails.
     */
    public synchronized void onActionMicSwitch(View v) {
        if (!actionEnabled || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        boolean needRestart = false;
        if (device.devType == 7) {
            if (PreviewSettings.curMode != 0) {
                showToast(R.string.mic_need_switch_to_rec);
                return;
            }
        } else if (device.devType == 1 || device.devType == 4) {
            needRestart = true;
        }
        actionEnabled = false;
        // The live frame is preferred; when the player has none, the service's cached preview
        // frame is used.
        Bitmap bitmap = player.getCurrentFrame();
        if (bitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else {// 没保存快照的时候才更新
            if (snapshotThumb.getVisibility() == View.GONE) {
                cameraService.updatePreviewCachedBitmap(bitmap);
            }
        }

        // The placeholder is drawn only from a bitmap that exists and is not recycled.
        if (needRestart) {
            if (bitmap != null && !bitmap.isRecycled()) {
                surfaceThumb.setVisibility(View.VISIBLE);
                surfaceThumb.setImageBitmap(bitmap);
            }
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Read on the main thread before the task starts, so the background work restores the
        // record state the user saw.
        boolean wasRecording = device.recordInfo.isStarted;

        micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                R.drawable.mic_off : R.drawable.mic_on));
        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                R.drawable.mic_off_w : R.drawable.mic_on_w));

        final boolean restartPreview = needRestart;
        new BackgroundTask<Object, ApiEvent>("switchMic") {
            @Override
            public ApiEvent doInBackground(Object params) {
                recordBusy = true;
                micBusy = true;

                // If recording is on and the model needs it, recording is stopped before the mic
                // change. It is restored afterwards only if the device state no longer matches
                // wasRecording.
                if (wasRecording && ModelFeatures.needsStopRecordForMic(device)) {// 停止录像
                    cameraService.cmdSender.setMediaRecordStatus(device, false);
                }

                // The stream gets 500 ms after stopping before the mic command is sent.
                if (restartPreview) {
                    player.stopPlay();
                    ThreadUtil.sleep(500);
                }

                ApiEvent resp;
                if (DalterexSDK.appMode == AppMode.papago) {
                    Logger.d(TAG, "acme before set mic, sleep 100ms.");
                    ThreadUtil.sleep(200);
                }

                // The requested state is the opposite of the current value: 1 asks for off, any
                // other value asks for on.
                resp = cameraService.cmdSender.setVoiceMicrophone(device,
                        device.params.voiceMicrophone == 1 ? false : true);

                if (wasRecording != device.recordInfo.isStarted) {// 恢复录像
                    cameraService.cmdSender.setMediaRecordStatus(device, wasRecording);
                }
                return resp;
            }

            @Override
            public void onPostExecute(final ApiEvent resp) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }

                // The stream restarts right away, but the gate, the busy flags and the result
                // report wait a further 1000 ms.
                if (restartPreview) {
                    player.startPlay(device);
                }
                // 刷新UI(麦克风UI)
                runDelayed(() -> {
                    actionEnabled = true;
                    recordBusy = false;
                    micBusy = false;

                    // On success the toast reads voiceMicrophone as it stands now; on failure the
                    // icons are redrawn from that same value, undoing the early flip.
                    if (resp.isSuccess()) {
                        showToast(device.params.voiceMicrophone == 1 ? R.string.comm_msg_mic_on_success
                                : R.string.comm_msg_mic_off_success);
                    } else {
                        micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on : R.drawable.mic_off));
                        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on_w : R.drawable.mic_off_w));
                        showToast(R.string.comm_msg_set_failed);
                    }
                }, 1000);

            }
        }
                .execute();
    }

    /**
     * A null device only flips the local picture. With camNumIndex 1 the mirror goes to the device
     * through switchRearMirror; any other index flips the local picture.
     */
    public void onActionMirror(View v) {
        if(device==null)
        {
            previewView.toggleMirror();
            return;
        }

        if (device.params.camNumIndex == 1) {
            switchRearMirror();
        } else {
            previewView.toggleMirror();
        }
    }

    public void onActionOrientation(View v) {
        if (isLandscape()) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }

    /**
     * The gate is closed here and reopened by switchWorkMode or toggleRecord. Devices that can
     * switch work mode, and devTypes 7 and 8, must be in mode 1 to record, so the record request
     * waits until the switch succeeds.
     */
    public synchronized void onActionRecord(View v) {
        if (!actionEnabled || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        actionEnabled = false;
        if ((ConfigOptionUtil.supportsWorkModeSwitch(device)||device.devType == 7 || device.devType == 8)
                && cameraService.curWorkMode != 1) {
            // 先切换到录像模式
            switchWorkMode(() -> toggleRecord(v));
        } else {
            toggleRecord(v);
        }
    }

    /**
     * Same pattern as onActionRecord with mode 0 as the target. A storage that is not OK shows an
     * error, and only devType 1 continues past it.
     */
    public synchronized void onActionSnapshot(View v) {
        if (!actionEnabled) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        if (!device.status.isStorageOk()) {
            showToast(R.string.comm_lable_sdcard_error);
            if (device.devType != 1) {
                return;
            }
        }

        actionEnabled = false;
        if ((ConfigOptionUtil.supportsWorkModeSwitch(device)||device.devType == 7 || device.devType == 8)
                && cameraService.curWorkMode != 0) {
            // 先切换到拍照模式
            switchWorkMode(() -> takeSnapshot(v));
        } else {
            takeSnapshot(v);
        }
    }

    /**
     * Passing snapshotThumb makes openAlbum open the snapshot file or the second album tab instead
     * of the gallery; the thumbnail is hidden right after, but its tag stays for openAlbum to
     * read.
     */
    public void onActionSnapshotThumb(View v) {
        onActionGotoAlbum(snapshotThumb);
        snapshotThumb.setVisibility(View.GONE);
    }

    /**
     * Switches the device's camera in the background. For types other than 1 the stream is
     * stopped, switched and restarted behind the loading overlay; devType 3 waits 3000 ms after
     * the switch before restarting and devType 4 waits 2000 ms after the restart. A result of 0
     * refreshes the mirror controls, and the gate reopens whatever the result.
     */
    public void onActionSwitchCamera(View v) {
        if (!actionEnabled) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        actionEnabled = false;
        if (device.devType != 1) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        new BackgroundTask<Object, Integer>("switchCamera") {
            @Override
            public Integer doInBackground(Object params) {
                if (device.devType != 1) {
                    player.stopPlay();
                }
                int ret = cameraService.switchCamera(device);// 切换主路、副路
                if (device.devType == 3) {
                    ThreadUtil.sleep(3000);
                }
                if (device.devType != 1) {
                    player.startPlay(device);
                }

                if (device.devType == 4) {
                    ThreadUtil.sleep(2000L);
                }
                return ret;
            }

            @Override
            public void onPostExecute(Integer result) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }

                if (result == 0) {
                    mirrorLayoutHor.setVisibility(SocUtils.supportsPlayback(device)&&isLandscape() ?
                            View.VISIBLE : View.GONE);
                    mirrorIconVer.setVisibility(SocUtils.supportsPlayback(device)&&isPortrait() ?
                            View.VISIBLE : View.GONE);
                }

                actionEnabled = true;
            }
        }.execute();
    }

    /**
     * Expects the gate already closed by onActionRecord or switchWorkMode's caller. A spinner runs
     * on the clicked variant until the result, and the gate reopens 1000 ms later on a separate
     * thread.
     */
    public final void toggleRecord(View v) {
        if (!device.status.isStorageCanWork()) {
            if (device.status.isTFExpNeedFormat()) {
                showToast(R.string.comm_lable_sdcard_exp);
            } else {
                showToast(R.string.comm_lable_sdcard_error);
            }

            actionEnabled = true;
            return;
        }

        // The clicked view's id selects which of the three spinners to show.
        if (v.getId() == R.id.iv_record_hor) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            recProgressHor.setAnimation(rotateAnimation);// 旋转动画
            recProgressHor.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_record_ver) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            recProgressVer.setAnimation(rotateAnimation);
            recProgressVer.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_record_sport) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            recProgressSport.setAnimation(rotateAnimation);
            recProgressSport.setVisibility(View.VISIBLE);
        }

        // devType 1 and 4 stop the stream for the command, so the loading overlay covers the gap
        // until the restarted stream's onStarted hides it.
        if (device.devType == 1
                || device.devType == 4) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        new BackgroundTask() {

            boolean toRestartPlayer = false;

            @Override
            public Object doInBackground(Object params) {
                ApiEvent resp;
                // With sensor recording on, outside one app mode, no command is sent: a local
                // ApiEvent with code 8199 is returned and reported through the
                // comm_msg_rec_on_emr_failed toast.
                if (device.recordInfo.isSensorRecOn
                        && DalterexSDK.appMode != AppMode.wuling) {
                    resp = new ApiEvent();
                    resp.code = 8199;
                } else {
                    if (device.devType == 1
                            || device.devType == 4) {
                        player.stopPlay();
                        toRestartPlayer = true;
                    }

                    // Requests the opposite of the current record state; for devApiType 3 the task
                    // then waits 1000 ms before its result is handled.
                    resp = cameraService.cmdSender.setMediaRecordStatus(device,
                            !device.recordInfo.isStarted);
                    if (device.devApiType == 3) {
                        ThreadUtil.sleep(1000);
                    }
                }
                return resp;
            }

            @Override
            public void onPostExecute(Object obj) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }

                if (toRestartPlayer) {
                    player.startPlay(device);
                }
                ApiEvent resp = (ApiEvent) obj;
                if (resp.code == 0) {
                    showToast(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                    refreshRecordAndStorage();
                } else if (resp.code == 8199) {
                    showToast(R.string.comm_msg_rec_on_emr_failed);

                    // In the 8199 case no restart was requested, so the overlay shown for devType
                    // 1 and 4 is hidden here.
                    if (device.devType == 1 || device.devType == 4) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (device.devType == 7 && PreviewSettings.isNoSdCard) {
                        showToast(R.string.comm_lable_sdcard_error);
                    } else {
                        showToast(R.string.comm_msg_rec_on_failed);
                    }
                }

                if (v.getId() == R.id.iv_record_hor) {
                    recProgressHor.clearAnimation();
                    recProgressHor.setVisibility(View.GONE);
                } else if (v.getId() == R.id.iv_record_ver) {
                    recProgressVer.clearAnimation();
                    recProgressVer.setVisibility(View.GONE);
                } else {
                    // Any id other than the two named above, including the sport button, clears
                    // the sport spinner.
                    recProgressSport.clearAnimation();
                    recProgressSport.setVisibility(View.GONE);
                }

                new NamedTask("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        ThreadUtil.sleep(1000);
                        actionEnabled = true;
                    }
                }.start();
            }
        }.execute();
    }

    /**
     * Grabs the current frame for the thumbnail before the command, then checks storage, starts
     * the spinner, plays the shutter sound and sends takePhoto in the background. The thumbnail's
     * tag carries state: true or false here for whether a frame was captured, then the RemoteFile
     * or null once showSnapshotThumb runs.
     */
    public final void takeSnapshot(View v) {
        Bitmap bitmap = player.getCurrentFrame();
        if (bitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else {// 没保存快照的时候才更新
            if (snapshotThumb.getVisibility() == View.GONE) {
                cameraService.updatePreviewCachedBitmap(bitmap);
            }
        }

        if (!device.status.isStorageCanWork()) {
            if (!device.status.isStorageCanWork()) {
                if (device.status.isTFExpNeedFormat()) {
                    showToast(R.string.comm_lable_sdcard_exp);
                } else {
                    showToast(R.string.comm_lable_sdcard_error);
                }
            }

            actionEnabled = true;
            return;
        }

        // INVISIBLE keeps the thumbnail in layout, so showSnapshotThumb can read its width and
        // height for the scale, without showing it before the result.
        if (bitmap != null && !bitmap.isRecycled()) {
            snapshotThumb.setVisibility(View.INVISIBLE);
            snapshotThumb.setImageBitmap(bitmap);
            snapshotThumb.setTag(true);
        } else {
            snapshotThumb.setTag(false);
        }

        if (v.getId() == R.id.iv_snapshot_hor) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            snapshotProgressHor.setAnimation(rotateAnimation);// 旋转动画

            snapshotProgressHor.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_snapshot_ver) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            snapshotProgressVer.setAnimation(rotateAnimation);// 旋转动画

            snapshotProgressVer.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_snapshot_sport) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            snapshotProgressSport.setAnimation(rotateAnimation);// 旋转动画

            snapshotProgressSport.setVisibility(View.VISIBLE);
        }

        // For devApiType 1 a hint toast appears when the device is not recording; the snapshot
        // still goes ahead.
        if (!device.recordInfo.isStarted && device.devApiType == 1) {
            showToast(R.string.comm_msg_rec_when_snapshot);
        }

        // The shutter sound plays before the device has answered.
        playSnapshotSound();

        new BackgroundTask() {
            @Override
            public void onPostExecute(Object obj) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }

                ApiEvent resp = (ApiEvent) obj;
                if (v.getId() == R.id.iv_snapshot_hor) {
                    snapshotProgressHor.clearAnimation();
                    snapshotProgressHor.setVisibility(View.GONE);
                } else if (v.getId() == R.id.iv_snapshot_ver) {
                    snapshotProgressVer.clearAnimation();
                    snapshotProgressVer.setVisibility(View.GONE);
                } else {
                    snapshotProgressSport.clearAnimation();
                    snapshotProgressSport.setVisibility(View.GONE);
                }

                if (resp.code == 0) {
                    showToast(R.string.comm_msg_snapshot_success);
                    Object objData = resp.data;
                    // A RemoteFile in resp.data lets a tap on the thumbnail open the download
                    // page; any other data passes null, and a tap then opens the second album tab.
                    if (objData != null
                            && objData instanceof RemoteFile) {
                        showSnapshotThumb((RemoteFile) objData);
                    }else
                    {
                        showSnapshotThumb(null);
                    }
                    // Devices that can switch work mode, and devApiType 5, refresh record and
                    // storage after a snapshot.
                    if (ConfigOptionUtil.supportsWorkModeSwitch(device)
                            || device.devApiType == 5) {
                        refreshRecordAndStorage();
                    }
                } else {
                    // On failure the prepared thumbnail is hidden; its Boolean tag stays until the
                    // next snapshot sets it again.
                    snapshotThumb.setVisibility(View.GONE);
                }

                // The gate reopens 2500 ms after the result, on a separate thread.
                new NamedTask("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        ThreadUtil.sleep(2500);
                        actionEnabled = true;
                    }
                }.start();
            }

            @Override
            public Object doInBackground(Object params) {
                return cameraService.takePhoto(device);
            }
        }.execute();
    }

    /**
     * Leaves the preview for the album or for one captured file. It closes the gate, marks
     * uiHistoryStatus from the record state and sets isPreviewRunning to true, so a DVR-type
     * stopPreview below waits until the flag is cleared or its 10 s timeout passes. In the
     * background it stops the preview where needed, stops recording, and with several SD cards
     * selects the chosen one; a -13 from that select restarts a recording it had stopped.
     */
    public final void openAlbum(boolean openGallery, boolean multiSd, int sdIndex) {
        actionEnabled = false;
        cameraService.isPreviewRunning = true;
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;
        new BackgroundTask<Object, Object>() {
            boolean hasStopRec = false;

            @Override
            public void onPreExecute() {
                // The dialog is created in onPreExecute, on the main thread before the background
                // work starts.
                loadingDialog = LoadingDialog.create(CameraPreviewActivity.this,
                        getString(R.string.comm_wait_simple),true);
                loadingDialog.setTimeout(10);
            }

            @Override
            public Object doInBackground(Object params) {

                if(SocUtils.isDvrType(device)){
                    Logger.d(TAG, "into album stop preview first.");
                    stopPreview();
                }

                // 停止录像
                int ret = 0;
                // hasStopRec is set only when the stop command returns code 0; it decides whether
                // recording is restored on -13 and whether the stop toast appears.
                if (device.recordInfo.isStarted) {
                    ret = cameraService.cmdSender.setMediaRecordStatus(device, false).code;
                    if (ret == 0) {
                        hasStopRec = true;
                    }
                }
                // ret then holds the card-select code in place of the stop code. Without several
                // cards, ret is the stop code or 0: e.g. a stop returning 5 leaves hasStopRec
                // false and ret 5, and a screen still opens because only -13 is handled as
                // failure.
                if (openGallery && multiSd) {
                    ret = cameraService.cmdSender.setSelectSdCard(cameraService.curConnectedDevice, sdIndex).code;
                    if (ret == -13 && hasStopRec) {

                        cameraService.cmdSender.setMediaRecordStatus(device, true);
                        device.recordInfo.uiHistoryStatus = -1;
                    }
                }


                return ret;
            }

            @Override
            public void onPostExecute(Object obj) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }

                int resp = (int) obj;
                // -13 shows the storage_con_dev_sdcard_format_unplugin toast and reopens the
                // actions by setting uiHistoryStatus to -1; every other value opens a screen.
                if (resp == -13) {
                    showToast(getString(R.string.storage_con_dev_sdcard_format_unplugin));
                    device.recordInfo.uiHistoryStatus = -1;
                } else {
                    if (!openGallery) {
                        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                        // The tag is cast to RemoteFile, so it must hold one here; it gets the
                        // just_now label as its datetime and becomes the only entry of the shared
                        // tmpDownFileList before FileDownloadActivity starts.
                        if (snapshotThumb.getTag() != null) {// 跳到下载页
                            RemoteFile rf = (RemoteFile) snapshotThumb.getTag();
                            rf.datetime = getString(R.string.just_now);
                            albumService.remoteResService.tmpDownFileList.clear();
                            albumService.remoteResService.tmpDownFileList.add(rf);
                            Intent intent = new Intent(CameraPreviewActivity.this, FileDownloadActivity.class);
                            intent.putExtras(new Bundle());
                            startActivity(intent);
                        } else {
                            // Without a file the thumbnail path opens tab 1, while the gallery
                            // path below opens tab 0.
                            Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                            intent.putExtra("index_tab", 1);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                        intent.putExtra("index_tab", 0);
                        startActivity(intent);
                    }

                    if (hasStopRec) {
                        showToast(R.string.comm_msg_rec_off_success);
                    }
                }

                // The dialog is dismissed and the gate reopened on both branches, but after a
                // screen opens uiHistoryStatus stays at 0 or 1.
                loadingDialog.dismiss();
                actionEnabled = true;
            }
        }.execute();
    }

    /**
     * Stops the stream when the screen leaves the foreground. player.handler is removed from
     * EventHandler here and added back in onResume, so the two calls must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();

        EventHandler.getInstance().removeHandler(player.handler);
        // Non-DVR devices show the loading overlay, so it is already up when the stream resumes,
        // and are stopped directly; DVR-type devices are stopped only while previewTransition is
        // true.
        if (!SocUtils.isDvrType(device)) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        if (!SocUtils.isDvrType(device) || previewTransition) {
            player.stopPlay();
        }

        // devType 7 sets HeartbeatMgr.isPaused until onResume clears it again.
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = true;
        }

        // Cancels the record timer as refreshRecordUi does; a later record refresh creates a new
        // one.
        if (recordTimer != null) {
            if (!recordTimer.isCanceled()) {
                recordTimer.cancel();
                recDurationText.setText("--:--");
            }
            recordTimer = null;
        }

        // 暂停GPS心跳
        HeartbeatMgr.isGpsPaused = true;
        // 退到后台，清空GPS点缓存
        GpsStatusChecker.liveCheckGpsPointList.clear();
    }

    /**
     * Restarts the stream and refreshes state each time the screen returns. The cached preview
     * frame is shown as a placeholder until onStarted hides it 200 ms after the stream starts.
     */
    @Override
    public void onResume() {
        super.onResume();

        EventHandler.getInstance().addHandler(player.handler);
        ActivityTracker.getInstance().register(CameraPreviewActivity.this);

        HeartbeatMgr.isGpsPaused = false;
        ScreenUtils.setupWindow(this);

        // 还原预览缩略图
        Bitmap bitmap = cameraService.cachePriviewBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            surfaceThumb.setVisibility(View.VISIBLE);
            surfaceThumb.setImageBitmap(bitmap);
        }

        // DVR-type devices start through the blocking startPreview in a BackgroundTask behind a
        // loading dialog with the gate closed; other devices start directly with the overlay
        // shown.
        if( SocUtils.isDvrType(device)){
            actionEnabled = false;

            loadingDialog = LoadingDialog.create(CameraPreviewActivity.this,
                    getString(R.string.comm_wait_simple), true);
            loadingDialog.setTimeout(10);

            new BackgroundTask<Object, Boolean>("start_preview_iCatch") {
                @Override
                public Boolean doInBackground(Object params) {
                    Logger.d(TAG, "start preview first.");
                    startPreview();
                    return true;
                }

                @Override
                public void onPostExecute(Boolean isSuccess) {
                    if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                        return;
                    }

                    loadingDialog.dismiss();
                    actionEnabled = true;
                }

            }.execute();
        }else
            {
                loadingLayout.setVisibility(View.VISIBLE);
                player.startPlay(device);// 播放流
            }
        // On the first resume the record UI was already refreshed by updateOrientationLayout
        // during onCreate, so only the mic is handled: an unknown value (-1) is queried from the
        // device and the icons drawn from the value after the query. Later resumes redraw the mic
        // icons and refresh record and storage.
        if (firstResume) {
            firstResume = false;
            if (device.params.voiceMicrophone == -1) {
                new BackgroundTask<Object, ApiEvent>() {

                    @Override
                    public ApiEvent doInBackground(Object params) {
                        return cameraService.deviceRouter.queryMicStatus(device);
                    }

                    @Override
                    public void onPostExecute(ApiEvent result) {
                        if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                            return;
                        }
                        micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on : R.drawable.mic_off));
                        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on_w : R.drawable.mic_off_w));
                        micVer.setVisibility(isMicSupported() && !isLandscape() ? View.VISIBLE : View.GONE);
                        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on_w : R.drawable.mic_off_w));
                    }
                }.execute();
            } else {
                micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                        R.drawable.mic_on : R.drawable.mic_off));
                micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                        R.drawable.mic_on_w : R.drawable.mic_off_w));
            }
        } else {
            micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                    R.drawable.mic_on : R.drawable.mic_off));
            micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                    R.drawable.mic_on_w : R.drawable.mic_off_w));
            refreshRecordAndStorage();
        }

        if (device.devType == 7) {
            HeartbeatMgr.isPaused = false;
        }

        // devType 1 reruns the config query that refreshes the camera-switch buttons.
        if (device.devType == 1) {
            refreshCameraSwitchButtons();
        }
        // The sport panel flag is re-read on each resume, as in initPlayer.
        sportPanelEnabled = AppHolder
                .getInstance().behaviorRegistry.getDeviceBehavior(device)
                .hasSportPanel();
        sportPanel.setVisibility(sportPanelEnabled ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(sportPanelEnabled ? View.GONE : View.VISIBLE);
        if(sportPanelEnabled&&!isLandscape())
        {
            switchCameraHor.setVisibility( device.params.getCamCount(device)>1 ? View.VISIBLE : View.GONE);
            micHor.setVisibility(isMicSupported() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the rear camera's mirror on the device: rearMirror 0 asks for mirror on and any other
     * known value for off; -1 sends nothing and returns a local ApiEvent(-1). Any non-zero code,
     * including that -1, falls back to flipping the local picture with toggleMirror.
     */
    public final void switchRearMirror() {
        new BackgroundTask() {
            @Override
            public void onPostExecute(Object resp) {
                if (!CameraPreviewActivity.this.isDestroyed() && !CameraPreviewActivity.this.isFinishing()
                        && ((ApiEvent) resp).code != 0) {
                    previewView.toggleMirror();
                }
            }

            @Override
            public ApiEvent doInBackground(Object params) {
                if (device.params.rearMirror != -1) {
                    boolean mirror = device.params.rearMirror == 0;
                    return cameraService.cmdSender.setRearMirror(device, mirror);
                }
                return new ApiEvent(-1);
            }
        }.execute();
    }

    /**
     * Plays the fly-in of the captured frame into the thumbnail and hides it 3 s later. It runs
     * only when takeSnapshot tagged the thumbnail with Boolean true, meaning a frame was drawn
     * into it.
     */
    public final void showSnapshotThumb(final RemoteFile rmFile) {
        if (snapshotThumb.getTag() == null||!((Boolean) snapshotThumb.getTag()))
        {
            return;
        }
        AnimationSet animation = new AnimationSet(false);
        // The set and its scale both last 350 ms in portrait and 200 ms in landscape.
        animation.setDuration(isPortrait() ? 350 : 200);

        if(isPortrait())
        {
            View acitonbarVer=findViewById(R.id.acitonbar_layout_ver);
            View rootView=findViewById(R.id.root_view);
            // RELATIVE_TO_SELF makes the start offset a multiple of the thumbnail's own height:
            // e.g. root 2200 px, surface 607 px and action bar 150 px give (2200 - 607 - 150) /
            // 607 ≈ 2.38, so the thumbnail starts about 2.38 of its heights above its resting
            // place.
            float yFromDelta=(rootView.getHeight()-surfaceLayout.getHeight()-acitonbarVer.getHeight())*1.0f
                    /surfaceLayout.getHeight();
            animation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -yFromDelta,
                    Animation.RELATIVE_TO_SELF, 0));
        }

        // The scale starts at the surface-to-thumbnail ratio and ends at 1, pivoting on the
        // thumbnail's bottom-left corner: e.g. a 1080 × 607 surface and a 216 × 122 thumbnail
        // start at 5.0 by about 4.98.
        float scaleX = surfaceLayout.getWidth() * 1.0f / snapshotThumb.getWidth();
        float scaleY = surfaceLayout.getHeight() * 1.0f / snapshotThumb.getHeight();
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                scaleX, 1, scaleY, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        scaleAnimation.setDuration(isPortrait() ? 350 : 200);
        animation.addAnimation(scaleAnimation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        // The tag now holds the file, or null, that openAlbum reads when the thumbnail is tapped.
        snapshotThumb.setTag(rmFile);
        snapshotThumb.setAnimation(animation);
        snapshotThumb.setVisibility(View.VISIBLE);
        // 3秒后隐藏缩略图
        new BackgroundTask() {

            @Override
            public Object doInBackground(Object params) {
                ThreadUtil.sleep(3000);
                return null;
            }

            // After 3000 ms the thumbnail is hidden and its tag cleared, unless the activity has
            // finished.
            @Override
            public void onPostExecute(Object resp) {
                if (CameraPreviewActivity.this.isDestroyed() || CameraPreviewActivity.this.isFinishing()) {
                    return;
                }


                snapshotThumb.setVisibility(View.GONE);
                snapshotThumb.setTag(null);
            }
        }.execute();
    }

    @Override
    public void onStarted() {
        // A successful start resets the retry count used by onPresenterChanged.
        playerErrorCount = 0;
        Logger.i(TAG, "onPlayerOutput...");
        Bitmap bitmap = player.getCurrentFrame();
        if (bitmap != null) {
            // 没保存快照的时候才更新
            if (snapshotThumb.getVisibility() == View.GONE) {
                cameraService.updatePreviewCachedBitmap(bitmap);
            }
        }
        // After 200 ms the placeholder, overlay and error text are hidden, and the message 3 clock
        // loop starts when the model has OSD enabled.
        runDelayed(() -> {
            surfaceThumb.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            playErrText.setVisibility(View.GONE);

            if(ModelFeatures.isOsdEnabled(device))
            {
                osdLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(3);
            }else
            {
                osdLayout.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Buffering shows the overlay only for non-DVR devices.
     */
    @Override
    public void onBuffering(int progress) {
        if (!SocUtils.isDvrType(device)) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        Logger.i(TAG, "onPlayerBuffering.cache: " + progress);
    }

    @Override
    public void onUrlReady(String url) {
        Logger.i(TAG, "onPlayerEnd.fileName: " + url);
    }

    /**
     * The incoming error is overwritten in both branches, so only the count decides: below
     * maxErrorRetries each error becomes a retry, otherwise the error text. With the default 5,
     * errors one to five in a row each send message 2 after 100 ms to restart, and a sixth, with
     * no onStarted between, shows the error text.
     */
    @Override
    public void onPresenterChanged(PlayerListener.PlayerErrorType error) {
        if (playerErrorCount < maxErrorRetries) {
            playerErrorCount += 1;
            error = PlayerListener.PlayerErrorType.RTSP_ERROR;

            if (device.devType == 7) {
                // For devType 7 every retry flips previewMode between 0 and 1, so the five retries
                // alternate between the two modes. useTcp follows the mode and is true only in
                // mode 1.
                PreviewSettings.previewMode = PreviewSettings.previewMode == 0 ? 1 : 0;
                previewView.useTcp = PreviewSettings.previewMode == 1;
                Logger.i(TAG, "onPlayerError.isUnsupport, change to udp:" + (PreviewSettings.previewMode == 0));
            }
        } else {
            error = PlayerListener.PlayerErrorType.UNKNOWN;
        }

        Logger.i(TAG, "onPlayerError.isUnsupport: " + error + ",count :" + playerErrorCount);
        switch (error) {
            case RTSP_ERROR:
                handler.sendEmptyMessageDelayed(2, 100);
                break;

            default:
                // The overlay goes and the error text shows, which also ends the OSD clock loop in
                // handleMessage.
                loadingLayout.setVisibility(View.GONE);
                playErrText.setVisibility(View.VISIBLE);
                break;
        }
    }
}
