/*
 * Drives CameraService end to end against a local camera speaking the hisi dialect: discovery,
 * connect and logout, settings, pushed mail messages, commands, and file listing and deletion.
 * setUp fills a temp card with one file per folder and starts the camera. It passes the HTTP and
 * mail ports through system properties, fakes a Wi-Fi connection with Robolectric shadows, and
 * registers an event collector. Tests that read pushed messages first wait until the camera counts
 * one mail client, since that socket may open after connect returns. Each result is checked both
 * in the app's Device and in the camera's own state.
 */
package com.dalterex.app.core.modules.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiDeviceRouter;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.cmd.CmdExecutor;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;
import stub.camera.HisiDialect;

/**
 * A HiSilicon CGI camera (devApiType 3, the stand-in's "hisi" dialect on 127.0.0.1) found,
 * connected, set up, listed and followed on its mail socket through CameraService and the
 * handlers of app/camera/command/handler.
 */
@RunWith(RobolectricTestRunner.class)
public class HisiCameraTest {

    /**
     * A text fix that is pushed as the info value of a GPS_INFO message.
     */
    private static final String GPS_LINE = "2024/01/01 12:00:00 N:22.5 E:113.9 60.00 km/h - - - A:90.0 H:10.0 -";

    private File card;
    private CameraStandIn camera;
    private HisiDialect dialect;
    private CameraService cameraService;
    private final CameraScreens.Events events = new CameraScreens.Events();

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        // Each file is 2048 zero bytes; the minute argument spaces their modification times one
        // minute apart.
        file("norm/2024_0101_120000_F.MP4", 0);
        file("emr/2024_0101_120100_F.MP4", 1);
        file("park/2024_0101_120200_F.MP4", 2);
        file("photo/2024_0101_120300_F.JPG", 3);
        camera = CameraStandIn.start(card, "hisi");
        dialect = (HisiDialect) camera.dialect;
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        System.setProperty(SocCameraDetector.MAIL_PORT_PROPERTY, String.valueOf(camera.mailPort()));
        // The app reads the phone's Wi-Fi from the shadowed WifiManager. The connect test checks
        // that the faked address reaches the camera.
        joinWifi(camera.ssid);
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
    }

    @Test
    public void discoverConnectReadAndDisconnect() throws InterruptedException {
        // Set before connecting so the status read during connect finds recording on.
        camera.recording = true;
        Device dev = cameraService.deviceDiscover(null);
        assertEquals(3, dev.devType);
        assertEquals(camera.ssid, dev.ssid);

        cameraService.deviceConnect(dev);
        assertTrue(dev.isConnected());
        assertTrue(events.ids.contains(263425));
        assertTrue(camera.loggedOn);
        // The camera saw the address faked in joinWifi, and the app set the camera clock with a
        // 14-digit stamp.
        assertEquals("192.168.0.100", dialect.clientIp);
        assertTrue(camera.date.matches("\\d{14}"));
        assertEquals(dialect.model, dev.model);
        assertEquals(camera.version, dev.version);
        assertEquals("NORM_REC", dev.status.workMode);
        assertEquals(0, dev.status.sdcardState);
        assertArrayEquals(new String[]{"0", "1"}, dev.params.camNumOptions);
        assertTrue(dev.recordInfo.isStarted);
        HisiDeviceRouter router = (HisiDeviceRouter) cameraService.deviceRouter;
        // The mail socket opens in the background, so wait until the camera counts it before
        // disconnecting and checking that it closed.
        waitFor(() -> camera.mailClientCount() == 1);

        assertEquals(0, cameraService.cmdSender.logout(dev).code);
        assertFalse(camera.loggedOn);
        cameraService.deviceDisconnect(dev);
        assertFalse(dev.isConnected());
        assertTrue(router.mailSocket.closed);
        // a photo or a lens switch asked for as the camera drops fails, the app goes on
        assertNotEquals(0, cameraService.takePhoto(dev).code);
        assertEquals(-1, cameraService.switchCamera(dev));
    }

    @Test
    public void settingIsSentAsItsOptionAndReadBack() {
        Device dev = connect();
        assertArrayEquals(new String[]{"LOW", "MIDDLE", "HIGH"}, dev.params.voiceSpeakerOptions);
        dev.params.recordFileDurationOptions = new String[]{"1MIN", "3MIN", "5MIN"};
        // Index 2 selects "5MIN". The app sends the option's text rather than the index, and the
        // index is unchanged after the read-back.
        dev.params.recordFileDuration = 2;
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Config_Video_FileDuration).code);
        assertEquals("5MIN", dialect.settings.get("Rec_Split_Time"));
        assertEquals(2, dev.params.recordFileDuration);

        // false goes out as "0" and is read back as 0.
        assertEquals(0, cameraService.cmdSender.setVoiceMicrophone(dev, false).code);
        assertEquals("0", dialect.settings.get("AUDIO"));
        assertEquals(0, dev.params.voiceMicrophone);

        dev.params.recordFileDurationOptions = new String[]{"1MIN", "2MIN"};
        dev.params.recordFileDuration = 1;
        // With index 1 now meaning "2MIN", the command returns a non-zero code and the camera
        // keeps "5MIN".
        assertNotEquals(0, CmdExecutor.execute(dev, AbsApi.Config_Video_FileDuration).code);
        assertEquals("5MIN", dialect.settings.get("Rec_Split_Time"));
    }

    @Test
    public void pushedMessagesUpdateTheDevice() throws InterruptedException {
        Device dev = connect();
        waitFor(() -> camera.mailClientCount() == 1);

        // push sends one line over the mail socket; each waitFor allows up to about 4 s.
        camera.push("COLLISION_REC_START");
        waitFor(() -> dev.recordInfo.isSensorRecOn);
        assertTrue(events.ids.contains(264450));

        // The camera's card flag is set to match each message before it is pushed. The test
        // expects sdcardState 2 with the card out and 0 with it back in.
        camera.sdInserted = false;
        camera.push("SD_OUT");
        waitFor(() -> dev.status.sdcardState == 2);
        camera.sdInserted = true;
        camera.push("SD_IN");
        waitFor(() -> dev.status.sdcardState == 0);

        // The fix travels as a JSON string under "info"; once its event arrives, gpsStatus must be
        // 1.
        camera.push("GPS_INFO {\"info\":\"" + GPS_LINE + "\"}");
        waitFor(() -> events.ids.contains(265729));
        assertEquals(1, dev.status.gpsStatus);
        assertTrue(events.ids.contains(589831));
    }

    @Test
    public void cameraCommandsReachTheCamera() throws InterruptedException, JSONException {
        Device dev = connect();
        waitFor(() -> camera.mailClientCount() == 1);

        assertEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertTrue(camera.recording);
        waitFor(() -> dev.recordInfo.isStarted);
        assertEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, false).code);
        // Status is read again so that isStarted reflects the stop.
        cameraService.cmdSender.getMediaRecordStatus(dev);
        assertFalse(dev.recordInfo.isStarted);

        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PHOTO_MODE));
        // Photo mode shows on the camera as workMode 0, and one lens switch moves cameraId to 1.
        assertEquals(0, camera.workMode);
        assertEquals(0, cameraService.switchCamera(dev));
        assertEquals(1, camera.cameraId);

        JSONObject wifi = new JSONObject().put("username", "HISI_CAR").put("password", "87654321");
        // The name-and-password command updates both values; the name-only command below changes
        // just the SSID.
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Manage_Wifi_Name_And_Password, wifi).code);
        assertEquals("HISI_CAR", camera.ssid);
        assertEquals("87654321", camera.password);
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Manage_Wifi_Name, new JSONObject().put("username", "CAR2")).code);
        assertEquals("CAR2", camera.ssid);

        assertEquals(0, cameraService.cmdSender.setDeviceSdcardFormat(dev, 0).code);
        assertTrue(camera.mediaFiles().isEmpty());
    }

    @Test
    public void filesAreListedByFolderAndDeleted() {
        Device dev = connect();
        // Each folder maps to its own list: norm to videos, emr to the locked list with makeType
        // 1, park to the park list with makeType 8, and photo to images.
        assertEquals(0, cameraService.deviceRouter.handleDeviceRemoteFileList(dev).code);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteFile video = only(remote.videoFileList);
        assertEquals("/norm/2024_0101_120000_F.MP4", video.remoteUrl);
        assertEquals(2048, video.fileSize);
        // Only whole seconds must match, so a sub-second difference between the card and the
        // listing still passes.
        assertEquals(new File(card, "norm/2024_0101_120000_F.MP4").lastModified() / 1000, video.createTime / 1000);
        assertEquals(1, only(remote.lockedFileList).makeType);
        assertEquals(8, only(remote.parkFileList).makeType);
        assertEquals("2024_0101_120300_F.JPG", only(remote.imageFileList).name);

        // Deleting through the router removes the file from the card itself.
        assertTrue(cameraService.deviceRouter.deleteRemoteFile(dev, only(remote.lockedFileList)));
        assertFalse(new File(card, "emr/2024_0101_120100_F.MP4").exists());

        // Delete-all empties both the card and the app's video list.
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Album_Playback_FileDeleteAll).code);
        assertTrue(camera.mediaFiles().isEmpty());
        assertTrue(remote.videoFileList.isEmpty());
    }

    @Test
    public void refusedOrUnansweredCommandsChangeNothing() {
        Device dev = connect();
        // With no card, the start-recording command must fail and the camera must not start
        // recording.
        camera.sdInserted = false;
        assertNotEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        assertFalse(camera.recording);

        // Once the camera is stopped the command gets no answer: code -1, and voiceMicrophone is
        // -1 rather than the value asked for.
        camera.stop();
        assertEquals(-1, cameraService.cmdSender.setVoiceMicrophone(dev, false).code);
        assertEquals(-1, dev.params.voiceMicrophone);
    }

    private Device connect() {
        // Discovers and connects, asserting the connection so callers always start from a
        // connected Device.
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertTrue(dev.isConnected());
        return dev;
    }

    private static RemoteFile only(List<RemoteFile> list) {
        // Fails unless the list holds exactly one file, then returns that file.
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 200 × 20 ms, about 4 s, then checks once more so a timeout fails the
        // test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void file(String path, int minute) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        // The modification time is a fixed base plus minute × 60,000 ms; for example, minute 2
        // adds 120,000 ms.
        f.setLastModified(1704110400000L + minute * 60_000L);
    }

    private static void joinWifi(String ssid) throws IOException {
        // Robolectric shadows make the WifiManager report a connection to ssid with address
        // 192.168.0.100.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.100"));
        shadowOf(wifi).setConnectionInfo(info);
    }
}
