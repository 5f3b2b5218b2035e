/*
 * Drives live preview of a camera device. Each public action except updateLayout and
 * getCurrentFrame submits a named task to TaskRunner, which sends commands through the camera
 * service's command sender and then works the player inherited from PlayerPresenter. startPlay
 * sets up the work mode and recording state before it enables preview and opens the live URL.
 * stopPlay and release disable preview and clear the service's isPreviewRunning flag.
 * resumeRecordStatus restores the recording state saved in uiHistoryStatus, where -1 means nothing
 * is saved.
 */
package app.ui.player.presenter;

import app.core.camera.mode.WorkModeUtil;
import app.detect.preview.PreviewSettings;
import app.core.camera.feature.DeviceFeature;
import app.base.util.Logger;
import app.base.util.NamedTask;
import app.util.StringUtils;
import app.base.util.ThreadUtil;
import app.common.TaskRunner;
import app.player.rtsp.RtspDirectPlayer;
import app.player.rtsp.RtspMediaPlayer;
import app.player.rtsp.StreamPlayer;
import app.kit.base.net.message.ApiEvent;
import app.media.player.decoder.stream.Decoder;
import app.media.view.AbsPlayer;
import app.media.view.DataPortPlayer;
import org.greenrobot.eventbus.EventBus;

import android.graphics.Bitmap;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;

public class LivePlayerPresenter extends PlayerPresenter {
    public CameraService cameraService = DalterexSDK.getModule(CameraService.class);

    public LivePlayerPresenter(AbsPlayerUiActivity activity, AbsPlayer player, PlayerListener listener) {
        super(activity, player, listener);
    }

    /**
     * The work runs in the submitted task, not on the caller's thread; any exception is logged and
     * the preview simply does not open.
     */
    public void startPlay(final Device device) {
        TaskRunner.prepare();
        TaskRunner.submit(new NamedTask("toPlayLive") {
            @Override
            public void vrun() {
                try {
                    // True when the service was in any mode other than 1 before this call; it is
                    // used only to decide the extra wait below.
                    boolean isFirst = cameraService.curWorkMode != 1;
                    if (device.devApiType == 1) {
                        cameraService.swithchWorkMode(device, 1);
                        // For one brand and model pair, the first switch into mode 1 is followed
                        // by a 2 s pause before further commands.
                        if (isFirst && !StringUtils.isEmpty(device.brand) && device.brand.equals("WJC")
                                && !StringUtils.isEmpty(device.model) && device.model.equals("3970")) {
                            ThreadUtil.sleep(2000);
                        }
                    } else if (cameraService.curWorkMode == 2) {
                        if (device.devApiType == 7) {
                            cameraService.swithchWorkMode(device, WorkModeUtil.toWorkMode(PreviewSettings.curCaptureOrRecordMode, false));
                        } else {
                            cameraService.swithchWorkMode(device, 1);
                        }
                    }

                    // Devices that need it have recording paused while preview is set up. Type 9
                    // devices instead get recording forced on and their saved state dropped, so
                    // nothing is restored later. All other devices have any saved state restored
                    // right away.
                    if (DeviceFeature.needPauseRecordForPreview(device)) {
                        if (device.recordInfo.isStarted) {
                            cameraService.cmdSender.setMediaRecordStatus(device, false);
                        }
                    } else {
                        if (device.devApiType == 9) {
                            cameraService.cmdSender.setMediaRecordStatus(device, true);
                            device.recordInfo.uiHistoryStatus = -1;
                        } else {
                            resumeRecordStatus(device);
                        }
                    }

                    cameraService.cmdSender.setMediaPreviewStatus(device, true);
                    ((DataPortPlayer) player).setDataPort(device.avDataPort);
                    player.postLayout();

                    //get live data url
                    String liveUrl = device.getLiveUrl();
                    if (!StringUtils.isEmpty(liveUrl)) {
                        // The running flag is set only when open returns 0; any other result
                        // leaves it as it was.
                        if (player.open(liveUrl, 0) == 0) {
                            cameraService.isPreviewRunning = true;
                        }
                    } else {
                        Logger.error(tag, "get url failed:" + liveUrl);
                    }

                    // resume the record status only after the preview has been opened
                    if (DeviceFeature.needPauseRecordForPreview(device)) {
                        // The 2 s wait gives the preview stream time before recording is turned
                        // back on; this also runs when the URL was empty or open failed.
                        ThreadUtil.sleep(2000);
                        resumeRecordStatus(device);
                    }
                } catch (Exception e) {
                    Logger.exception(tag, e);
                }
            }
        });
    }

