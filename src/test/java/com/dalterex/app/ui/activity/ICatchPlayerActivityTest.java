/*
 * Drives ICatchPlayerActivity under Robolectric against a SimulatedCamera installed on a local
 * host. setUp puts one generated clip on that camera and points SocCameraDetector at the host. It
 * then joins a Wi-Fi named like the camera's, and discovers, connects and lists the camera's
 * files, so remoteResService.videoFileList holds the clip. start() hands the first listed video to
 * the player through the shared remote.tmpFile and fires the surface callback itself. tearDown
 * resets the settings singleton, removes the simulated camera and stops the CameraScreens
 * connection, in that order, so the next test starts clean.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.standin.SimulatedCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.camera.settings.CameraSettingsManager;
import base.kit.app.ui.widget.dialog.BaseDialog;
import lib.app.modules.camera.soc.detect.SocCameraDetector;

/**
 * The iCatch player, started as the album starts it on an iCatch camera (the file in
 * RemoteResService.tmpFile), playing through the iCatch SDK stand-in's SimulatedCamera.
 */
@RunWith(RobolectricTestRunner.class)
public class ICatchPlayerActivityTest {
    /**
     * One host is shared by install, the detector property and remove; all three must use the same
     * value, or discovery finds nothing and teardown leaves the camera installed.
     */
    private static final String HOST = "127.0.0.1";

    private SimulatedCamera camera;
    private ICatchFile cameraFile;
    private RemoteResService remote;

    @Before
    public void setUp() throws IOException {
        camera = SimulatedCamera.install(HOST);
        // The clip is generated on disk and read back as bytes so the camera serves it under its
        // own path; the returned ICatchFile is kept for the delete test's exists check.
        File clip = CameraScreens.video(Files.createTempDirectory("clip").toFile(), "CLIP.MP4");
        cameraFile = camera.addFile("/VIDEO/20240101120000.MP4", Files.readAllBytes(clip.toPath()));
        // Must be set before deviceDiscover, which reads it to decide where to look for the
        // camera.
        System.setProperty(SocCameraDetector.HOST_PROPERTY, HOST);
        CameraScreens.joinWifi("IC_DASHCAM_01");
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // Order matters: discover, connect, then list files; handleDeviceRemoteFileList is what
        // fills videoFileList, which start() reads at index 0.
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
    }

    @After
    public void tearDown() {
        // The tests probe CameraSettingsManager.getInstance().playbackControl, so the singleton is
        // destroyed to keep one test's playback state out of the next.
        CameraSettingsManager.getInstance().destroy(false);
        SimulatedCamera.remove(HOST);
        CameraScreens.stop(null);
    }

    /** Started with the camera's video, and its surface made as the system makes it. */
    private ICatchPlayerActivity start() {
        RemoteFile file = remote.videoFileList.get(0);
        // The player takes its file from the shared tmpFile, not from the intent, so this must be
        // set before the activity is built.
        remote.tmpFile = file;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ICatchPlayerActivity.class);
        ICatchPlayerActivity activity = Robolectric.buildActivity(ICatchPlayerActivity.class, intent).setup().get();
        // Robolectric never creates the TextureView's surface, so the test calls the listener as
        // the system would; the playback assertions that follow rely on this call.
        activity.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 608);
        return activity;
    }

    @Test
    public void playsTheCameraFilePausesResumesAndRotates() {
        ICatchPlayerActivity activity = start();
        // The title shows only the name, without the camera's directory.
        assertEquals("20240101120000.MP4", activity.titleText.getText().toString());
        assertEquals(ICatchPlayerActivity.MODE_VIDEO_PLAY, activity.mode);
        // The generated clip lasts two seconds, shown as a total with a leading slash beside the
        // current time.
        assertEquals("/00:02", activity.totalTimeText.getText().toString());
        // Hidden progress plus a current time of 00:01 shows frames are actually advancing, not
        // just that playback was requested.
        assertTrue(CameraScreens.await(() -> activity.progressBar.getVisibility() == View.GONE
                && activity.currentTimeText.getText().toString().equals("00:01"), 5000));

        activity.pauseButton.performClick();
        assertEquals(ICatchPlayerActivity.MODE_VIDEO_PAUSE, activity.mode);
        // pausePlayback is used as a probe: it returns false here, after the activity has paused,
        // and true in the surface test while playback runs.
        assertFalse(CameraSettingsManager.getInstance().playbackControl.pausePlayback());
        activity.pauseButton.performClick();
        assertEquals(ICatchPlayerActivity.MODE_VIDEO_PLAY, activity.mode);

        // The screen switch requests sensor landscape rather than a fixed landscape.
        activity.screenSwitchButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                activity.getRequestedOrientation());

        // the stream's end (event 69) leaves the player idle, ready to start again
        assertTrue(CameraScreens.await(() -> activity.mode == ICatchPlayerActivity.MODE_VIDEO_IDLE, 5000));
    }

    @Test
    public void playsAgainWhenItsSurfaceComesBack() {
        ICatchPlayerActivity activity = start();
        TextureView.SurfaceTextureListener surface = activity.textureView.getSurfaceTextureListener();
        // Wait until playback is under way before destroying the surface, so the test covers a
        // restart rather than a first start.
        assertTrue(CameraScreens.await(() -> activity.progressBar.getVisibility() == View.GONE, 5000));

        // the app goes to the background and comes back
        surface.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        surface.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 608);

        // After the surface returns, the mode is back to playing and the probe in the next line
        // confirms the camera's playback is running again.
        assertEquals(ICatchPlayerActivity.MODE_VIDEO_PLAY, activity.mode);
        assertTrue(CameraSettingsManager.getInstance().playbackControl.pausePlayback());
    }

    @Test
    public void downloadHandsTheFileToTheDownloadScreenAndLeaves() {
        ICatchPlayerActivity activity = start();

        // Download does not fetch the file itself; it hands over to FileDownloadActivity.
        activity.findViewById(R.id.file_download_btn_lay).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
        // tmpDownFileList is replaced by exactly the shown file, so the download screen gets one
        // entry.
        assertEquals(1, remote.tmpDownFileList.size());
        assertEquals(remote.tmpFile, remote.tmpDownFileList.get(0));
        // The player finishes itself once it has handed off the file.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheFileFromTheCameraAndCloses() {
        ICatchPlayerActivity activity = start();

        // Delete first asks for confirmation in a BaseDialog; the next line confirms through the
        // latest dialog shown.
        activity.findViewById(R.id.file_delete_btn_lay).performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        // The delete runs against the camera off the test thread, so the test polls for the
        // activity finishing.
        assertTrue(CameraScreens.await(activity::isFinishing, 5000));
        // The file is gone from the camera and from the app's list alike.
        assertFalse(camera.exists(cameraFile));
        assertTrue(remote.videoFileList.isEmpty());
    }
}
