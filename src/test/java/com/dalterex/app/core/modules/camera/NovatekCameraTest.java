/*
 * Drives a Novatek camera served by CameraStandIn through CameraService: discovery and its saved
 * device record, connect and disconnect with the heartbeat manager, commands read back from the
 * camera, the file list split by folder, and refused or failed requests. setUp writes one file
 * into each media folder of a temporary card and points SocCameraDetector at the camera through a
 * system property. Posted EventBus ids are recorded in a CameraScreens.Events subscriber that
 * tearDown unregisters before it stops the camera and destroys the SDK.
 */
package com.dalterex.app.core.modules.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;

/**
 * A Novatek camera (the stand-in on 127.0.0.1) found, connected and driven through CameraService.
 */
@RunWith(RobolectricTestRunner.class)
public class NovatekCameraTest {

    private File card;
    private CameraStandIn camera;
    private CameraService cameraService;
    private final CameraScreens.Events events = new CameraScreens.Events();

    /**
     * Each of the four folders gets one 2048-byte file, so every list in
     * fileListSplitsNormalLockedAndTimelapseVideos should hold exactly one entry.
     */
    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        file("CARDV/MOVIE/2024_0101_120000_F.MP4");
        file("CARDV/MOVIE/RO/2024_0101_120100_F.MP4");
        file("CARDV/MOVIE_TL/2024_0101_120200_F.MP4");
        file("CARDV/PHOTO/2024_0101_120300_F.JPG");
        camera = CameraStandIn.start(card, "nvt");
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        CameraScreens.joinWifi(camera.ssid);
        cameraService = DalterexSDK.getModule(CameraService.class);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        camera.stop();
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void discoverConnectAndDisconnect() {
        camera.recording = true;
        Device dev = cameraService.deviceDiscover(null);

        assertEquals(1, dev.devType);
        assertEquals(camera.ssid, dev.ssid);
        assertTrue(dev.id > 0);
        // Discovery saves the device, giving it an id above 0 and making it the last accessed
        // device in devDao.
        assertEquals(dev.id, cameraService.devDao.getLastAccessedDevice().id);

        cameraService.deviceConnect(dev);
        assertTrue(dev.isConnected());
        assertTrue(camera.loggedOn);
        assertFalse(camera.date.isEmpty());
        // The camera reports battery status 0 and an inserted card (sdcardState 0).
        assertEquals(0, dev.status.getBatteryStatus());
        assertEquals(0, dev.status.sdcardState);
        assertTrue(dev.sdCapacity > 0);
        assertTrue(dev.recordInfo.isStarted);
        assertTrue(CameraService.supportCmdSet.contains("3001"));
        // Connect hands the device to heartbeatMgr, and disconnect clears it to null.
        assertEquals(dev, cameraService.heartbeatMgr.device);
        assertTrue(events.ids.contains(263425));

        cameraService.deviceDisconnect(dev);
        assertFalse(dev.isConnected());
        assertNull(cameraService.heartbeatMgr.device);
        assertTrue(events.ids.contains(263426));
    }

    @Test
    public void commandsReachTheCameraAndAreReadBack() throws IOException {
        Device dev = connect();

        // The playback mode shows on the camera as workMode 2 and posts id 265489.
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        assertEquals(2, camera.workMode);
        assertTrue(events.ids.contains(265489));

        assertEquals(0, cameraService.takePhoto(dev).code);
        // setUp left one photo, so one taken picture makes two, and the remote image list is
        // refreshed with it.
        assertEquals(2, new File(card, "CARDV/PHOTO").list().length);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertTrue(remote.imageFileList.get(0).name.endsWith(".JPG"));

        assertEquals(0, cameraService.switchCamera(dev));
        assertEquals(1, camera.cameraId);

        assertEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        // The status is read back after the set so dev.recordInfo reflects what the camera
        // reports.
        cameraService.cmdSender.getMediaRecordStatus(dev);
        assertTrue(camera.recording);
        assertTrue(dev.recordInfo.isStarted);

        // A reset bumps resetCount and stops the recording started just before.
        assertEquals(0, cameraService.cmdSender.setDeviceReset(dev).code);
        assertEquals(1, camera.resetCount);
        assertFalse(camera.recording);

        // Formatting empties the card: the camera lists no media files.
        assertEquals(0, cameraService.cmdSender.setDeviceSdcardFormat(dev, 1).code);
        assertTrue(camera.mediaFiles().isEmpty());
    }