    /**
     * Cycles the device's preview off and on with a 400 ms gap and reopens the player on the live
     * URL, skipping the player steps once release has cleared the player.
     */
    public void restartPlay(final Device device) {
        TaskRunner.prepare();
        TaskRunner.submit(new NamedTask("toRestart") {
            @Override
            public void vrun() {
                try {
                    if (player != null) player.stop();
                    cameraService.cmdSender.setMediaPreviewStatus(device, false);
                    ThreadUtil.sleep(400);
                    cameraService.cmdSender.setMediaPreviewStatus(device, true);
                    if (player != null) {
                        ((DataPortPlayer) player).setDataPort(device.avDataPort);
                        if (activity != null) {
                            // Portrait uses the 16:9 surface and landscape fits horizontally;
                            // without an activity the horizontal fit is used.
                            player.setScaleMode(activity.isPortrait() ? AbsPlayer.SURFACE_16_9 : AbsPlayer.SURFACE_FIT_HORIZONTAL);
                        } else {
                            player.setScaleMode(AbsPlayer.SURFACE_FIT_HORIZONTAL);
                        }
                        player.postLayout();
                        //get media url
                        String mediaUrl = device.getLiveUrl();
                        if (!StringUtils.isEmpty(mediaUrl)) {
                            player.open(device.getLiveUrl(), 0);
                        } else {
                            Logger.error(tag, "fet url failed:" + mediaUrl);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(tag, e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; full screen maps to the 16:9 surface, otherwise the horizontal
     * fit is used.
     */
    @Deprecated
    public void updateLayout(int surfaceViewParentWidth, int surfaceViewParentHeight, boolean isFullScreen) {
        if (player != null) {
            player.setSurfaceParentWidth(surfaceViewParentWidth);
            player.setSurfaceParentHeight(surfaceViewParentHeight);
            player.setScaleMode(isFullScreen ? AbsPlayer.SURFACE_16_9 : AbsPlayer.SURFACE_FIT_HORIZONTAL);
            player.postLayout();
        }
    }

    /**
     * Returns null for a portrait stream, for a player type not handled below, when no decoder is
     * available, or when reading the frame throws.
     */
    public Bitmap getCurrentFrame() {
        if (player.videoHeight > player.videoWidth) {
            return null;
        }

        try {
            Decoder decoder = null;
            if (player instanceof RtspMediaPlayer) {
                decoder = ((RtspMediaPlayer) player).getLive().decoder;
            } else if (player instanceof RtspDirectPlayer) {
                decoder = ((RtspDirectPlayer) player).decoder;
            } else if (player instanceof StreamPlayer) {
                return ((StreamPlayer) player).captureFrame();
            }

            if (decoder != null) {
                return decoder.getFrameBitmap();
            }
        } catch (Exception e) {
            Logger.exception(tag, e);
        }

        return null;
    }

    public void stopPlay() {
        // Stays true until the task below has run, so stopPreview waits for the stop.
        cameraService.isPreviewRunning = true;
        TaskRunner.prepare();
        TaskRunner.submit(new NamedTask("toStop") {
            @Override
            public void vrun() {
                // Once release() has cleared the player, only the running flag is cleared.
                if (player != null) {
                    player.stop();
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class).curConnectedDevice, false);
                }
                DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
            }
        });
    }

    /**
     * Example: saved status 1 with recording stopped sends a start command, retried once after 300
     * ms if it fails; on success it posts a CameraEBusMsg carrying isStarted as read after the
     * command. Saved status 0 while stopped sends nothing. The saved status is reset to -1 in
     * every case.
     */
    public final void resumeRecordStatus(Device device) {
        if (device.recordInfo.uiHistoryStatus != -1
                && (device.recordInfo.uiHistoryStatus != (device.recordInfo.isStarted ? 1 : 0))) {
            Logger.debug(tag, "player resume rec status 1");
            ApiEvent resumeEvent = cameraService.cmdSender.setMediaRecordStatus(device,
                    device.recordInfo.uiHistoryStatus == 1);
            if (!resumeEvent.isSuccess()) {
                ThreadUtil.sleep(300);
                resumeEvent = cameraService.cmdSender.setMediaRecordStatus(device,
                        device.recordInfo.uiHistoryStatus == 1);
            }
            if (resumeEvent.isSuccess()) {
                EventBus.getDefault().post(new CameraEBusMsg(264449, device.recordInfo.isStarted));
            }
        }
        device.recordInfo.uiHistoryStatus = -1;
        Logger.debug(tag, "player resume rec status 2");
    }

    @Override
    public void release() {
        super.release();

        // Teardown runs as a task after the event handler is unregistered; nulling the player
        // makes later stopPlay or restartPlay tasks skip their player calls.
        TaskRunner.prepare();
        TaskRunner.submit(new NamedTask("toDestroy") {
            @Override
            public void vrun() {
                if (player != null) {
                    player.detachView();
                    player = null;
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class).curConnectedDevice, false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
                }
            }
        });
    }
}
