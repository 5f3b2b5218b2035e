/*
 * Drives a Jieli camera served by CameraStandIn through CameraService: discovery, connect, pushed
 * topics, setting and stream commands, loss of the camera, and the cover cycle. setUp starts the
 * camera on a temporary card folder and points SocCameraDetector at it through system properties.
 * Each test records posted EventBus ids in a CameraScreens.Events subscriber, and tearDown undoes
 * the static and global state that the tests touch.
 */
package com.dalterex.app.core.modules.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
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

import app.detect.session.ConfigHolder;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import stub.camera.CameraStandIn;
import stub.camera.JieliDialect;

/**
 * A Jieli camera (the stand-in on 127.0.0.1, through the Jieli SDK stand-in) found, connected and
 * followed through CameraService.
 */
@RunWith(RobolectricTestRunner.class)
public class JieliCameraTest {

    /**
     * A line in the camera's GPS push format; after the VI_GPS_RTDATA push carries it,
     * dev.status.gpsStatus becomes 1.
     */
    private static final String GPS_FIX = "2024/01/01 12:00:00 N:22.5 E:114.0 30";

    /**
     * HeartbeatMgr.MAIL_CHECK_PERIOD is static and a connect changes it (to 30 in the first test),
     * so its value is read here and put back in tearDown; JUnit builds a new instance for each
     * test, so the read happens each time.
     */
    private final int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
    private File card;
    private CameraStandIn camera;
    private JieliDialect jieli;
    private CameraService cameraService;
    private final CameraScreens.Events events = new CameraScreens.Events();

