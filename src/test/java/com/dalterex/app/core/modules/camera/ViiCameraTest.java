/*
 * Drives a camera that CameraStandIn starts in the "vii" dialect over a temporary card folder,
 * through CameraService. The tests cover discovery and connect, reading the camera's settings and
 * writing them back, listing and deleting its files, and handling the messages it pushes over its
 * mail socket. setUp fills the card with four 2048-byte files whose modification times step one
 * minute from T0. It then starts the camera, points SocCameraDetector at its host and port, joins
 * its Wi-Fi and registers an event collector on the default EventBus, and tearDown undoes each
 * step. The two parser tests feed JSON to AlbumParser and ConfigParser directly, with no camera
 * involved.
 */
package com.dalterex.app.core.modules.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiApiSender;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.core.cmd.CmdExecutor;
import device.parse.AlbumParser;
import device.parse.ConfigParser;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;
import stub.camera.ViiDialect;

/**
 * A JSON "app" API camera (devApiType 10, the stand-in's "vii" dialect on 127.0.0.1) found,
 * connected, set up, listed and followed through CameraService and device/dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class ViiCameraTest {

    /**
     * Modification time of the first card file. file() adds minute × 60_000 ms to it, so the emr
     * file gets T0 + 60_000 and the park file T0 + 180_000, and the listed loop video must report
     * a createTime of exactly T0.
     */
    private static final long T0 = 1704110400000L;

    private File card;
    private CameraStandIn camera;
    private ViiDialect dialect;
    private CameraService cameraService;
    /**
     * Collects the ids and album events posted on the default EventBus between the register in
     * setUp and the unregister in tearDown; assertions read its ids and album lists.
     */
    private final CameraScreens.Events events = new CameraScreens.Events();
    /**
     * The app's locale before the test. The settings test switches ConfigMgr.appInfo.curLocale to
     * choose the language it sends, so tearDown puts this value back.
     */
    private Locale locale;

    @Before
    public void setUp() throws IOException {
        // A fresh folder for each test, so a file deleted in one test is still there for the next.
        card = Files.createTempDirectory("card").toFile();
        file("loop/20240101_120000.MP4", 0);
        file("emr/20240101_120100.MP4", 1);
        file("event/20240101_120200.JPG", 2);
        file("park/20240101_120300.MP4", 3);
        // The camera serves this card folder in the "vii" dialect; its dialect object keeps the
        // values the app writes, which the assertions read back.
        camera = CameraStandIn.start(card, "vii");
        dialect = (ViiDialect) camera.dialect;
        // deviceDiscover finds the camera through this host:port property, so it must be set
        // before any discover call.
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        CameraScreens.joinWifi(camera.ssid);
        cameraService = DalterexSDK.getModule(CameraService.class);
        // Registered before any connect, so the events that connect posts are caught too.
        EventBus.getDefault().register(events);
        locale = ConfigMgr.appInfo.curLocale;
    }

    @After
    public void tearDown() {
        ConfigMgr.appInfo.curLocale = locale;
        EventBus.getDefault().unregister(events);
        camera.stop();
        // The camera is stopped first, then the SDK whose modules this test took with getModule is
        // destroyed.
        DalterexSDK.destroy();
        // Cleared so that discovery in a later test does not find this test's stopped camera.
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void connectReadsTheCameraIntoTheDevice() throws InterruptedException {
        // Recording started 90 s before connect, so connect must read the recording as started
        // with at least 90_000 of recorded time.
        camera.recording = true;
        camera.recordStartMillis = System.currentTimeMillis() - 90_000;
        camera.battery = 80;
        dialect.charging = true;

        // Discovery goes through the host property set in setUp; the device it returns must
        // already carry devType 10 before connect.
        Device dev = cameraService.deviceDiscover(null);
        assertEquals(10, dev.devType);
        cameraService.deviceConnect(dev);

        assertTrue(dev.isConnected());
        assertTrue(camera.loggedOn);
        assertTrue(events.ids.contains(263425));
        assertEquals("VII-STANDIN", dev.model);
        assertEquals("Dalterex", dev.brand);
        assertEquals("eeasytech", dev.soc);
        assertEquals(camera.version, dev.version);
        assertEquals(dialect.uuid, dev.devUuid);
        // Connect fills the device from the camera's answers: model, brand, soc, version, uuid,
        // camera-number options, record state, stream URL and transport, mail port and card size.
        assertArrayEquals(new String[]{"0", "1"}, dev.params.camNumOptions);
        assertTrue(dev.recordInfo.isStarted);
        assertTrue(dev.recordInfo.times >= 90_000);
        assertEquals("rtsp://127.0.0.1:" + camera.rtspPort() + "/H264", dev.streamLiveUrl);
        assertEquals("tcp", dev.streamTransport);
        assertEquals(camera.mailPort(), dev.mailSocketPort);
        assertEquals(0, dev.status.sdcardState);
        assertEquals(camera.sdTotalBytes, dev.sdCapacity);
        assertEquals(80, dev.status.batteryCapactiy);
        // With battery 80 while charging, getBatteryStatus gives 5. The pushed-message test shows
        // that capacity 42 with no charge gives -1.
        assertEquals(5, dev.status.getBatteryStatus());
        // Connect sets the camera's date, which must be eight digits.
        assertTrue(camera.date.matches("\\d{8}"));

        ViiApiSender sender = (ViiApiSender) cameraService.cmdSender;
        // Waits until the app's mail reader has connected to the camera, so the socket checked
        // after disconnect is one that was actually open.
        waitFor(() -> camera.mailClientCount() == 1);
        cameraService.deviceDisconnect(dev);
        assertTrue(sender.mailReader.socket.isClosed());
    }

    @Test
    public void settingsAreReadAndEachSetterSendsTheCurrentValue() throws JSONException {
        Device dev = connect();
        AbsDeviceSettingRouter settings = cameraService.deviceRouter.settingRouter;
        // Options are loaded before values, because ConfigParser matches each value against the
        // index list of its options (see the last test).
        settings.loadingSettingCapability(dev);
        settings.loadingSettingItems(dev);

        DeviceParamInfo params = dev.params;
        assertEquals(3, params.videoGraphicQCOptions.size());
        assertEquals("720P", params.videoGraphicQCOptions.get(2).name);
        assertEquals(2, params.videoGraphicQCOptions.get(2).index);
        assertArrayEquals(new String[]{"0", "1", "2"}, params.recordFileDurationOptions);
        assertArrayEquals(new String[]{"1 min", "3 min", "5 min"}, params.recordFileDurationLabels);
        assertEquals(1, params.videoGraphicQC.index);
        assertEquals(0, params.recordFileDuration);
        assertEquals("24 h", params.timelapseRecDurationLabels[params.timelapseRecDuration]);
        assertEquals(1, params.voiceMicrophone);

        // Each setter returns code 0 on success. The assertion that follows reads the camera's
        // stored value, which must equal the value passed.
        assertEquals(0, cameraService.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals(2, (int) dialect.values.get("rec_split_duration"));
        assertEquals(0, cameraService.cmdSender.setTimelapseRecDuration(dev, 2).code);
        assertEquals(2, (int) dialect.values.get("park_record_time"));
        // Config_Video_RecordResolution takes no argument; it sends the current
        // dev.params.videoGraphicQC.index, so the index is set to 2 first.
        params.videoGraphicQC.index = 2;
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Config_Video_RecordResolution).code);
        assertEquals(2, (int) dialect.values.get("rec_resolution"));
        assertEquals(0, cameraService.cmdSender.setVoiceMicrophone(dev, false).code);
        assertEquals(0, (int) dialect.values.get("mic"));

        // Basic_Device_SetLanguage sends the value for ConfigMgr.appInfo.curLocale. On this camera
        // FRANCE gives 1, JAPAN gives 9 and TAIWAN gives 7.
        ConfigMgr.appInfo.curLocale = Locale.FRANCE;
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Basic_Device_SetLanguage).code);
        assertEquals(1, (int) dialect.values.get("language"));
        ConfigMgr.appInfo.curLocale = Locale.JAPAN;
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Basic_Device_SetLanguage).code);
        assertEquals(9, (int) dialect.values.get("language"));
        ConfigMgr.appInfo.curLocale = Locale.TAIWAN;
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Basic_Device_SetLanguage).code);
        assertEquals(7, (int) dialect.values.get("language"));

        // The Wi-Fi name and password go as JSON arguments under "username" and "password", and
        // they change the camera's ssid and password.
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Manage_Wifi_Name, new JSONObject().put("username", "VII_CAR")).code);
        assertEquals("VII_CAR", camera.ssid);
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Manage_Wifi_Password, new JSONObject().put("password", "secret123")).code);
        assertEquals("secret123", camera.password);
    }

    @Test
    public void fileListReachesTheAlbumAndDeleteRemovesTheFile() {
        Device dev = connect();
        // Fills the album service's remote lists, one list per card folder: loop goes to videos,
        // emr to locked, event to images and park to park files.
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteVideo loop = (RemoteVideo) only(remote.videoFileList);
        assertEquals("/loop/20240101_120000.MP4", loop.remoteUrl);
        assertEquals("20240101_120000.MP4", loop.name);
        // 2048 is exactly the number of bytes file() wrote.
        assertEquals(2048, loop.fileSize);
        assertEquals(T0, loop.createTime);
        assertEquals(60, loop.duration);
        // The emr file lands in lockedFileList with makeType 1.
        assertEquals(1, only(remote.lockedFileList).makeType);
        assertEquals("20240101_120200.JPG", only(remote.imageFileList).name);
        assertEquals("/park/20240101_120300.MP4", only(remote.parkFileList).remoteUrl);

        // The first delete succeeds and removes the file from the card; the second returns false
        // because the file is gone.
        assertTrue(cameraService.deviceRouter.deleteRemoteFile(dev, loop));
        assertFalse(new File(card, "loop/20240101_120000.MP4").exists());
        assertFalse(cameraService.deviceRouter.deleteRemoteFile(dev, loop));
    }

    @Test
    public void pushedMessagesUpdateTheDeviceAndPostTheirEvents() throws InterruptedException {
        // The camera is recording before connect, so the device starts with isStarted true and the
        // pushed "rec" change can clear it.
        camera.recording = true;
        Device dev = connect();
        assertTrue(dev.recordInfo.isStarted);
        // Pushes travel over the mail socket, so the test waits for the app's client to connect
        // before anything is pushed.
        waitFor(() -> camera.mailClientCount() == 1);

        cameraService.cmdSender.setMediaRecordStatus(dev, false); // the camera pushes "rec"
        camera.push(ViiDialect.mail("mic", "{\"value\":0}"));
        camera.push(ViiDialect.mail("battery", "{\"capacity\":42,\"charge\":0}"));
        camera.push(ViiDialect.mail("sd", "{\"status\":2}"));
        camera.push(ViiDialect.mail("file_del", "{\"name\":\"/loop/20240101_120000.MP4\"}"));
        // file_del is pushed last. The test waits only for its album event, and the checks below
        // rely on the earlier messages having been handled by then.
        waitFor(() -> !events.album.isEmpty());

        assertFalse(dev.recordInfo.isStarted);
        assertEquals(0, dev.params.voiceMicrophone);
        assertTrue(events.ids.contains(589830));
        assertEquals(42, dev.status.batteryCapactiy);
        assertEquals(-1, dev.status.getBatteryStatus());
        assertEquals(2, dev.status.sdcardState);
        assertTrue(events.ids.contains(589832));
        // The album event carries the deleted file's path as its param.
        assertEquals(198915, events.album.get(0).msgId);
        assertEquals("/loop/20240101_120000.MP4", events.album.get(0).param);
    }

    @Test
    public void refusedRequestLeavesCameraAndDeviceUnchanged() {
        Device dev = connect();
        // Kept so the test can show that a report of a missing card leaves the last-read size as
        // it was.
        long capacity = dev.sdCapacity;
        // With 7 set on the device, the camera refuses the speaker level: the code is non-zero and
        // its stored "speaker" stays 2.
        dev.params.voiceSpeaker = 7;
        assertNotEquals(0, CmdExecutor.execute(dev, AbsApi.Config_Voice_SpeakerLevel).code);
        assertEquals(2, (int) dialect.values.get("speaker"));

        // With no card in the camera, starting a recording is refused and the camera does not
        // record.
        camera.sdInserted = false;
        assertNotEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertFalse(camera.recording);
        // a card reported missing keeps the sizes last read
        cameraService.cmdSender.sdcardPresentQuery(dev);
        assertTrue(dev.status.isTFUnPlugin());
        assertEquals(capacity, dev.sdCapacity);
        // no api name of this family: nothing is sent
        assertEquals(-1, CmdExecutor.execute(dev, AbsApi.Media_Work_SetWorkMode, 2).code);
    }

    @Test
    public void albumParserFilesUnknownFoldersAsLoopAndSkipsNamelessFiles() throws JSONException {
        // The "Other" folder is not a known folder, so its video is filed as a loop video. The
        // "EMR" entry's only file has an empty name and is skipped.
        new AlbumParser().parseFileList(new Device(), new JSONArray("[{\"folder\":\"Other\",\"files\":["
                + "{\"name\":\"/x/a.MP4\",\"createtime\":100,\"size\":2,\"type\":2,\"duration\":60}]},"
                + "{\"folder\":\"EMR\",\"files\":[{\"name\":\"\",\"type\":2}]}]"));

        // The parser writes into the AlbumService's RemoteResService even for a bare new Device.
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteVideo video = (RemoteVideo) only(remote.videoFileList);
        // startTime is createtime 100 and endTime is 100 + duration 60 = 160. Size 2 comes out as
        // 2048, which is 2 × 1024.
        assertEquals(100, video.startTime);
        assertEquals(160, video.endTime);
        assertEquals(2048, video.fileSize);
        assertTrue(remote.lockedFileList.isEmpty());
    }

    @Test
    public void configParserKeepsOptionsOfAnEntryWithoutIndexValues() throws JSONException {
        Device dev = new Device();
        // Options preset, so the test can show that a "speaker" entry with items but no index list
        // leaves them as they were.
        dev.params.voiceSpeakerOptions = new String[]{"0", "1"};
        new ConfigParser().parseParamOptions(dev, new JSONArray("[{\"name\":\"speaker\",\"items\":[\"Off\"]},"
                + "{\"name\":\"rec_resolution\",\"index\":[4,7],\"items\":[\"4K\",\"2K\"]}]"));
        new ConfigParser().parseParamValues(dev, new JSONArray("[{\"name\":\"speaker\"},{\"name\":\"rec_resolution\",\"value\":7}]"));

        assertArrayEquals(new String[]{"0", "1"}, dev.params.voiceSpeakerOptions);
        // Options keep the camera's index values: the second option carries index 7 and name "2K",
        // not position 1.
        assertEquals(7, dev.params.videoGraphicQCOptions.get(1).index);
        assertEquals("2K", dev.params.videoGraphicQCOptions.get(1).name);
        // A "speaker" entry with no value sets voiceSpeaker to -1.
        assertEquals(-1, dev.params.voiceSpeaker);
        // Value 7 is stored as the option index 7, not as the list position.
        assertEquals(7, dev.params.videoGraphicQC.index);
    }

    /**
     * Discovers and connects the camera set up in setUp, and asserts that connect created the
     * device router the tests go through.
     */
    private Device connect() {
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertNotNull(cameraService.deviceRouter);
        return dev;
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s. The final check makes a condition that
     * never turns true fail the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Fails unless the list holds exactly one file, then returns that file.
     */
    private static RemoteFile only(List<RemoteFile> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    /**
     * Creates the parent folders, writes 2048 zero bytes and sets the modification time to T0 plus
     * the given minutes.
     */
    private void file(String path, int minute) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        f.setLastModified(T0 + minute * 60_000L);
    }
}
