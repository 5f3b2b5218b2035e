/*
 * Plays one remote camera video on a TextureView and offers pause and resume, rotation, delete,
 * download and snapshot actions. onCreate binds the views, and loadFileInfo reads the selected
 * file and wraps the shared PlaybackControl in a MediaWrapper. Once the texture's surface exists,
 * initSurface sizes the renderer and togglePlayback starts the stream. The mode field moves from
 * idle to play on a successful start, between play and pause only when the control call succeeds,
 * and back to idle on stop, release or event 69. Camera events reach pancamListener, which is
 * registered per stream, and are passed to the main-thread handler or runOnUiThread before any
 * view changes.
 */
package com.dalterex.app.ui.activity;

import app.camera.settings.CameraSettingsManager;
import app.camera.settings.operator.PlaybackControl;
import app.camera.settings.param.PositionListener;
import app.camera.settings.param.MediaWrapper;
import app.util.StringUtils;
import app.kit.client.ui.task.DeleteVideoTask;
import base.kit.app.ui.common.ActivityTracker;
import lib.common.app.ui.util.ScreenUtils;
import base.kit.app.ui.util.DialogFactory;
import base.kit.app.ui.widget.dialog.BaseDialog;
import app.base.util.Logger;
import app.task.BackgroundTask;
import app.core.sdk.media.utils.BitmapUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.pancam.customer.type.ICatchGLEvent;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ICatchPlayerActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "ICatchPlayerActivity";
    /**
     * Values of mode. togglePlayback uses the current value to choose whether to start, resume or
     * pause.
     */
    public static final int MODE_VIDEO_IDLE = 0;
    public static final int MODE_VIDEO_PLAY = 1;
    public static final int MODE_VIDEO_PAUSE = 2;
    /**
     * Codes for Message.what. Only the handler acts on them, so the camera callbacks and the
     * position listener never touch views directly.
     */
    public static final int MSG_BUFFER_DONE = 1;
    public static final int MSG_BUFFER_ING = 2;
    public static final int MSG_TIME_UPDATE = 3;
    public static final int MSG_PLAY_END = 4;

    public Surface surface;
    public Context context;
    public int mode = MODE_VIDEO_IDLE;
    /**
     * True from a successful play call until event 69 ends the stream. While it is false, event 71
     * is ignored and event 72 only hides the spinner.
     */
    public boolean playing = false;
    public TextureView textureView;
    public ViewGroup actionLayout;
    public ImageView pauseButton;
    public ImageView screenSwitchButton;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public ProgressBar progressBar;
    public ViewGroup deleteLayout;
    public ViewGroup downloadLayout;
    public ViewGroup snapshotLayout;
    public ViewGroup portraitMenu;
    public ViewGroup landscapeMenu;
    public ViewGroup titleBar;
    public TextView titleText;
    public ImageView backButton;
    public RemoteFile file;
    public AlbumService albumService;
    /**
     * -1 means the duration is unknown, and loadFileInfo then hides both time labels.
     * togglePlayback later overwrites it with the scaled value from playbackControl.
     */
    public long fileDuration = -1;
    /**
     * Guards snapshot so that only one capture task runs at a time. It is cleared in the task's
     * onPostExecute whatever the result.
     */
    public boolean snapshotInProgress = false;
    public ImageView landscapeDownloadButton;
    public ImageView landscapeSnapshotButton;
    /**
     * Set while frames are expected to stream. Event 71 shows the spinner only while this is true.
     */
    public Boolean streaming = false;
    /**
     * Time of the last back press that was not treated as a repeat. It starts at 0, so the first
     * check never counts as recent.
     */
    public long lastBackPressTime;
    /**
     * Zero until known. updateSurfaceSize falls back to a 16:9 ratio while either dimension is
     * zero, and initSurface substitutes 1080x1920 when the file reports no size.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Set once the first buffering phase ends.
     */
    public boolean bufferDone;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it binds to the main looper and every case below runs there.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_BUFFER_DONE:
                    progressBar.setVisibility(View.GONE);
                    pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_play));
                    bufferDone = true;
                    break;
                case MSG_BUFFER_ING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MSG_TIME_UPDATE:
                    // arg1 holds whole seconds because the position listener truncates them. For
                    // example, 12.7 s arrives as 12 and is formatted as 12000 ms.
                    int timeInSeconds = message.arg1;
                    currentTimeText.setText(StringUtils.formatTime(timeInSeconds * 1000));
                    break;
                case MSG_PLAY_END:
                    // Posted after event 69 stops the stream. It sets the same icon that
                    // pausePlayback uses, so the button no longer shows the playing icon.
                    pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_pause));
                    break;

            }
        }
    };
    public PlaybackControl playbackControl;
    public MediaWrapper mediaWrapper;

    /**
     * A single instance is registered for events 67, 69, 71 and 72, so it branches on the event
     * ID.
     */
    public ICatchIPancamListener pancamListener = new ICatchIPancamListener() {
        public void eventNotify(ICatchGLEvent event) {
            Logger.debug(TAG, "EVENT ID:" + event.getEventID());

            // Event 71 is ignored when no stream is playing. While streaming it posts
            // MSG_BUFFER_ING so the spinner shows again.
            if (event.getEventID() == 71) {
                if (!playing) {
                    return;
                }
                if (streaming) {
                    Message msg = Message.obtain();
                    msg.what = MSG_BUFFER_ING;
                    msg.arg1 = (int) event.getLongValue1();
                    handler.sendMessage(msg);
                }
            } else if (event.getEventID() == 72) {
                // When playback is not active, this event only hides the spinner and marks
                // buffering as done.
                if (!playing) {
                    handler.sendEmptyMessage(MSG_BUFFER_DONE);
                    return;
                }
                // longValue1 selects the data type. A value of 1 sets streaming so later 71 events
                // show the spinner; a value of 2 hides the spinner and clears streaming, so
                // further 71 events are ignored.
                int dataType = (int) event.getLongValue1();
                if (dataType == 1)
                {
                    streaming = true;
                } else if (dataType == 2)
                {
                    handler.sendEmptyMessage(MSG_BUFFER_DONE);
                    streaming = false;
                    Logger.debug(TAG, "the tcp first frame is come.");
                }

            } else if (event.getEventID() == 69) {
                // Runs on the UI thread because it touches views and the stream. The listeners are
                // removed first so no more events arrive during teardown.
                ICatchPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unregisterListeners();
                        // Tears down only if a stream was started. Mode returns to idle, so the
                        // next tap on the pause button starts playback again through
                        // togglePlayback's idle branch.
                        if (mode == MODE_VIDEO_PLAY || mode == MODE_VIDEO_PAUSE) {
                            playing = false;
                            stopVideoStream();
                            mode = MODE_VIDEO_IDLE;
                            handler.sendEmptyMessage(MSG_PLAY_END);
                        }
                    }
                });
            } else if (event.getEventID() == 67) {
                double ptsInSeconds = event.getDoubleValue1();
            } else {
                event.getEventID();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The stream is stopped and the listeners removed before finishActivity decides whether to
        // call finish.
        super.onBackPressed();
        stopVideoStream();
        unregisterListeners();
        finishActivity();
    }

    @Override
    public void onActionBack(View v) {
        // In landscape, back rotates the screen to portrait instead of leaving the player.
        if (isLandscape()) {
            onActionOrientation(v);
        } else {
            onBackPressed();
        }
    }

    public void onActionOrientation(View v) {
        if (isLandscape()) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }


    @Override
    public void onClick(View v) {
        // The screen-switch button both toggles the overlay and rotates the screen. Delete,
        // download and snapshot each map a portrait view and a landscape view to one handler.
        switch (v.getId()) {
            case R.id.player_texture_surface:
                toggleControls();
                break;
            case R.id.iv_pause_video:
                togglePlayback();
                break;
            case R.id.tv_play_screen_switch:
                toggleControls();
                onActionOrientation(v);
                break;

            case R.id.file_delete_btn_lay:
            case R.id.btn_title_album_delete:
                showDeleteDialog();
                break;
            case R.id.file_download_btn_lay:
            case R.id.landscape_file_download:
                download();
                break;
            case R.id.file_snapshot_btn_lay:
            case R.id.landscape_file_snapshot:
                snapshot();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dark status bar style applies only when status_bar_black is non-empty and the screen
        // is portrait, so each rotation recomputes it.
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)) && isPortrait());
        updateLayout();

        ImageView screenSwitch = findViewById(R.id.tv_play_screen_switch);
        if (screenSwitch != null) {
            // The icon follows the new orientation so it always offers the opposite one.
            screenSwitch.setImageResource(isLandscape() ? R.drawable.video_btn_recovery : R.drawable.video_btn_recovery02);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the handler, which loads drawables through it.
        context = this;

        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)) && isPortrait());

        setContentView(R.layout.activity_icatch_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the sensor rotate the screen. onConfigurationChanged then adjusts the layout to
        // match.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        titleText = (TextView) findViewById(R.id.tv_album_title);
        titleBar = (ViewGroup) findViewById(R.id.activity_title_bar);
        backButton = (ImageView) findViewById(R.id.btn_album_page_back);
        currentTimeText = (TextView) findViewById(R.id.tv_current_video_time);
        totalTimeText = (TextView) findViewById(R.id.tv_total_video_time);

        textureView = (TextureView) findViewById(R.id.player_texture_surface);
        actionLayout = (ViewGroup) findViewById(R.id.ll_player_action_layout);
        // The action overlay starts hidden until a tap on the video calls toggleControls.
        actionLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.wait_progress);

        portraitMenu = (ViewGroup) findViewById(R.id.protrait_ctrl_menu);
        deleteLayout = (ViewGroup) findViewById(R.id.file_delete_btn_lay);
        downloadLayout = (ViewGroup) findViewById(R.id.file_download_btn_lay);
        snapshotLayout = (ViewGroup) findViewById(R.id.file_snapshot_btn_lay);

        landscapeMenu = (ViewGroup) findViewById(R.id.landscape_ctrl_menu);
        landscapeDownloadButton = (ImageView) findViewById(R.id.landscape_file_download);
        landscapeSnapshotButton = (ImageView) findViewById(R.id.landscape_file_snapshot);

        pauseButton = (ImageView) findViewById(R.id.iv_pause_video);
        screenSwitchButton = (ImageView) findViewById(R.id.tv_play_screen_switch);

        textureView.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        screenSwitchButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        snapshotLayout.setOnClickListener(this);
        landscapeSnapshotButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        landscapeDownloadButton.setOnClickListener(this);


        // Playback starts only after the texture's surface becomes available. A Surface is wrapped
        // around it, the renderer is set up and sized, and then togglePlayback starts the stream
        // because mode is still idle.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.debug(TAG, "[onSurfaceTextureAvailable] width:" + width + ",height:" + height);
                surface = new Surface(surfaceTexture);
                initSurface();
                togglePlayback();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.debug(TAG, "[onSurfaceTextureSizeChanged] width:" + width + ",height:" + height);
                onSurfaceSizeChanged(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                // releasePlayer also runs from onDestroy.
                releasePlayer(1);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        textureView.setKeepScreenOn(true);
        // Reads the file and creates mediaWrapper. initSurface and togglePlayback use both, so
        // this must complete before the surface callback fires.
        loadFileInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onResume.
        ActivityTracker.getInstance().unregister(this);
        releasePlayer(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.getInstance().register(this);
    }

    /**
     * Does nothing without a playback control. Otherwise it adds the same listener for the four
     * event IDs that unregisterListeners removes.
     */
    public void registerListeners() {
        if (playbackControl == null) {
            return;
        }
        CameraSettingsManager.getInstance().eventDispatcher.addListener(67, pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(69, pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(72, pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.addListener(71, pancamListener);
    }

    public void showDeleteDialog() {
        // Deletion runs in DeleteVideoTask only after the user confirms, and the dialog is
        // dismissed first.
        final BaseDialog confirmDialog = DialogFactory.createConfirmDialog(
                this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        confirmDialog.setConfirmText(getString(R.string.comm_btn_delete));
        confirmDialog.setConfirmColor(R.color.color_EB1E1E);
        confirmDialog.setOnConfirmListener(v -> {
            confirmDialog.dismiss();
            new DeleteVideoTask(this).execute();
        });
        confirmDialog.show();
    }

    /**
     * Acts according to mode. From idle it starts the stream, from pause it resumes, and from play
     * it pauses.
     */
    public void togglePlayback() {

        if (mode == MODE_VIDEO_IDLE) {
            Logger.debug(TAG, "start play video");

            registerListeners();
            // Forwards each position update through the handler, because the callback thread is
            // not assumed to be the UI thread.
            mediaWrapper.setPositionListener(new PositionListener() {
                @Override
                public void onPositionChanged(double timeInSeconds) {
                    Logger.debug(TAG, "onFramePtsChanged:" + timeInSeconds);
                    Message msg = Message.obtain();
                    msg.what = MSG_TIME_UPDATE;
                    msg.arg1 = (int) timeInSeconds;
                    handler.sendMessage(msg);
                }
            });
            try {
                // On a false return or an unsupported format, this returns before mode changes, so
                // mode stays idle and a later tap tries to start again.
                if (!mediaWrapper.play(this.file.iCatchFile, false, true)) {
                    Logger.error(TAG, "failed to startPlaybackStream");
                    return;
                }
            } catch (IchGLFormatNotSupportedException e) {
                Logger.error(TAG, "failed to startPlaybackStream");
                return;
            }


            // The progress bar stays visible until event 72 with data type 2 posts
            // MSG_BUFFER_DONE.
            mode = MODE_VIDEO_PLAY;
            progressBar.setVisibility(View.VISIBLE);
            streaming = true;
            playing = true;

            fileDuration = playbackControl.getDuration();
            // Integer math multiplies by 1000 and then divides by 100. For example, 12345 becomes
            // 12345000 and then 123450, which formatTime renders in the total label.
            fileDuration = fileDuration * 1000 / 100;
            totalTimeText.setText("/" + StringUtils.formatTime(fileDuration));
            Logger.debug(TAG, "end getLength = " + fileDuration);
        } else if (mode == MODE_VIDEO_PAUSE) {
            resumePlayback();
        } else if (mode == MODE_VIDEO_PLAY) {
            pausePlayback();
        }
    }

    public void unregisterListeners() {
        if (playbackControl == null) {
            return;
        }
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(67, pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(69, pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(72, pancamListener);
        CameraSettingsManager.getInstance().eventDispatcher.removeListener(71, pancamListener);
    }

    /**
     * If the control refuses to pause, the icon and mode stay unchanged so the UI still matches
     * the stream.
     */
    public final void pausePlayback() {
        Logger.debug(TAG, "begin pause the playing");

        if (!playbackControl.pausePlayback()) {
            Logger.debug(TAG, "failed to pausePlayback");
            return;
        }
        pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_pause));
        mode = MODE_VIDEO_PAUSE;
    }

    /**
     * Mirrors pausePlayback. The icon and mode change only after the control confirms the resume.
     */
    public final void resumePlayback() {
        Logger.debug(TAG, "mode == MODE_VIDEO_PAUSE");
        if (!playbackControl.resumePlayback()) {
            Logger.debug(TAG, "failed to resumePlayback");
            return;
        }
        pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_play));
        mode = MODE_VIDEO_PLAY;
    }

    /**
     * With isAuto the bars, title and landscape menu all follow visible. Without it the bars and
     * title are forced visible and the landscape menu is hidden, which is the portrait
     * arrangement.
     */
    public void setControlsVisible(boolean visible, boolean isAuto) {
        if (isAuto) {
            setBarsVisible(visible);
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            landscapeMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            setBarsVisible(true);
            titleBar.setVisibility(View.VISIBLE);
            landscapeMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Always flips the action overlay. In landscape it also shows or hides the bars, title and
     * landscape menu together; in portrait those are left alone.
     */
    public final void toggleControls() {
        if (actionLayout.getVisibility() != View.VISIBLE) {
            actionLayout.setVisibility(View.VISIBLE);
            if (isLandscape()) {
                setControlsVisible(true, true);
            }
        } else {
            actionLayout.setVisibility(View.GONE);
            if (isLandscape()) {
                setControlsVisible(false, true);
            }
        }
    }

    /**
     * Returns mode to idle but keeps the wrapper, unlike releasePlayer, which also releases it.
     */
    public void stopVideoStream() {
        Logger.debug(TAG, "Begin stopVideoStream");
        unregisterListeners();
        mediaWrapper.stop();
        mode = MODE_VIDEO_IDLE;
        Logger.debug(TAG, "End stopVideoStream");
    }

    /**
     * Portrait shows the portrait menu, forces the bars and title visible, and uses dark title
     * colours on a clear action bar. Landscape hides the menu and controls and uses white on a
     * rounded gray bar. Both paths then resize the surface.
     */
    public final void updateLayout() {
        if (isPortrait()) {
            portraitMenu.setVisibility(View.VISIBLE);
            setControlsVisible(true, false);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleText.setTextColor(getColor(R.color.color_2b2f33));
            backButton.setImageResource(R.drawable.common_nav_back_black);
        } else {
            portraitMenu.setVisibility(View.GONE);
            setControlsVisible(false, true);
            titleText.setTextColor(getColor(R.color.white_full));
            backButton.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        updateSurfaceSize();
    }

    /**
     * In portrait the view spans the screen width and takes its height from the video's aspect
     * ratio. For example, a 1080 px width with a 1920x1080 video gives 1080*1080/1920 = 607 px,
     * and the renderer is resized to the same box.
     */
    public final void updateSurfaceSize() {
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textureView.getLayoutParams();
        if (isPortrait()) {
            lp.width = metrics.widthPixels;
            if (0 != videoHeight && 0 != videoWidth) {
                lp.height = lp.width*videoHeight/videoWidth;
            } else {
                // Used while either dimension is still zero, as when a rotation lays out the view
                // before initSurface has run. A 1080 px width gives 607 px here as well.
                lp.height = lp.width * 9 / 16;
            }
            lp.topMargin = 0;
            mediaWrapper.resize(lp.width, lp.height);
        } else {
            // The view fills its parent while the renderer is sized to the whole display.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.topMargin = 0;
            mediaWrapper.resize(metrics.widthPixels, metrics.heightPixels);
        }
        textureView.setLayoutParams(lp);
        Logger.debug(TAG, "update surfaceview size,width:" + lp.width + ",height:" + lp.height);
    }


    /**
     * Removes the listeners, sets the wrapper state, and then stops and releases it. It is reached
     * from both onSurfaceTextureDestroyed and onDestroy.
     */
    public void releasePlayer(int state) {
        unregisterListeners();
        mediaWrapper.setState(state);
        mediaWrapper.stop();
        mediaWrapper.release();
        mode = MODE_VIDEO_IDLE;
    }

    @Override
    public void onActionbarBack() {
        onBackPressed();
    }

    /**
     * Keeps the renderer's size in step with the texture and redraws it at the new size.
     */
    public void onSurfaceSizeChanged(int width, int height) {
        mediaWrapper.resize(width,height);
        mediaWrapper.refresh();
    }

    /**
     * The shared download list is cleared before this file is added, so the download screen opens
     * with exactly one entry. A file already downloaded only gets a toast.
     */
    public final void download() {
        if (!file.isDownloaded()) {
            Intent intent = new Intent(this, FileDownloadActivity.class);
            Bundle bundle = new Bundle();
            albumService.remoteResService.tmpDownFileList.clear();
            albumService.remoteResService.tmpDownFileList.add(file);
            intent.putExtras(bundle);
            startActivity(intent);
            // In landscape this only rotates the screen to portrait; in portrait it leaves the
            // player through onBackPressed.
            onActionBack(null);
        } else {
            showToast(R.string.file_list_item_downloaded);
        }
    }

    public void snapshot() {
        if (snapshotInProgress) {
            return;
        }
        // The name is built from the year, month and day, time of day and zone offset, with a
        // _snap.jpg suffix under USER_IMG_PATH.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
        snapshotInProgress = true;

        String date = df.format(System.currentTimeMillis());
        String fileName = StorageMgr.USER_IMG_PATH + date + "_snap.jpg";

        BackgroundTask<Void, Boolean> snapshotTask = new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void arg) {
                // Returns false when there is no view, no known width or no bitmap, and
                // onPostExecute reports that as a failure.
                if (textureView != null && videoWidth > 0 && videoWidth > 0) {
                    Bitmap bmp = textureView.getBitmap();
                    if (bmp != null) {
                        Logger.info(TAG, "Snapshot success");
                        return BitmapUtils.saveBitmap(bmp, fileName);
                    }
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean result) {
                // On success the saved path is passed to localResService. The in-progress flag is
                // cleared in both cases so another snapshot can start.
                if (result) {
                    showToast(R.string.comm_btn_snapshot_success);
                    albumService.localResService.newFileSave(fileName);
                } else {
                    showToast(R.string.comm_btn_snapshot_failed);
                }

                snapshotInProgress = false;
            }
        };

        snapshotTask.execute();
    }

    /**
     * Reads the file held in remoteResService.tmpFile, sets the title and time labels, and builds
     * mediaWrapper around the shared playbackControl.
     */
    public final void loadFileInfo() {
        albumService = DalterexSDK.getModule(AlbumService.class);
        this.file = albumService.remoteResService.tmpFile;
        fileDuration = this.file.iCatchFile.getFileDuration();
        this.videoWidth = (int) this.file.iCatchFile.getFileWidth();
        this.videoHeight = (int) this.file.iCatchFile.getFileHeight();
        Logger.debug(TAG, "getFileDuration:" + fileDuration);
        titleText.setText(file.name);
        // With a known duration the labels start at 00:00 over the total; with -1 they are hidden
        // but still keep their space.
        if (-1 != fileDuration) {
            currentTimeText.setText("00:00");
            totalTimeText.setText("/" + StringUtils.formatTime(fileDuration));
        } else {
            currentTimeText.setVisibility(View.INVISIBLE);
            totalTimeText.setVisibility(View.INVISIBLE);
        }
        playbackControl = CameraSettingsManager.getInstance().playbackControl;
        mediaWrapper = new MediaWrapper(playbackControl);
    }


    /**
     * Hands the Surface and the file's reported size to the wrapper, then sizes the view and
     * renderer through updateSurfaceSize.
     */
    public void initSurface() {
        Logger.debug(TAG, "begin initSurface");
        mediaWrapper.setupSurface(surface, textureView, file.iCatchFile.getFileWidth(),
                file.iCatchFile.getFileHeight(), false);
        Logger.debug(TAG, "SurfaceViewWidth=" + videoWidth + " SurfaceViewHeight=" + videoHeight);
        // A non-positive size is replaced with 1080x1920, so the portrait ratio is then
        // width*1920/1080. A 1080 px wide screen gives a 1920 px tall view.
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = 1080;
            videoHeight = 1920;
        }
        updateSurfaceSize();
        Logger.debug(TAG, "end initSurface");
    }


    /**
     * Returns true when the previous recorded press was less than 5000 ms ago, and in that case
     * leaves the stored time unchanged. Otherwise it records now and returns false.
     */
    public final boolean isBackPressedRecently() {
        long now = System.currentTimeMillis();
        long timeSinceLastBack = now - lastBackPressTime;

        // Gaps of zero or below count as not recent. For example, starting from 0 the first call
        // records now; a call 3000 ms later returns true, and one 6000 ms after that first call
        // returns false.
        if (timeSinceLastBack > 0 && timeSinceLastBack < 5000) {
            return true;
        }
        lastBackPressTime = now;
        return false;
    }

    /**
     * Calls finish only when isBackPressedRecently reports no press within the last 5000 ms.
     */
    public final void finishActivity() {
        Logger.debug(TAG, "Finish ...");
        if (isBackPressedRecently()) {
            return;
        }
        finish();
    }

}
