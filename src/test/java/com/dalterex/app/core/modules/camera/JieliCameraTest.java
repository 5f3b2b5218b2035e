package com.dalterex.app.core.modules.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.util.concurrent.Callable;

import app.camera.cmd.handler.JieliCmdHelper;
import app.core.cmd.CmdExecutor;
import app.detect.session.ConfigHolder;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import stub.camera.CameraStandIn;
import stub.camera.JieliDialect;

/**
 * A Jieli camera (the stand-in on 127.0.0.1, through the Jieli SDK stand-in) found, connected and
 * followed through CameraService; and JieliCmdHelper's rules that can break on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class JieliCameraTest {

    public static class Events {
        public final List<Integer> ids = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void onCameraMsg(CameraEBusMsg msg) {
            ids.add(msg.msgId);
        }

        @Subscribe
        public void onAlbumMsg(AlbumEBusMsg msg) {
            ids.add(msg.msgId);
        }
    }

    private static final String GPS_FIX = "2024/01/01 12:00:00 N:22.5 E:114.0 30";

    private final int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
    private File card;
    private CameraStandIn camera;
    private JieliDialect jieli;
    private CameraService cameraService;
    private final Events events = new Events();

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        camera = CameraStandIn.start(card, "jieli");
        jieli = (JieliDialect) camera.dialect;
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        System.setProperty(SocCameraDetector.MAIL_PORT_PROPERTY, String.valueOf(camera.mailPort()));
        CameraScreens.joinWifi("JL_DVR_STANDIN");
        GpsStatusChecker.liveCheckGpsPointList.clear();
        cameraService = DalterexSDK.getModule(CameraService.class);
        EventBus.getDefault().register(events);
    }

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
        jieli.keepAliveTimeout = 60;
        Device dev = cameraService.deviceDiscover(null);
        assertEquals(4, dev.devType);
        assertEquals(jieli.uuid, dev.devUuid);
        dev.params.recordFileDurationOptions = new String[]{"1", "3", "5"};

        cameraService.deviceConnect(dev);

        assertTrue(dev.isConnected());
        assertSame(dev, ConfigHolder.getInstance().current.device);
        assertTrue(camera.loggedOn);
        assertFalse(camera.date.isEmpty());
        assertEquals(0, dev.status.sdcardState);
        assertEquals(camera.sdTotalBytes, dev.sdCapacity);
        assertTrue(dev.params.sdFree > 0);
        assertEquals(5, dev.status.getBatteryStatus());
        assertEquals(1, dev.params.recordFileDuration);
        assertEquals(1, dev.params.voiceMicrophone);
        assertEquals(1, dev.params.toneSwitch);
        assertTrue(dev.recordInfo.isStarted);
        assertArrayEquals(new String[]{"0", "1"}, dev.params.camNumOptions);
        assertEquals(30, HeartbeatMgr.MAIL_CHECK_PERIOD);
        assertTrue(waitFor(() -> camera.heartbeats > 0));
        assertTrue(events.ids.contains(263425));
    }

    @Test
    public void pushedTopicsUpdateTheDevice() throws Exception {
        Device dev = connect();
        camera.battery = 10;
        jieli.notify(camera, "BAT_STATUS");
        camera.sdInserted = false;
        jieli.notify(camera, "SD_STATUS");
        jieli.gps = GPS_FIX;
        jieli.notify(camera, "VI_GPS_RTDATA");

        // the pushes are applied in order: after the last one the others are done
        assertTrue(waitFor(() -> dev.status.gpsStatus == 1));
        assertEquals(3, dev.status.getBatteryStatus());
        assertEquals(2, dev.status.sdcardState);
        assertTrue(events.ids.contains(589831));
        assertTrue(events.ids.contains(265729));
    }

    @Test
    public void settingsAndStreamReachTheCameraAndItsReplyUpdatesTheDevice() {
        Device dev = connect();

        assertEquals(0, cameraService.cmdSender.setVoiceMicrophone(dev, false).code);
        assertEquals("0", jieli.setting("VIDEO_MIC", "mic"));
        assertEquals(0, dev.params.voiceMicrophone);

        dev.params.recordFileDurationOptions = new String[]{"1", "3", "5"};
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Config_Video_FileDuration, 2).code);
        assertEquals("5", jieli.setting("VIDEO_LOOP", "cyc"));
        assertEquals(2, dev.params.recordFileDuration);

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
        camera.sdInserted = false;
        Device dev = connect();
        assertEquals(2, dev.status.sdcardState);

        assertNotEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertFalse(camera.recording);
        assertFalse(dev.recordInfo.isStarted);
    }

    @Test
    public void lostCameraIsNotFoundAndDisconnects() throws Exception {
        jieli.keepAliveTimeout = 40;
        Device dev = connect();
        camera.stop();

        assertTrue(waitFor(() -> !dev.isConnected()));
        assertTrue(events.ids.contains(263426));
        assertEquals(-1, new SocCameraDetector().detectDevType(null));
    }

    @Test
    public void coverCycleSavesTheCameraCoversAndStopsOnStatusZero() throws Exception {
        file("DCIM/1/2024_0101_120000.MOV", new byte[2048]);
        byte[] cover = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        file("DCIM/1/2024_0101_120000.JPG", cover);
        RemoteFile video = new RemoteFile();
        video.remoteUrl = "/DCIM/1/2024_0101_120000.MOV";
        DalterexSDK.getModule(AlbumService.class).remoteResService.videoFileList.add(video);
        connect();

        camera.push("MULTI_COVER_FIGURE NOTIFY status=1");
        File thumb = new File(video.getThumbnailLocalPath());
        assertTrue(waitFor(() -> events.ids.contains(197635)));
        assertArrayEquals(cover, Files.readAllBytes(thumb.toPath()));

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
        assertTrue(waitFor(() -> !cycle.isAlive()));
    }

    @Test
    public void videoParamSelectsTheMatchingResolutionAndKeepsAnEarlierOne() {
        Device dev = new Device();
        DeviceParamInfo.RecordResolutionInfo hd = resolution(1280, 720);
        DeviceParamInfo.RecordResolutionInfo fhd = resolution(1920, 1080);
        dev.params.videoGraphicQCOptions.add(hd);
        dev.params.videoGraphicQCOptions.add(fhd);
        JieliCmdHelper helper = new JieliCmdHelper();

        helper.handleCmd(dev, "VIDEO_PARAM", params("w", "640", "h", "480", "format", "1"));
        assertSame(hd, dev.params.videoGraphicQC);
        helper.handleCmd(dev, "VIDEO_PARAM", params("w", "1920", "h", "1080", "format", "1"));
        assertSame(fhd, dev.params.videoGraphicQC);
        helper.handleCmd(dev, "VIDEO_PARAM", params("w", "640", "h", "480", "format", "1"));
        assertSame(fhd, dev.params.videoGraphicQC);
    }

    @Test
    public void edogTakesEvoThenEdog() {
        Device dev = new Device();
        JieliCmdHelper helper = new JieliCmdHelper();
        helper.handleCmd(dev, "EDOG_VOICE", params("edog", "1"));
        assertEquals(1, dev.params.edogSwitch);
        helper.handleCmd(dev, "VIDEO_EDOG", params("evo", "0", "edog", "1"));
        assertEquals(0, dev.params.edogSwitch);
    }

    @Test
    public void gpsStatusIsAnnouncedFirstThenOnChangeAndOnlyFixesAreKept() {
        Device dev = new Device();
        JieliCmdHelper helper = new JieliCmdHelper();

        helper.handleCmd(dev, "VI_GPS_RTDATA", params("info", "- - - -"));
        assertEquals(0, dev.status.gpsStatus);
        assertTrue(events.ids.contains(589831));
        assertFalse(events.ids.contains(265731));
        assertEquals(null, helper.lastGpsData);

        helper.handleCmd(dev, "VI_GPS_RTDATA", params("info", GPS_FIX));
        assertEquals(1, dev.status.gpsStatus);
        assertTrue(events.ids.contains(265731));
        assertEquals(GPS_FIX, helper.lastGpsData.line);
    }

    private Device connect() {
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertTrue(dev.isConnected());
        return dev;
    }

    private static DeviceParamInfo.RecordResolutionInfo resolution(int w, int h) {
        DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
        info.width = w;
        info.height = h;
        info.format = "1";
        return info;
    }

    private static ArrayMap<String, String> params(String... kv) {
        ArrayMap<String, String> map = new ArrayMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    private void file(String path, byte[] bytes) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }
}