    @Test
    public void fileListSplitsNormalLockedAndTimelapseVideos() {
        Device dev = connect();
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // MOVIE gives the one normal video, MOVIE/RO the locked one with makeType 1, and MOVIE_TL
        // goes to the park list with makeType 8.
        assertEquals("/CARDV/MOVIE/2024_0101_120000_F.MP4", only(remote.videoFileList).remoteUrl);
        assertEquals(1, only(remote.lockedFileList).makeType);
        assertEquals(8, only(remote.parkFileList).makeType);
        assertEquals("2024_0101_120300_F.JPG", only(remote.imageFileList).name);
    }

    @Test
    public void detectPicksTheFamilyWhoseProbeAnswers() {
        SocCameraDetector detector = new SocCameraDetector();
        // The detector probes the host from the system property; this camera answers as type 1,
        // and once it stops the result is -1 and discovery returns null.
        assertEquals(1, detector.detectDevType(null));

        camera.stop();
        assertEquals(-1, detector.detectDevType(null));
        assertNull(cameraService.deviceDiscover(null));
    }

    @Test
    public void refusedCommandLeavesTheStateUnchanged() {
        Device dev = connect();
        // The setting mode is refused: curWorkMode stays CAMERA_MOVIE_MODE and the camera stays in
        // workMode 1.
        assertFalse(cameraService.swithchWorkMode(dev, CameraService.CAMERA_SETTING_MODE));
        assertEquals(CameraService.CAMERA_MOVIE_MODE, cameraService.curWorkMode);
        assertEquals(1, camera.workMode);

        // With the card removed, the record request gets a nonzero code and the camera does not
        // start recording.
        camera.sdInserted = false;
        assertNotEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertFalse(camera.recording);
    }

    @Test
    public void cameraThatDoesNotAnswerStaysUnconnected() {
        Device dev = cameraService.deviceDiscover(null);
        // The device is discovered while the camera runs, then the camera is stopped, so only the
        // connect fails: uCode -1, no router and no connect id posted.
        camera.stop();

        cameraService.deviceConnect(dev);

        assertFalse(dev.isConnected());
        assertEquals(-1, dev.uCode);
        assertNull(cameraService.deviceRouter);
        assertFalse(events.ids.contains(263425));
    }

    @Test
    public void lostHeartbeatDisconnectsTheCamera() throws InterruptedException {
        int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
        // A period of 20 speeds up the heartbeats; the static value is restored in finally.
        HeartbeatMgr.MAIL_CHECK_PERIOD = 20;
        try {
            Device dev = connect();
            // Waits at most 100 times 20 ms, 2 seconds, for the first heartbeat before stopping
            // the camera.
            for (int i = 0; i < 100 && camera.heartbeats == 0; i++) {
                Thread.sleep(20);
            }
            assertTrue(camera.heartbeats > 0);
            camera.stop();
            // Heartbeats now fail; the same 2-second limit applies to the disconnect id appearing.
            for (int i = 0; i < 100 && !events.ids.contains(263426); i++) {
                Thread.sleep(20);
            }
            assertFalse(dev.isConnected());
            assertTrue(events.ids.contains(263426));
        } finally {
            HeartbeatMgr.MAIL_CHECK_PERIOD = period;
        }
    }

    /**
     * Checks that connect installed a router; most tests use deviceRouter right after.
     */
    private Device connect() {
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertNotNull(cameraService.deviceRouter);
        return dev;
    }

    /**
     * Fails unless the list holds exactly one entry, then returns it.
     */
    private static RemoteFile only(List<RemoteFile> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    /**
     * Writes 2048 zero bytes, creating parent folders first; the modification time is left as is.
     */
    private void file(String path) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
    }
}
