/*
 * Drives an MStar camera served by CameraStandIn through CameraService and the AlbumDeviceRouter
 * that a connect installs. setUp lays out a card folder with front, rear, event, parking and photo
 * files plus GPS text files, with modification times set from T0, then starts the camera and
 * points SocCameraDetector at it. Tests cover connect and settings, paged file lists, downloads
 * with their GPS tracks, day GPS files cut to a video, direct commands, the polled mailbox and UDP
 * pushes. Several tests set the static DalterexSDK.appMode or HeartbeatMgr.MAIL_CHECK_PERIOD, and
 * tearDown or a finally block puts them back. waitFor polls conditions that are filled in on other
 * threads.
 */
package com.dalterex.app.core.modules.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

import app.album.router.AlbumDeviceRouter;
import app.album.router.ICopyTfFileListener;
import app.core.cmd.CmdExecutor;
import app.kit.base.net.message.MapCmdMessage;
import app.net.listener.TransferListener;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;
import stub.camera.MstarDialect;

/**
 * An MStar camera (the stand-in on 127.0.0.1) found, connected and driven through CameraService
 * and its AlbumDeviceRouter.
 */
@RunWith(RobolectricTestRunner.class)
public class MstarCameraTest {

    /** 2024-01-01 12:00:00 local time, the start of the first video. */
    private static final long T0 = time("2024-01-01 12:00:00");
    /**
     * The first front loop video; its GPS file, named after it, is written in setUp.
     */
    private static final String VIDEO = "SD/Normal/F/2024_0101_120000_F.MP4";
    /**
     * One GPS point in the text format the camera stores; the track tests compare downloaded files
     * against it byte for byte.
     */
    private static final String GPS_LINE = "2024/01/01 12:00:05 N:22.543100 E:113.943200 40.00 km/h - - - A:90.0 H:12.0 -";

