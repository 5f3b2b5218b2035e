/*
 * Opens CameraPreviewActivity on a connected camera of each dialect and drives its buttons,
 * checking both the camera's state and what the screen shows. open starts either a CameraStandIn
 * in the named dialect or, for "icatch", a SimulatedCamera installed at CameraStandIn.HOST. It
 * then points SocCameraDetector at that camera, joins its Wi-Fi, connects and sticks the device,
 * builds the activity and waits until actions are enabled and the stream plays. Actions answer
 * asynchronously, so checks poll with CameraWifi.waitFor, and clickWhenFree waits for
 * actionEnabled before each further click. tearDown undoes open, including the static
 * NovatekDialect delay.
 */
package com.dalterex.app.ui.activity;

import static com.dalterex.app.ui.CameraWifi.join;
import static com.dalterex.app.ui.CameraWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.ShadowLiveSurfaceView;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import app.camera.settings.CameraSettingsManager;
import com.icatchtek.standin.SimulatedCamera;
import stub.camera.CameraStandIn;
import stub.camera.HisiDialect;
import stub.camera.JieliDialect;
import stub.camera.LiveStream;
import stub.camera.MstarDialect;
import stub.camera.NovatekDialect;
import stub.camera.ViiDialect;

/**
 * The live preview of a connected camera (the stand-in on 127.0.0.1; Novatek unless a test names
 * another family), driven by its buttons while it plays the camera's stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLiveSurfaceView.class, ShadowLiveSurfaceView.GL.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewActivityTest {

    // The folder the camera serves; tests count the photo files it gains.
    private File card;
    private CameraStandIn camera;
    // Set only for "icatch"; tearDown uses it being non-null to remove the installed camera.
    private SimulatedCamera icatch;
    // The stream of whichever camera open started. open waits for its streaming count to rise
    // above zero before returning.
    private LiveStream live;
    private CameraService cameraService;
    private Device device;
    private ActivityController<CameraPreviewActivity> controller;
    private CameraPreviewActivity preview;

    /**
     * Starts the camera of the dialect ("icatch": the iCatch SDK's camera), connects it as the
     * camera tab does and opens its preview.
     */
    private void open(String dialect) throws IOException {
        card = Files.createTempDirectory("card").toFile();
        if ("icatch".equals(dialect)) {
            // The "icatch" camera is installed at CameraStandIn.HOST rather than started, and it
            // streams before the preview opens.
            icatch = SimulatedCamera.install(CameraStandIn.HOST);
            icatch.streamLive();
            live = icatch.live;
            // Host only: this branch sets neither a port nor the mail-port property.
            System.setProperty(SocCameraDetector.HOST_PROPERTY, CameraStandIn.HOST);
            join("IC_DASHCAM_01");
        } else {
            camera = CameraStandIn.start(card, dialect);
            live = camera.live;
            System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
            // The mail port is passed too, so the app's mail reader reaches this camera's push
            // socket.
            System.setProperty(SocCameraDetector.MAIL_PORT_PROPERTY, String.valueOf(camera.mailPort()));
            join(camera.ssid);
        }
        cameraService = DalterexSDK.getModule(CameraService.class);
        // The device is discovered, connected and stuck before the activity is built, so the
        // preview starts on a connected device.
        device = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(device);
        cameraService.setDeviceStick(device);

        // setup runs create, start and resume, which starts the preview's playback.
        controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        preview = controller.get();
        // the HiSilicon family has no stream address: nothing plays
        waitFor(() -> preview.actionEnabled && ("hisi".equals(dialect)
                || live.streaming.get() > 0 && preview.loadingLayout.getVisibility() == View.GONE));
    }

    @After
    public void tearDown() {
        // The disconnect test ends the preview itself, so the controller destroys it only if it is
        // still alive.
        if (preview != null && !preview.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (camera != null) {
            camera.stop();
        }
        if (icatch != null) {
            // For "icatch", the settings manager is torn down and the installed camera is removed.
            CameraSettingsManager.getInstance().destroy(false);
            SimulatedCamera.remove(CameraStandIn.HOST);
        }
        // A static delay; reset here so that later tests' settings dumps are not answered late.
        NovatekDialect.settingsDelayMillis = 0;
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
        System.clearProperty(SocCameraDetector.MAIL_PORT_PROPERTY);
    }

    @Test
    public void recordButtonStartsAndStopsTheRecordingWithItsTimer() throws IOException {
        open("nvt");
        assertFalse(camera.recording);
        // The first click starts a recording; the test waits for both the camera state and the
        // success toast.
        preview.findViewById(R.id.iv_record_ver).performClick();
        waitFor(() -> camera.recording && toast(R.string.comm_msg_rec_on_success));
        assertTrue(device.recordInfo.isStarted);
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());
        assertEquals(View.VISIBLE, preview.recDurationText.getVisibility());
        // The timer leaves "--:--" once it counts the recording.
        waitFor(() -> !"--:--".equals(preview.recDurationText.getText().toString()));

        // The second click waits for the first action to free the buttons.
        clickWhenFree(R.id.iv_record_ver);
        waitFor(() -> !camera.recording && toast(R.string.comm_msg_rec_off_success));
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());
        // After stopping, the unrecorded icon shows and the timer is hidden.
        assertEquals(View.GONE, preview.recDurationText.getVisibility());
    }

    @Test
    public void photoButtonTakesAPhotoWithTheShutterSound() throws IOException {
        open("nvt");
        preview.findViewById(R.id.iv_snapshot_ver).performClick();
        waitFor(() -> toast(R.string.comm_msg_snapshot_success));
        // The snapshot adds exactly one file under CARDV/PHOTO.
        String[] photos = new File(card, "CARDV/PHOTO").list();
        assertEquals(1, photos.length);
        // The shutter sound is checked on the preview's soundPool.
        assertTrue(shadowOf(preview.soundPool).wasResourcePlayed(R.raw.snapshot));
        assertEquals(View.GONE, preview.snapshotProgressVer.getVisibility());
    }

    @Test
    public void lockMicAndLensButtonsReachTheCamera() throws IOException {
        // the mic state (in the settings dump) is answered after the preview's first resume
        NovatekDialect.settingsDelayMillis = 500;
        open("nvt");
        // The dialect's settings map, read to check what the mic click wrote.
        Map<Integer, Integer> settings = ((NovatekDialect) camera.dialect).settings;
        // The mic button shows once the delayed settings have arrived, and by then voiceMicrophone
        // has been read as 1.
        waitFor(() -> preview.micVer.getVisibility() == View.VISIBLE);
        assertEquals(1, device.params.voiceMicrophone);
        preview.findViewById(R.id.iv_mic_ver).performClick();
        // Clicking the mic makes settings entry 2007 drop to 0 on the camera.
        waitFor(() -> settings.get(2007) == 0 && toast(R.string.comm_msg_mic_off_success));

        // a recording is locked only while the camera records
        assertEquals(0, cameraService.cmdSender.setMediaRecordStatus(device, true).code);
        // The lock click comes after the recording has been started through cmdSender.
        preview.findViewById(R.id.iv_video_lock_ver).performClick();
        waitFor(() -> ((NovatekDialect) camera.dialect).locks == 1 && toast(R.string.comm_msg_video_lock_success));

        // Switching the lens sets the camera's cameraId to 1, and actions free up again
        // afterwards.
        preview.findViewById(R.id.switch_camera_btn_ver).performClick();
        waitFor(() -> camera.cameraId == 1 && preview.actionEnabled);
        // The camera's stream must play again after the switch.
        waitFor(() -> camera.live.streaming.get() > 0);
    }

    @Test
    public void settingsAndAlbumButtonsOpenTheirScreens() throws IOException {
        open("nvt");
        preview.findViewById(R.id.tv_setting_ver).performClick();
        // Activities started from the preview are recorded by the application's shadow.
        Intent setting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), setting.getComponent().getClassName());
        // Pausing and resuming the controller stands for coming back from the settings screen.
        controller.pause().resume(); // back from the settings: the preview plays again
        // The preview is playing again when uiHistoryStatus reads -1 and actions are free.
        waitFor(() -> device.recordInfo.uiHistoryStatus == -1 && preview.actionEnabled);

        preview.findViewById(R.id.tv_album_ver).performClick();
        // The album opens asynchronously, so the test polls with peek and only then takes the
        // intent with get, which consumes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The preview opens the album on tab 0.
        assertEquals(0, album.getIntExtra("index_tab", -1));
    }

    @Test
    public void snapshotThumbnailOpensTheDownloadOfThePhoto() throws IOException {
        open("nvt");
        preview.findViewById(R.id.iv_snapshot_ver).performClick();
        // After the snapshot, the thumbnail's tag becomes the RemoteFile of the new photo.
        waitFor(() -> preview.actionEnabled && preview.snapshotThumb.getTag() instanceof RemoteFile);
        RemoteFile photo = (RemoteFile) preview.snapshotThumb.getTag();
        // The tag names the only file in CARDV/PHOTO.
        assertEquals(new File(card, "CARDV/PHOTO").list()[0], photo.name);

        preview.snapshotThumb.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), download.getComponent().getClassName());
        List<RemoteFile> files = DalterexSDK.getModule(AlbumService.class).remoteResService.tmpDownFileList;
        // The download screen receives exactly that one photo.
        assertEquals(Collections.singletonList(photo), files);
    }

    @Test
    public void sdCardStateFollowsTheCameraAndItsDisconnectEndsThePreview() throws IOException {
        open("nvt");
        // The card label stays hidden while the card is present.
        assertEquals(View.GONE, preview.findViewById(R.id.tv_sdcard_ver).getVisibility());
        camera.sdInserted = false;
        // The card is removed and then queried, and the label shows the card error text.
        cameraService.cmdSender.sdcardPresentQuery(device);
        waitFor(() -> preview.findViewById(R.id.tv_sdcard_ver).getVisibility() == View.VISIBLE);
        assertEquals(preview.getString(R.string.comm_lable_sdcard_error),
                ((TextView) preview.findViewById(R.id.tv_sdcard_ver)).getText().toString());

        // Disconnecting the device finishes the preview.
        cameraService.deviceDisconnect(device);
        waitFor(preview::isFinishing);
    }

    @Test
    public void hisiPreviewRecordsLocksSwitchesTheMicAndTakesAPhoto() throws IOException {
        open("hisi");
        HisiDialect hisi = (HisiDialect) camera.dialect;
        // On "hisi", the test records, locks while recording and stops, waiting each time for the
        // toast and for actions to free up.
        preview.findViewById(R.id.iv_record_ver).performClick();
        waitFor(() -> camera.recording && toast(R.string.comm_msg_rec_on_success) && preview.actionEnabled);
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());
        preview.findViewById(R.id.iv_video_lock_ver).performClick();
        waitFor(() -> hisi.locks == 1 && toast(R.string.comm_msg_video_lock_success) && preview.actionEnabled);
        preview.findViewById(R.id.iv_record_ver).performClick();
        waitFor(() -> !camera.recording && toast(R.string.comm_msg_rec_off_success) && preview.actionEnabled);
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());

        assertEquals(View.VISIBLE, preview.micVer.getVisibility());
        preview.findViewById(R.id.iv_mic_ver).performClick();
        // The mic click writes "0" to the camera's AUDIO setting.
        waitFor(() -> "0".equals(hisi.settings.get("AUDIO")) && toast(R.string.comm_msg_mic_off_success) && preview.actionEnabled);
        preview.findViewById(R.id.iv_snapshot_ver).performClick();
        waitFor(() -> toast(R.string.comm_msg_snapshot_success));
        // The "hisi" photo lands in the card's photo folder.
        assertEquals(1, new File(card, "photo").list().length);

        // in photo mode the settings open once, after the camera is back in record mode
        clickWhenFree(R.id.tv_setting_ver);
        // Right after the click, no screen has started yet; the settings screen opens only once
        // the camera's work mode is back at 1.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(1, camera.workMode);
        assertEquals(CameraSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viiPreviewPlaysRecordsSwitchesTheMicAndTakesAPhoto() throws IOException {
        open("vii");
        // The dialect's stored values, read to check the mic write.
        Map<String, Integer> values = ((ViiDialect) camera.dialect).values;
        preview.findViewById(R.id.iv_record_ver).performClick();
        waitFor(() -> camera.recording && toast(R.string.comm_msg_rec_on_success) && preview.actionEnabled);
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());
        preview.findViewById(R.id.iv_record_ver).performClick();
        waitFor(() -> !camera.recording && toast(R.string.comm_msg_rec_off_success) && preview.actionEnabled);
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());

        // On "vii", the lock control is hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.layout_video_lock_ver).getVisibility());
        assertEquals(View.VISIBLE, preview.micVer.getVisibility());
        preview.findViewById(R.id.iv_mic_ver).performClick();
        waitFor(() -> values.get("mic") == 0 && toast(R.string.comm_msg_mic_off_success) && preview.actionEnabled);
        preview.findViewById(R.id.iv_snapshot_ver).performClick();
        waitFor(() -> toast(R.string.comm_msg_snapshot_success));
        // The "vii" photo lands under event/.
        assertEquals(1, new File(card, "event").list().length);
    }

    @Test
    public void mstarPreviewPlaysRecordsTakesPhotosAndLocks() throws IOException {
        open("mstar");
        // the camera stood by at connect and the router started its recording: the screen shows it
        assertTrue(camera.recording);
        // The record indicator already shows at open, because the camera was recording at connect.
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());
        // Locking happens while the camera records.
        clickWhenFree(R.id.iv_video_lock_ver);
        waitFor(() -> ((MstarDialect) camera.dialect).locks == 1 && toast(R.string.comm_msg_video_lock_success));

        preview.findViewById(R.id.iv_record_ver).performClick();
        waitFor(() -> !camera.recording && toast(R.string.comm_msg_rec_off_success));
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());
        // A stop followed by a restart, each confirmed by its toast and its indicator.
        clickWhenFree(R.id.iv_record_ver);
        waitFor(() -> camera.recording && toast(R.string.comm_msg_rec_on_success));
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());

        clickWhenFree(R.id.iv_snapshot_ver);
        waitFor(() -> toast(R.string.comm_msg_snapshot_success));
        // The "mstar" photo lands in SD/Photo/F.
        assertEquals(1, new File(card, "SD/Photo/F").list().length);
        clickWhenFree(R.id.iv_mic_ver);
        // The mic click sets the camera's SoundRecord menu entry to "OFF".
        waitFor(() -> "OFF".equals(((MstarDialect) camera.dialect).menu.get("SoundRecord")) && toast(R.string.comm_msg_mic_off_success));
    }

    @Test
    public void jieliPreviewPlaysAndRecordsWithoutPhotoOrLock() throws IOException {
        open("jieli");
        // On "jieli", the preview opens unrecorded with the lock and snapshot controls hidden.
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.layout_video_lock_ver).getVisibility());
        assertEquals(View.GONE, preview.snapshotLayoutVer.getVisibility());

        clickWhenFree(R.id.iv_record_ver);
        waitFor(() -> camera.recording && toast(R.string.comm_msg_rec_on_success));
        // After recording starts, the test waits for the stream and the record indicator before it
        // stops the recording.
        waitFor(() -> live.streaming.get() > 0 && preview.recStatusRecord.getVisibility() == View.VISIBLE);
        clickWhenFree(R.id.iv_record_ver);
        waitFor(() -> !camera.recording && toast(R.string.comm_msg_rec_off_success));
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());
        clickWhenFree(R.id.iv_mic_ver);
        // The mic click stores "0" under the camera's VIDEO_MIC "mic" setting.
        waitFor(() -> "0".equals(((JieliDialect) camera.dialect).setting("VIDEO_MIC", "mic")) && toast(R.string.comm_msg_mic_off_success));
    }

    @Test
    public void icatchPreviewPlaysRecordsAndTakesPhotosWithoutLock() throws IOException {
        open("icatch");
        // The "icatch" camera is recording at connect, and the indicator shows it.
        assertTrue(icatch.recording);
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.layout_video_lock_ver).getVisibility());

        clickWhenFree(R.id.iv_record_ver);
        waitFor(() -> !icatch.recording && toast(R.string.comm_msg_rec_off_success));
        assertEquals(View.VISIBLE, preview.recStatusUnrecord.getVisibility());
        clickWhenFree(R.id.iv_record_ver);
        waitFor(() -> icatch.recording && toast(R.string.comm_msg_rec_on_success));
        assertEquals(View.VISIBLE, preview.recStatusRecord.getVisibility());

        clickWhenFree(R.id.iv_snapshot_ver);
        waitFor(() -> toast(R.string.comm_msg_snapshot_success));
        // After the snapshot, icatch.files(1) holds exactly one file.
        assertEquals(1, icatch.files(1).size());
        clickWhenFree(R.id.iv_mic_ver);
        // The mic property, read with a default of -1, becomes 0.
        waitFor(() -> icatch.getInt(SimulatedCamera.PROP_MIC, -1) == 0 && toast(R.string.comm_msg_mic_off_success));
    }

    /** Clicks the preview's action once its actions are free again (the last one has answered). */
    private void clickWhenFree(int id) {
        // Waits for the previous action to free the buttons before clicking.
        waitFor(() -> preview.actionEnabled);
        preview.findViewById(id).performClick();
    }

    private boolean toast(int res) {
        // Only the latest toast is compared, so this is true just while the toast for res is the
        // newest one shown.
        return preview.getString(res).equals(ShadowToast.getTextOfLatestToast());
    }
}