    /**
     * The host and mail-port properties must be set before deviceDiscover runs, and events is
     * registered before any connect so that ids posted during connect are recorded.
     */
    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        camera = CameraStandIn.start(card, "jieli");
        jieli = (JieliDialect) camera.dialect;
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        System.setProperty(SocCameraDetector.MAIL_PORT_PROPERTY, String.valueOf(camera.mailPort()));
        CameraScreens.joinWifi("JL_DVR_STANDIN");
        // This static list is cleared so GPS points left over from an earlier test do not carry
        // into this one.
        GpsStatusChecker.liveCheckGpsPointList.clear();
        cameraService = DalterexSDK.getModule(CameraService.class);
        EventBus.getDefault().register(events);
    }

    /**
     * tearDown runs after every test, including failed ones, so it clears the properties and
     * restores the static period.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        camera.stop();
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
        System.clearProperty(SocCameraDetector.MAIL_PORT_PROPERTY);
        HeartbeatMgr.MAIL_CHECK_PERIOD = period;
    }

    @Test
    public void connectAppliesTheCameraTopics() throws Exception {
        camera.recording = true;
        // With keepAliveTimeout 60 the connect leaves MAIL_CHECK_PERIOD at 30, as asserted below.
        jieli.keepAliveTimeout = 60;
        Device dev = cameraService.deviceDiscover(null);
        assertEquals(4, dev.devType);
        assertEquals(jieli.uuid, dev.devUuid);

        cameraService.deviceConnect(dev);

        assertTrue(dev.isConnected());
        assertSame(dev, ConfigHolder.getInstance().current.device);
        assertTrue(camera.loggedOn);
        assertFalse(camera.date.isEmpty());
        assertEquals(0, dev.status.sdcardState);
        assertEquals(camera.sdTotalBytes, dev.sdCapacity);
        assertTrue(dev.params.sdFree > 0);
        assertEquals(5, dev.status.getBatteryStatus());
        assertEquals(1, dev.params.voiceMicrophone);
        assertEquals(1, dev.params.toneSwitch);
        assertTrue(dev.recordInfo.isStarted);
        // The camera reports two lenses, listed as "0" and "1".
        assertArrayEquals(new String[]{"0", "1"}, dev.params.camNumOptions);
        assertEquals(30, HeartbeatMgr.MAIL_CHECK_PERIOD);
        // Heartbeats are sent from another thread, so the test polls for up to 5000 ms instead of
        // checking at once.
        assertTrue(CameraScreens.await(() -> camera.heartbeats > 0, 5000));
        assertTrue(events.ids.contains(263425));
    }

    @Test
    public void pushedTopicsUpdateTheDevice() throws Exception {
        Device dev = connect();
        // Battery 10 reads back as battery status 3, and a removed card as sdcardState 2; a fresh
        // camera gives 5 and 0.
        camera.battery = 10;
        jieli.notify(camera, "BAT_STATUS");
        camera.sdInserted = false;
        jieli.notify(camera, "SD_STATUS");
        jieli.gps = GPS_FIX;
        jieli.notify(camera, "VI_GPS_RTDATA");

        // the pushes are applied in order: after the last one the others are done
        assertTrue(CameraScreens.await(() -> dev.status.gpsStatus == 1, 5000));
        assertEquals(3, dev.status.getBatteryStatus());
        assertEquals(2, dev.status.sdcardState);
        assertTrue(events.ids.contains(589831));
        assertTrue(events.ids.contains(265729));
    }

    @Test
    public void settingsAndStreamReachTheCameraAndItsReplyUpdatesTheDevice() {
        Device dev = connect();

        // A code of 0 means the camera took the setting: it now holds "0" for VIDEO_MIC/mic, and
        // the reply has set the device's own field to 0.
        assertEquals(0, cameraService.cmdSender.setVoiceMicrophone(dev, false).code);
        assertEquals("0", jieli.setting("VIDEO_MIC", "mic"));
        assertEquals(0, dev.params.voiceMicrophone);

        // Turning preview on makes the reply fill the capacity fields: 1280 by 720 at 30 fps,
        // media format 1.
        assertEquals(0, cameraService.cmdSender.setMediaPreviewStatus(dev, true).code);
        assertTrue(camera.liveView);
        assertEquals(1280, dev.capacity.videoWidth);
        assertEquals(720, dev.capacity.videoHeight);
        assertEquals(30, dev.capacity.videoFps);
        assertEquals(1, dev.capacity.mediaFormat);

        assertEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertTrue(camera.recording);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void refusedRecordLeavesTheStateUnchanged() {
        // The card is removed before connect, so sdcardState is already 2 and the record request
        // comes back with a nonzero code.
        camera.sdInserted = false;
        Device dev = connect();
        assertEquals(2, dev.status.sdcardState);

        assertNotEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertFalse(camera.recording);
        assertFalse(dev.recordInfo.isStarted);
    }

    @Test
    public void lostCameraIsNotFoundAndDisconnects() throws Exception {
        // The camera is stopped under a connected device; the heartbeat manager must notice within
        // 5000 ms, and the detector then finds nothing and returns -1.
        jieli.keepAliveTimeout = 40;
        Device dev = connect();
        camera.stop();

        assertTrue(CameraScreens.await(() -> !dev.isConnected(), 5000));
        assertTrue(events.ids.contains(263426));
        assertEquals(-1, new SocCameraDetector().detectDevType(null));
    }

    @Test
    public void coverCycleSavesTheCameraCoversAndStopsOnStatusZero() throws Exception {
        // The MOV is put into videoFileList before connect so the cover push has a video to match
        // the JPG with the same base name.
        file("DCIM/1/2024_0101_120000.MOV", new byte[2048]);
        byte[] cover = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        file("DCIM/1/2024_0101_120000.JPG", cover);
        RemoteFile video = new RemoteFile();
        video.remoteUrl = "/DCIM/1/2024_0101_120000.MOV";
        DalterexSDK.getModule(AlbumService.class).remoteResService.videoFileList.add(video);
        connect();

        // A status=1 push makes the app fetch the cover and save it at the video's thumbnail path;
        // the event is awaited before the file is read, since the save happens off this thread.
        camera.push("MULTI_COVER_FIGURE NOTIFY status=1");
        File thumb = new File(video.getThumbnailLocalPath());
        assertTrue(CameraScreens.await(() -> events.ids.contains(197635), 5000));
        assertArrayEquals(cover, Files.readAllBytes(thumb.toPath()));

        // This thread sleeps 10000 ms and ends early only if interrupted; the wait below is 5000
        // ms, so it passes only if the status=0 push interrupts ConfigHolder's cycleTask.
        Thread cycle = new Thread(() -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // cancelled
            }
        });
        cycle.start();
        ConfigHolder.getInstance().cycleTask = cycle;
        camera.push("MULTI_COVER_FIGURE NOTIFY status=0");
        assertTrue(CameraScreens.await(() -> !cycle.isAlive(), 5000));
    }

    /**
     * Discovers and connects, and fails the test at once if the connect did not take.
     */
    private Device connect() {
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertTrue(dev.isConnected());
        return dev;
    }

    /**
     * Writes bytes under the card folder, creating the parent folders first.
     */
    private void file(String path, byte[] bytes) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }
}