    private File card;
    private CameraStandIn camera;
    private MstarDialect mstar;
    private CameraService cameraService;
    private final CameraScreens.Events events = new CameraScreens.Events();

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("mstar-card").toFile();
        // 31 front loop videos, one minute apart (the last one a parking recording)
        for (int i = 0; i < 30; i++) {
            // For i = 5 the name ends in minute 05 and the time is T0 + 300000 ms, so the loop
            // gives minutes 00 to 29, each file one minute after the last.
            file(String.format("SD/Normal/F/2024_0101_12%02d00_F.MP4", i), T0 + i * 60000L);
        }
        // This file sits in the normal front folder, but the PARK in its name sends it to the park
        // list, six hours after T0.
        file("SD/Normal/F/2024_0101_180000_PARK_F.MP4", T0 + 6 * 3600000L);
        file("SD/Normal/R/2024_0101_120000_R.MP4", T0);
        file("SD/Event/F/2024_0101_130000_F.MP4", T0 + 3600000L);
        file("SD/Parking/F/2024_0101_200000_F.MP4", T0 + 8 * 3600000L);
        file("SD/Photo/F/2024_0101_121500_F.JPG", T0 + 900000L);
        write("GPSdata/2024_0101_120000_F.txt", GPS_LINE + "\n");
        camera = CameraStandIn.start(card, "mstar");
        mstar = (MstarDialect) camera.dialect;
        // Battery 80 reads back as batteryCapactiy 80 and battery status 5.
        camera.battery = 80;
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        CameraScreens.joinWifi(camera.ssid);
        cameraService = DalterexSDK.getModule(CameraService.class);
        EventBus.getDefault().register(events);
    }

    /**
     * appMode is a static field that some tests set, so it is reset here together with the host
     * property.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        camera.stop();
        DalterexSDK.destroy();
        DalterexSDK.appMode = null;
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void connectFillsTheDevice() throws Exception {
        // The detector reports type 2 for this camera and takes the SSID from the joined Wi-Fi.
        Device dev = cameraService.deviceDiscover(null);
        assertEquals(2, dev.devType);
        assertEquals(camera.ssid, dev.ssid);

        cameraService.deviceConnect(dev);
        assertTrue(cameraService.deviceRouter instanceof AlbumDeviceRouter);
        assertTrue(dev.isConnected());
        assertEquals(mstar.uuid, dev.devUuid);
        assertEquals(camera.version, dev.version);
        // The camera receives the phone's time as six digit groups, each ending with a '$'.
        assertTrue(camera.date.matches("\\d{4}\\$\\d{2}\\$\\d{2}\\$\\d{2}\\$\\d{2}\\$\\d{2}\\$"));
        assertEquals(80, dev.status.batteryCapactiy);
        assertEquals(5, dev.status.getBatteryStatus());
        assertEquals(0, dev.status.sdcardState);
        assertEquals(32L << 30, dev.sdCapacity);
        // the camera stood by: the router started the recording
        assertTrue(camera.recording);
        assertArrayEquals(new String[]{"front", "rear"}, dev.params.camNumOptions);
        assertArrayEquals(new String[]{"1", "2"}, dev.params.camPreviewParams);
        // The live URL uses the device's IP and stream av1; after switchCamera the preview URL
        // uses av2.
        assertEquals("rtsp://" + dev.ipAddrStr + "/liveRTSP/av1", dev.streamLiveUrl);
        assertTrue(events.ids.contains(263425));

        // the settings, through the setting router (on a thread of its own)
        waitFor(() -> dev.params.phoneSyncDateSwitch != -1);
        // phoneSyncDateSwitch leaving -1 is the sign that the settings have been read, so the
        // values below are checked only after that.
        assertEquals(0, dev.params.recordFileDuration);
        assertEquals(0, dev.params.wdrSwitch);
        assertEquals(1, dev.params.voiceMicrophone);
        assertEquals(2, dev.params.gSensor);
        assertEquals(1, dev.params.phoneSyncDateSwitch);
        assertEquals("1080P30", dev.params.videoGraphicQC.name);
    }

    @Test
    public void fileListsArePagedAndPublished() throws IOException {
        // A track for minute 29 is added so that minute 28, listed after it, can be checked for
        // having no track of its own.
        write("GPSdata/2024_0101_122900_F.txt", GPS_LINE + "\n");
        Device dev = connect();
        AlbumDeviceRouter router = (AlbumDeviceRouter) cameraService.deviceRouter;
        // One call fills every list of RemoteResService: videos, park, locked and images.
        router.handleDeviceRemoteFileList(dev);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // 30 front (over two pages) and 1 rear; the parking recording went to the park list
        assertEquals(31, remote.videoFileList.size());
        // The park list holds the PARK file from the normal folder and the one from the Parking
        // folder; the Event folder gives the single locked file, with makeType 1.
        assertEquals(2, remote.parkFileList.size());
        assertEquals(1, remote.lockedFileList.size());
        assertEquals(1, remote.lockedFileList.get(0).makeType);
        assertEquals("2024_0101_121500_F.JPG", remote.imageFileList.get(0).name);
        RemoteVideo first = (RemoteVideo) find(remote.videoFileList, "/" + VIDEO);
        // startTime is kept in seconds, T0 / 1000; the loop files are one minute apart and the
        // duration read is 60.
        assertEquals(T0 / 1000, first.startTime);
        assertEquals(60, first.duration);
        assertEquals("/GPSdata/2024_0101_120000_F.txt", first.gpsPath);
        // the video listed after one with a track has none of its own
        assertNull(((RemoteVideo) find(remote.videoFileList, "/SD/Normal/F/2024_0101_122800_F.MP4")).gpsPath);

        // the next page of the front and rear videos
        router.videoOffset = 28;
        // Both offsets start at 28; from there three entries come back, and the front offset moves
        // on by 28 to 56.
        router.rearVideoOffset = 28;
        assertEquals(3, router.handleDeviceRemoteFileMoreList(dev, 0).size());
        assertEquals(56, router.videoOffset);
        // and of the parking recordings, which stay parking recordings (no event's makeType)
        router.parkOffset = 0;
        router.rearParkOffset = 0;
        // Request type 3 pages the parking recordings from offset 0; the one in the Parking folder
        // comes back with makeType 0.
        List<RemoteFile> park = router.handleDeviceRemoteFileMoreList(dev, 3);
        assertEquals(1, park.size());
        assertEquals(0, park.get(0).makeType);

        // deleteRemoteFile removes the photo from the card folder itself.
        assertTrue(router.deleteRemoteFile(dev, remote.imageFileList.get(0)));
        assertFalse(new File(card, "SD/Photo/F/2024_0101_121500_F.JPG").exists());
    }

    @Test
    public void downloadedVideoBringsItsTrack() throws Exception {
        // Viidure mode is set before connect because the download asserts below depend on it.
        DalterexSDK.appMode = AppMode.Viidure;
        Device dev = connect();
        AlbumDeviceRouter router = (AlbumDeviceRouter) cameraService.deviceRouter;
        router.handleDeviceRemoteFileList(dev);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteVideo video = (RemoteVideo) find(remote.videoFileList, "/" + VIDEO);

        // downloadVideo has finished when it returns: the file and the track are checked right
        // after, with no wait.
        router.downloadVideo(dev, video, new DownloadScreen(video));

        File local = new File(video.getDownloadDestPath());
        assertArrayEquals(Files.readAllBytes(new File(card, VIDEO).toPath()), Files.readAllBytes(local.toPath()));
        // A VTrack built from the remote URL finds the GPS file that was fetched along with the
        // video, holding the GPS_LINE text.
        VTrack track = new VTrack(video.remoteUrl);
        assertTrue(track.exist());
        assertEquals(GPS_LINE + "\n", new String(Files.readAllBytes(new File(track.localUrl).toPath()), StandardCharsets.UTF_8));
        assertTrue(events.ids.contains(197636));

        // The thumbnail is written to getThumbnailLocalPath; only its first two bytes are checked.
        assertTrue(router.downloadFileThumbnail(dev, video));
        byte[] thumb = Files.readAllBytes(new File(video.getThumbnailLocalPath()).toPath());
        assertEquals((byte) 0xFF, thumb[0]);
        assertEquals((byte) 0xD8, thumb[1]);

        RemoteFile photo = remote.imageFileList.get(0);
        // With a null listener the image still lands at its download path, with downStatus 4 and
        // localFile set.
        router.downloadImage(dev, photo, null);
        assertTrue(new File(photo.getDownloadDestPath()).isFile());
        assertEquals(4, photo.downStatus);
        assertNotNull(photo.localFile);
        // a single-lens plain camera gives the photo up once it is on the phone
        assertFalse(new File(card, "SD/Photo/F/2024_0101_121500_F.JPG").exists());
    }

    @Test
    public void dayGpsFileIsCutToTheVideo() throws Exception {
        DalterexSDK.appMode = AppMode.Viidure;
        // The camera reports this gpsid in its menu; the device's gpsid is filled after connect
        // returns, hence the wait below.
        mstar.menu.put("gpsid", "GPS-01");
        // The day file holds one point 5000 ms before T0 and one at T0, written in the same local
        // time format that time() parses.
        String day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(T0);
        String before = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(T0 - 5000);
        write("SD/GPS/" + new SimpleDateFormat("yyyyMMdd").format(T0) + ".TXT",
                before + " N:22.5 E:113.9 1.00 km/h - - - A:0.0 H:0.0 -\n"
                        + day + " N:22.6 E:113.8 2.00 km/h - - - A:0.0 H:0.0 -\n");
        Device dev = connect();
        waitFor(() -> !dev.gpsid.isEmpty());
        RemoteVideo video = new RemoteVideo();
        video.remoteUrl = "/" + VIDEO;
        video.startTime = T0 / 1000;
        video.duration = 60;

        // The track covers startTime to startTime + 60 seconds, so of the two points only the one
        // at T0 falls inside.
        VTrack track = VTrack.newVTrack(dev, video.remoteUrl, video.startTime, video.startTime + 60);
        assertTrue(cameraService.deviceRouter.downloadTrack(dev, video, track));
        assertEquals(day + " N:22.6 E:113.8 2.00 km/h - - - A:0.0 H:0.0 -\n",
                new String(Files.readAllBytes(new File(track.localUrl).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void commandsReachTheCamera() throws Exception {
        Device dev = connect();
        AlbumDeviceRouter router = (AlbumDeviceRouter) cameraService.deviceRouter;

        // Switching moves the camera to lens 1 and the device's camNumIndex with it.
        assertEquals(0, cameraService.switchCamera(dev));
        assertEquals(1, camera.cameraId);
        assertEquals(1, dev.params.camNumIndex);
        assertEquals("rtsp://" + dev.ipAddrStr + "/liveRTSP/av2", router.queryPreviewUrl(dev));

        assertEquals(0, cameraService.takePhoto(dev).code);
        // setUp left one photo in SD/Photo/F, so one taken picture makes two.
        assertEquals(2, new File(card, "SD/Photo/F").list().length);

        // The playback mode shows on the camera as workMode 2.
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        assertEquals(2, camera.workMode);

        // Entering the settings screen also stops the recording that the connect started; leaving
        // it clears inSettings.
        assertEquals(0, router.intoSettingUi(dev, true).code);
        assertTrue(mstar.inSettings);
        assertFalse(camera.recording);
        assertEquals(0, router.intoSettingUi(dev, false).code);
        assertFalse(mstar.inSettings);

        router.restoreFactorySettings(dev);
        assertEquals(1, camera.resetCount);

        // the firmware goes to the upload URL
        HttpURLConnection conn = (HttpURLConnection) new URL(router.getUploadUrl(dev, 1)).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new byte[]{1, 2, 3});
        }
        // A 200 reply and the three bytes arriving in mstar.firmware show that getUploadUrl(dev,
        // 1) points at the camera's upload endpoint.
        assertEquals(200, conn.getResponseCode());
        assertArrayEquals(new byte[]{1, 2, 3}, mstar.firmware);

        // The EMMC file holds the five bytes of "video", which is why onEmmc.fileSize is 5.
        write("EMMC/Normal/F/2024_0102_100000_F.MP4", "video");
        cameraService.cmdSender.sdcardPresentQuery(dev);
        // The query lists two storages; the second reports 8L << 30, which is 8589934592 bytes,
        // and the device marks copying as possible.
        assertEquals(2, dev.params.storageList.size());
        assertEquals(8L << 30, dev.params.storageList.get(1).sdCapacity);
        assertTrue(dev.params.isCanCopy);
        RemoteVideo onEmmc = new RemoteVideo();
        onEmmc.remoteUrl = "/EMMC/Normal/F/2024_0102_100000_F.MP4";
        onEmmc.fileSize = 5;
        // With a listener that never interrupts, the copy returns 4 and the file appears under the
        // same path on SD; once the card is out, the same call returns 5.
        assertEquals(4, router.emmcCopy2SdCard(dev, onEmmc, new ICopyTfFileListener() {
            @Override
            public boolean isInterrupt() {
                return false;
            }

            @Override
            public void copySize(RemoteFile rf, long copySize) {
            }
        }));
        assertTrue(new File(card, "SD/Normal/F/2024_0102_100000_F.MP4").isFile());
        camera.sdInserted = false;
        assertEquals(5, router.emmcCopy2SdCard(dev, onEmmc, null));

        // Formatting through CmdExecutor removes the EMMC file, and the speaker query comes back
        // as a MapCmdMessage keyed by the camera's menu names.
        assertEquals(0, CmdExecutor.execute(dev, AbsApi.Manage_EMMC_Format).code);
        assertFalse(new File(card, "EMMC/Normal/F/2024_0102_100000_F.MP4").exists());
        MapCmdMessage speaker = (MapCmdMessage) CmdExecutor.execute(dev, AbsApi.Config_QUERY_Voice_SpeakerLevel);
        assertEquals("MIDDLE", speaker.values.get("camera.menu.ddp_speaker"));
    }

    @Test
    public void mailboxFollowsTheCamera() throws Exception {
        // A period of 20 makes the heartbeat manager poll the mailbox often enough for the
        // 5-second waits; the static value is restored in finally.
        int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
        HeartbeatMgr.MAIL_CHECK_PERIOD = 20;
        try {
            Device dev = connect();
            // Both the recording state and the settings arrive asynchronously after connect, so
            // the test waits for both before changing the card.
            waitFor(() -> dev.recordInfo.isStarted && dev.params.phoneSyncDateSwitch != -1);

            camera.sdInserted = false;
            // A card removed while connected reads back as sdcardState 99 through the mailbox, and
            // the recording shows as stopped.
            waitFor(() -> dev.status.sdcardState == 99 && !dev.recordInfo.isStarted);
            assertTrue(events.ids.contains(589832));

            // Setting gpsInfo on the camera makes the next mailbox poll report a fix.
            mstar.gpsInfo = GPS_LINE;
            waitFor(() -> dev.status.gpsStatus == 1);
            assertTrue(events.ids.contains(589831));
        } finally {
            HeartbeatMgr.MAIL_CHECK_PERIOD = period;
        }
    }

    @Test
    public void mufuvideoCameraPushesOverUdpAndKeepsOuliTracks() throws Exception {
        // In mufuvideo mode the camera's state changes arrive as UDP pushes, not through the
        // polled mailbox.
        DalterexSDK.appMode = AppMode.mufuvideo;
        Device dev = connect();
        try {
            cameraService.cmdSender.getMediaRecordStatus(dev);
            assertTrue(dev.recordInfo.isStarted);
            // One datagram reports both the recording in standby and no card, and the device
            // follows both.
            mstar.pushUdp("Camera.Preview.MJPEG.status.record=Standby\nCamera.Menu.CardInfo.CardStatus=NONE\n", 49142);
            waitFor(() -> dev.status.sdcardState == 99);
            assertFalse(dev.recordInfo.isStarted);

            // The first line of this track has no fix; the downloaded track keeps only the
            // GPS_LINE.
            write("GPSdata/2024_0101_120100_F.txt", "no fix\n" + GPS_LINE + "\n");
            RemoteVideo video = new RemoteVideo();
            video.remoteUrl = "/SD/Normal/F/2024_0101_120100_F.MP4";
            VTrack track = new VTrack(video.remoteUrl);
            assertTrue(cameraService.deviceRouter.downloadTrack(dev, video, track));
            assertEquals(GPS_LINE + "\n", new String(Files.readAllBytes(new File(track.localUrl).toPath()), StandardCharsets.UTF_8));
        } finally {
            // The device is disconnected even when an assert fails.
            cameraService.deviceDisconnect(dev);
        }
    }

    /** What the download screen does with a finished download: the file becomes the phone's. */
    private static class DownloadScreen implements TransferListener {
        /**
         * The video whose download destination and localFile this listener fills in.
         */
        final RemoteVideo video;

        DownloadScreen(RemoteVideo video) {
            this.video = video;
        }

        @Override
        public void onStart(long totalSize) {
        }

        @Override
        public void onDownloadPercent(int percent) {
        }

        /**
         * Moves the finished temporary file to the video's destination and registers it with
         * localResService, so later checks find it there.
         */
        @Override
        public void onFinish(String localPath) {
            File dest = new File(video.getDownloadDestPath());
            assertTrue(new File(localPath).renameTo(dest));
            video.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(video);
            video.downloadPath = dest.getAbsolutePath();
        }

        /**
         * Turns any download error into a test failure.
         */
        @Override
        public void onDownError(Exception e, String localPath) {
            throw new AssertionError(e);
        }

        @Override
        public void onStopped(String remoteUrl, String localPath) {
        }
    }

    /**
     * Unlike the Jieli helper, this one checks that connect installed a router rather than the
     * connected flag.
     */
    private Device connect() {
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        assertNotNull(cameraService.deviceRouter);
        return dev;
    }

    /**
     * Matches on the full remote URL, leading slash included; fails with the URL when nothing
     * matches.
     */
    private static RemoteFile find(List<RemoteFile> list, String remoteUrl) {
        for (RemoteFile f : list) {
            if (remoteUrl.equals(f.remoteUrl)) {
                return f;
            }
        }
        throw new AssertionError("not listed: " + remoteUrl);
    }

    /**
     * Polls up to 250 times 20 ms, 5 seconds in all, then asserts the condition once more so a
     * timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Fills 4096 bytes from the path's hash code, so the content follows from the path and a
     * download can be compared byte for byte, then sets the modification time the camera lists.
     */
    private void file(String path, long modified) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[4096];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (path.hashCode() + i);
            }
            out.write(b);
        }
        assertTrue(f.setLastModified(modified));
    }

    /**
     * Writes UTF-8 text under the card folder, creating parent folders first.
     */
    private void write(String path, String text) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parses in the default time zone, the same one the SimpleDateFormat calls in
     * dayGpsFileIsCutToTheVideo use, so T0 and those lines agree.
     */
    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
