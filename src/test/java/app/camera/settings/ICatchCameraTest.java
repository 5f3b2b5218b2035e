/*
 * Runs the app's discovery, connection, settings, album, download and recording paths against a
 * SimulatedCamera installed at HOST; SocCameraDetector is pointed there through a system property,
 * and the Wi-Fi reports SSID. Each test reaches a connected Device through connect(), acts through
 * CameraService, its deviceRouter, CmdExecutor or CameraSettingsManager, then checks both the
 * Device fields and the camera's own state (mode, recording, properties, files). The manager, the
 * SDK modules, the property and the installed camera are all static, so setUp builds them in order
 * and tearDown undoes every one.
 */
package app.camera.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.standin.SimulatedCamera;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.cmd.CmdExecutor;
import app.net.listener.TransferListener;
import app.net.model.DevConnInfo;
import lib.app.modules.camera.soc.detect.SocCameraDetector;

/**
 * An iCatch camera (the SDK stand-in's SimulatedCamera at the camera address) found, connected and
 * driven through CameraService, ICatchDeviceRouter and CameraSettingsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ICatchCameraTest {

    /**
     * The address the camera is installed at and the detector reads; the preview and playback URLs
     * below must be built on it.
     */
    private static final String HOST = "127.0.0.1";
    /**
     * A name the detector accepts; the detect test shows that the same name without its leading
     * part is refused.
     */
    private static final String SSID = "IC_DASHCAM_01";

    /** Records what a download tells its listener. */
    public static class Transfer implements TransferListener {
        /**
         * Copy-on-write lists, because in the cancel test a download thread appends while the test
         * thread reads.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public final List<Integer> percents = new CopyOnWriteArrayList<>();

        public void onStart(long totalSize) {
            // The size is part of the tag, so the first entry shows whether the announced total
            // matched the file.
            calls.add("start " + totalSize);
        }

        public void onDownloadPercent(int percent) {
            percents.add(percent);
        }

        public void onFinish(String localPath) {
            calls.add("finish");
        }

        public void onDownError(Exception e, String localPath) {
            calls.add("error");
        }

        public void onStopped(String remoteUrl, String localPath) {
            // The remote URL is part of the tag, so the cancel test can tell which file was
            // stopped.
            calls.add("stopped " + remoteUrl);
        }
    }

    private SimulatedCamera camera;
    private CameraService cameraService;
    private final CameraScreens.Events events = new CameraScreens.Events();

    @Before
    public void setUp() {
        // The camera must exist before discovery runs, and the property tells SocCameraDetector
        // where to look for it.
        camera = SimulatedCamera.install(HOST);
        System.setProperty(SocCameraDetector.HOST_PROPERTY, HOST);
        joinWifi(SSID);
        cameraService = DalterexSDK.getModule(CameraService.class);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Each step undoes static state from setUp or from the test, since the next test runs in
        // the same JVM.
        CameraSettingsManager.getInstance().destroy(false);
        SimulatedCamera.remove(HOST);
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void connectReadsStateAndSettingsAndStartsRecording() {
        // Current value 1 with allowed values 0 and 1; the allowed values come back as
        // camNumOptions.
        camera.putIntProperty(SimulatedCamera.PROP_CAM_COUNT, 1, 0, 1);
        Device dev = cameraService.deviceDiscover(null);
        // 8 is the devType discovery gives for this camera, the same value detectDevType returns
        // in the detect test.
        assertEquals(8, dev.devType);
        assertEquals(SSID, dev.ssid);

        cameraService.deviceConnect(dev);

        assertTrue(dev.isConnected());
        assertTrue(cameraService.deviceRouter instanceof ICatchDeviceRouter);
        // 263425 is posted only when a connect succeeds; the unanswered-camera test checks that it
        // is absent.
        assertTrue(events.ids.contains(263425));
        assertEquals(dev, CameraSettingsManager.getInstance().curDevice);
        // Connecting writes the phone's clock into the camera's date-time property as eight
        // digits, a T and six digits.
        assertTrue(camera.find(SimulatedCamera.PROP_DATE_TIME).text.matches("\\d{8}T\\d{6}"));
        assertEquals(0, dev.status.sdcardState);
        // Mode 2 matches the app's movie mode, as photoSwitchModeResetAndUrls shows.
        assertEquals(2, camera.mode);
        assertArrayEquals(new String[] {"0", "1"}, dev.params.camNumOptions);
        assertEquals(1, dev.params.voiceMicrophone);
        // not recording and a card in: recording starts
        assertTrue(camera.recording);
        assertTrue(dev.recordInfo.isStarted);

        // option lists and current values from the capability table
        assertArrayEquals(new String[] {"60", "180", "300"}, dev.params.recordFileDurationOptions);
        assertArrayEquals(new String[] {"1MIN", "3MIN", "5MIN"}, dev.params.recordFileDurationLabels);
        assertEquals(0, dev.params.recordFileDuration);
        assertEquals("1920x1080 30", dev.params.videoGraphicQC.value);
        assertEquals(2, dev.params.gSensor);
        assertArrayEquals(new String[] {"OFF", "10SEC", "30SEC", "60SEC"}, dev.params.autoPowerOffDurationLabels);
        assertArrayEquals(new String[] {"KM/H", "MPH"}, dev.params.speedUnitLabels);
        assertEquals(4, dev.params.captureWhiteBalanceLabels.length);
    }

    @Test
    public void withoutACardRecordingIsNotStarted() {
        // Set before connecting, since the card is checked during connect.
        camera.sdCardInserted = false;
        Device dev = connect();

        assertEquals(2, dev.status.sdcardState);
        assertFalse(camera.recording);
        assertFalse(dev.recordInfo.isStarted);
    }

    @Test
    public void settingChangesReachTheCamera() {
        Device dev = connect();

        // Code 0 means the camera accepted the change; both its property and the Device parameter
        // follow.
        assertEquals(0, cameraService.cmdSender.setVoiceMicrophone(dev, false).code);
        assertEquals(0, camera.getInt(SimulatedCamera.PROP_MIC, -1));
        assertEquals(0, dev.params.voiceMicrophone);

        // a setting with choices is sent the picked option's value
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Config_Video_FileDuration, 2).code);
        // Index 2 picks the option 300, which is what reaches the camera.
        assertEquals(300, camera.getInt(SimulatedCamera.PROP_CLIP_LENGTH, -1));
        // Index 3 lies past the three options, so the command fails with -1 and the camera keeps
        // 300.
        assertEquals(-1, CmdExecutor.execute(dev, AbsApi.Config_Video_FileDuration, 3).code);
        assertEquals(300, camera.getInt(SimulatedCamera.PROP_CLIP_LENGTH, -1));

        // Reading the settings again from the camera maps 300 back to index 2.
        cameraService.deviceRouter.settingRouter.loadingSettingItems(dev);
        assertEquals(2, dev.params.recordFileDuration);
    }

    @Test
    public void fileListSplitsImagesVideosAndEmergencyFiles() throws ParseException {
        camera.addFile("/PHOTO/20240101120300.JPG", new byte[10]);
        camera.addFile("/VIDEO/20240101120000.MP4", new byte[10]);
        camera.addFile("/VIDEO/20240101120100s.MP4", new byte[10]);
        camera.addFile("/emr/20240101120200.MP4", new byte[10]);
        // a name that holds no time: listed as taken now
        camera.addFile("/PHOTO/PICT0001.JPG", new byte[10]);
        Device dev = connect();

        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(2, remote.imageFileList.size());
        // The untimed photo counts as taken now, so newest-first order puts it ahead of the
        // timestamped one.
        assertEquals("/PHOTO/PICT0001.JPG", remote.imageFileList.get(0).remoteUrl);
        assertEquals("/PHOTO/20240101120300.JPG", remote.imageFileList.get(1).remoteUrl);
        assertEquals(2, remote.videoFileList.size());
        // a video starts at the time its name holds and lasts its duration (60 s)
        RemoteVideo video = (RemoteVideo) remote.videoFileList.get(1);
        assertEquals("/VIDEO/20240101120000.MP4", video.remoteUrl);
        // The expected start uses the JVM's default time zone and is divided by 1000, so startTime
        // is in seconds.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240101120000").getTime() / 1000, video.startTime);
        assertEquals(video.startTime + 60, video.endTime);
        // The emergency-folder file is listed only as locked, not among the videos, and is marked
        // with makeType 1.
        RemoteFile emergency = only(remote.lockedFileList);
        assertEquals("/emr/20240101120200.MP4", emergency.remoteUrl);
        assertEquals(1, emergency.makeType);
        // a rear file ("...s") makes the camera a two-camera one
        assertEquals(2, dev.camCount);
        // Front files are not checked here; only files named with the s suffix must carry postion
        // 2.
        for (RemoteFile rf : remote.videoFileList) {
            if (rf.name.endsWith("s.MP4")) {
                assertEquals(2, rf.postion);
            }
        }
    }

    @Test
    public void videosComeInPagesOf500UntilOneHoldsAVideo() {
        // 500 emergency files fill a whole page by themselves.
        for (int i = 0; i < 500; i++) {
            // %04d gives 0000 to 0499, so all 500 names differ and keep the 14-digit time form.
            camera.addFile(String.format("/emr/2024010112%04d.MP4", i), new byte[1]);
        }
        camera.addFile("/VIDEO/20240102120000.MP4", new byte[1]);
        camera.addFile("/VIDEO/20240102120100.MP4", new byte[1]);
        Device dev = connect();
        ICatchDeviceRouter router = (ICatchDeviceRouter) cameraService.deviceRouter;

        router.handleDeviceRemoteFileList(dev);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // All 500 locked files and both videos are listed, so the listing did not stop after the
        // first page.
        assertEquals(500, remote.lockedFileList.size());
        assertEquals(2, remote.videoFileList.size());
        // curPage is left at 2 after the second page is read.
        assertEquals(2, router.curPage);
        // Asking for more once everything is read gives an empty list.
        assertTrue(router.handleDeviceRemoteFileMoreList(dev, 0).isEmpty());
    }

    @Test
    public void imageDownloadThatFailsTellsTheListener() throws Exception {
        // Listed first and then deleted on the camera, so the router holds a RemoteFile whose file
        // is gone.
        ICatchFile photo = camera.addFile("/PHOTO/20240101120300.JPG", new byte[10]);
        Device dev = connect();
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteFile rf = DalterexSDK.getModule(AlbumService.class).remoteResService.imageFileList.get(0);
        // gone from the card since it was listed
        assertTrue(camera.delete(photo));
        Transfer transfer = new Transfer();

        cameraService.deviceRouter.downloadImage(dev, rf, transfer);

        // The whole record is one error: no start or finish is reported for a missing file.
        assertEquals("[error]", transfer.calls.toString());
    }

    @Test
    public void deleteClearsProtectionFirst() {
        ICatchFile file = camera.addFile("/VIDEO/20240101120000.MP4", new byte[10]);
        // Protection is set on the camera before connecting, so the listed file is protected.
        camera.setProtection(file, 1);
        Device dev = connect();
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteFile rf = DalterexSDK.getModule(AlbumService.class).remoteResService.videoFileList.get(0);

        assertTrue(cameraService.deviceRouter.deleteRemoteFile(dev, rf));
        // TYPE_ALL covers every file type, so nothing at all is left on the camera.
        assertTrue(camera.files(ICatchFile.TYPE_ALL).isEmpty());
    }

    @Test
    public void thumbnailsOfImagesAndVideosAreSaved() throws IOException {
        // A real 16 by 16 JPEG serves both as the photo's content and as the video's thumbnail.
        byte[] jpeg = jpeg();
        camera.addFile("/PHOTO/20240101120300.JPG", jpeg);
        ICatchFile video = camera.addFile("/VIDEO/20240101120000.MP4", new byte[10]);
        camera.setThumbnail(video, jpeg);
        Device dev = connect();
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteFile image = remote.imageFileList.get(0);
        RemoteFile rv = remote.videoFileList.get(0);

        assertTrue(cameraService.deviceRouter.downloadFileThumbnail(dev, image));
        // Only a non-empty file is required for the photo, while the video's thumbnail must match
        // the set bytes exactly.
        assertTrue(new File(image.getThumbnailLocalPath()).length() > 0);
        assertTrue(cameraService.deviceRouter.downloadFileThumbnail(dev, rv));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(rv.getThumbnailLocalPath()).toPath()));

        // The flag lives on a singleton, so finally turns it back on even when the assertion
        // fails.
        CameraSettingsManager.getInstance().thumbnailAllowed = false;
        try {
            assertFalse(cameraService.deviceRouter.downloadFileThumbnail(dev, rv));
        } finally {
            CameraSettingsManager.getInstance().thumbnailAllowed = true;
        }
    }

    @Test
    public void videoDownloadReportsProgressAndFinishes() throws Exception {
        // 40 blocks of 65536 bytes, 2621440 in all.
        byte[] data = new byte[40 * 65536];
        for (int i = 0; i < data.length; i++) {
            // Each byte holds its index modulo 256, so a block lost or written twice shows up in
            // the final comparison.
            data[i] = (byte) i;
        }
        camera.addFile("/VIDEO/20240101120000.MP4", data);
        // The delay applies to each block the camera serves.
        camera.blockDelayMs = 40;
        Device dev = connect();
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteFile rf = DalterexSDK.getModule(AlbumService.class).remoteResService.videoFileList.get(0);
        Transfer transfer = new Transfer();

        cameraService.deviceRouter.downloadVideo(dev, rf, transfer);

        assertEquals("start " + data.length, transfer.calls.get(0));
        assertEquals("finish", transfer.calls.get(transfer.calls.size() - 1));
        // 40 blocks of 40 ms take 1.6 s, so the once-a-second report catches the file part-way.
        boolean partWay = false;
        int last = 0;
        for (int p : transfer.percents) {
            // Percent never goes down and never reaches 100; only finish signals completion.
            assertTrue(p >= last && p < 100);
            partWay |= p > 0;
            last = p;
        }
        assertTrue(transfer.percents.toString(), partWay);
        assertArrayEquals(data, Files.readAllBytes(new File(rf.getDownloadDestPath()).toPath()));
    }

    @Test
    public void cancelledDownloadStopsWithoutAnError() throws Exception {
        // 100 blocks at 20 ms take about 2 s, long enough to cancel part-way.
        camera.addFile("/VIDEO/20240101120000.MP4", new byte[100 * 65536]);
        camera.blockDelayMs = 20;
        Device dev = connect();
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        final RemoteFile rf = DalterexSDK.getModule(AlbumService.class).remoteResService.videoFileList.get(0);
        final Transfer transfer = new Transfer();
        final Device device = dev;
        // The download blocks until done, so it runs on its own thread and the test thread can
        // cancel it.
        Thread download = new Thread(() -> {
            try {
                cameraService.deviceRouter.downloadVideo(device, rf, transfer);
            } catch (Exception e) {
                // An escaping exception is tagged, which makes the last entry differ from the
                // expected stopped one.
                transfer.calls.add("thrown");
            }
        });
        download.start();
        // Waits up to 200 times 10 ms for the first progress report, so the cancel lands after the
        // transfer has begun.
        for (int i = 0; i < 200 && transfer.percents.isEmpty(); i++) {
            Thread.sleep(10);
        }

        cameraService.deviceRouter.interruptDownload(dev, rf, transfer);
        // A bounded join, so a download that ignores the cancel fails the test instead of hanging
        // it.
        download.join(5000);

        assertFalse(download.isAlive());
        assertEquals("stopped " + rf.remoteUrl, transfer.calls.get(transfer.calls.size() - 1));
        assertFalse(transfer.calls.contains("finish"));
        assertFalse(transfer.calls.contains("error"));
        // The destination holds less than the whole file, so writing stopped early.
        assertTrue(new File(rf.getDownloadDestPath()).length() < 100 * 65536);
    }

    @Test
    public void photoSwitchModeResetAndUrls() {
        Device dev = connect();

        // app modes 0 photo / 1 movie are the camera's modes 1 / 2; leaving movie mode stops recording
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PHOTO_MODE));
        assertEquals(1, camera.mode);
        assertFalse(camera.recording);
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_MOVIE_MODE));
        assertEquals(2, camera.mode);

        // The photo lands on the camera as one new image file.
        assertEquals(0, cameraService.takePhoto(dev).code);
        assertEquals(1, camera.files(ICatchFile.TYPE_IMAGE).size());

        assertEquals(0, cameraService.switchCamera(dev));
        assertEquals(1, camera.getInt(SimulatedCamera.PROP_CAM_COUNT, -1));
        assertEquals(1, dev.params.camNumIndex);

        // The microphone is set off first, so its return to 1 shows that the reset took effect.
        camera.putIntProperty(SimulatedCamera.PROP_MIC, 0, 0, 1);
        assertEquals(0, cameraService.deviceRouter.restoreFactorySettings(dev).code);
        assertEquals(1, camera.resetCount);
        assertEquals(1, camera.getInt(SimulatedCamera.PROP_MIC, -1));
        assertFalse(camera.recording);

        // Preview uses port 554 with fixed size, bitrate and frame rate; playback below has no
        // port and appends the file's path to the host.
        assertEquals("rtsp://" + HOST + ":554/H264?W=960&H=544&BR=3000000&FPS=25",
                cameraService.deviceRouter.queryPreviewUrl(dev));
        // Only ip is filled in, which is all the playback URL needs from DevConnInfo.
        DevConnInfo conn = new DevConnInfo();
        conn.ip = HOST;
        RemoteFile rf = new RemoteFile();
        rf.remoteUrl = "/VIDEO/a.MP4";
        assertEquals("rtsp://" + HOST + "/VIDEO/a.MP4", cameraService.deviceRouter.getPlayBackFileUrl(conn, rf));
    }

    @Test
    public void settingsScreenStopsRecordingAndRereadsOnLeave() {
        Device dev = connect();
        assertTrue(camera.recording);

        // Entering the settings screen stops the recording that connect started.
        assertEquals(0, cameraService.deviceRouter.intoSettingUi(dev, true).code);
        assertFalse(camera.recording);

        // Changed on the camera while the screen is open, to show that leaving reads the settings
        // again.
        camera.putIntProperty(SimulatedCamera.PROP_G_SENSOR, 0, 0, 1, 2, 3);
        cameraService.deviceRouter.intoSettingUi(dev, false);
        // Recording is not restarted on leaving.
        assertFalse(dev.recordInfo.isStarted);
        assertEquals(0, dev.params.gSensor);
    }

    @Test
    public void cameraThatDoesNotAnswerStaysUnconnected() {
        Device dev = cameraService.deviceDiscover(null);
        // Removed after discovery, so discovery succeeds but nothing answers the connect.
        SimulatedCamera.remove(HOST);

        cameraService.deviceConnect(dev);

        assertFalse(dev.isConnected());
        // uCode -1 records the failed connect, and no router is installed.
        assertEquals(-1, dev.uCode);
        assertNull(cameraService.deviceRouter);
        assertFalse(events.ids.contains(263425));
    }

    @Test
    public void detectNeedsTheSsidPrefixAndTheTransport() {
        SocCameraDetector detector = new SocCameraDetector();
        // A fresh detector gives 8 with the setUp SSID and the camera online.
        assertEquals(8, detector.detectDevType(null));

        joinWifi("DASHCAM_01");
        // The same name without its leading part is refused.
        assertEquals(-1, detector.detectDevType(null));

        joinWifi(SSID);
        // The right SSID alone is not enough: an offline camera also gives -1.
        camera.online = false;
        assertEquals(-1, detector.detectDevType(null));
    }

    @Test
    public void lostCameraIsDisconnectedByTheHeartbeat() throws InterruptedException {
        // The period is static, so it is saved here and restored in finally for later tests.
        int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
        HeartbeatMgr.MAIL_CHECK_PERIOD = 20;
        try {
            Device dev = connect();
            // Several periods pass while the camera answers, and the device stays connected.
            Thread.sleep(100);
            assertTrue(dev.isConnected());
            camera.online = false;
            // Polls up to 100 times 20 ms for the heartbeat to notice that the camera is gone.
            for (int i = 0; i < 100 && dev.isConnected(); i++) {
                Thread.sleep(20);
            }
            assertFalse(dev.isConnected());
            // 263426 is posted when the heartbeat drops the device.
            assertTrue(events.ids.contains(263426));
        } finally {
            HeartbeatMgr.MAIL_CHECK_PERIOD = period;
        }
    }

    @Test
    public void unsupportedSettingsAreLeftAlone() {
        // The camera reports no clip-length property at all, so the setting gets no options.
        camera.removeProperty(SimulatedCamera.PROP_CLIP_LENGTH);
        Device dev = connect();

        assertNull(dev.params.recordFileDurationOptions);
        // Any index is refused once the setting is unsupported, and the mirror setting is refused
        // here too.
        assertEquals(-1, CmdExecutor.execute(dev, AbsApi.Config_Video_FileDuration, 0).code);
        assertEquals(-1, CmdExecutor.execute(dev, AbsApi.Config_Video_Horizontal_MIRROR, 1).code);
    }

    /**
     * Fails here when connect installs no router, so later steps never run against an unconnected
     * camera.
     */
    private Device connect() {
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertNotNull(cameraService.deviceRouter);
        return dev;
    }

    private static RemoteFile only(List<RemoteFile> list) {
        // Fails unless the list holds exactly one file.
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static byte[] jpeg() {
        // Robolectric's Bitmap, compressed at quality 90, gives JPEG bytes without needing an
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Joins through the Wi-Fi manager the app reads (the SDK's), whichever context it was made with. */
    private static void joinWifi(String ssid) {
        // The SDK's own WifiManager, so the app's SSID checks see this network.
        WifiManager wifi = DalterexSDK.getModule(PhoneService.class).netMgr.wifiMgr;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Replaces the connection info as a whole, so each call switches the reported SSID.
        shadowOf(wifi).setConnectionInfo(info);
    }
}
