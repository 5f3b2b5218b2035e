/*
 * Runs the album's download keeper and CameraDownloadMgr against a local camera serving a temp
 * card of two videos and a photo. setUp starts the camera, points the detector at it and fakes the
 * Wi-Fi join. It then discovers, connects and loads the remote file lists, and registers a
 * subscriber that gathers thumbnail messages. Tests switch work modes through CameraService and
 * poll what was gathered or what a listener recorded, so they rely on the file lists being filled
 * before any job is added.
 */
package com.dalterex.app.core.modules.album.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.net.http.HttpFileTransport;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;

/**
 * The album's background work over a Novatek camera (the stand-in on 127.0.0.1) as CameraService
 * drives it: thumbnails only in playback mode, and a download stopped by a switch to movie mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDownloadsTest {

    /**
     * Gathers the RemoteFile of every album message with id 197635. The copy-on-write list lets
     * the test thread read it while posts arrive from other threads.
     */
    public static class Thumbnails {
        public final List<RemoteFile> ready = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onAlbumMsg(AlbumEBusMsg msg) {
            if (msg.msgId == 197635) {
                ready.add((RemoteFile) msg.param);
            }
        }
    }

    private File card;
    private CameraStandIn camera;
    private CameraService cameraService;
    private Device dev;
    private RemoteResService remote;
    private final Thumbnails thumbnails = new Thumbnails();

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        // 2 << 20 is 2,097,152 bytes, far above the other video's 4000, so
        // switchToMovieModeStopsTheDownload can tell the two apart by size.
        write("CARDV/MOVIE/2024_0315_123000_F.MP4", 2 << 20);
        write("CARDV/MOVIE/2024_0315_123100_F.MP4", 4000);
        write("CARDV/PHOTO/2024_0315_123300_F.JPG", 700);
        camera = CameraStandIn.start(card, "nvt");
        // The detector reads this property for the camera's address, so discovery reaches the
        // local camera.
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        CameraScreens.joinWifi(camera.ssid);
        cameraService = DalterexSDK.getModule(CameraService.class);
        dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        // This fills remote's video and image lists, which every test uses.
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        EventBus.getDefault().register(thumbnails);
    }

    @After
    public void tearDown() {
        // Teardown undoes setUp in reverse; clearing the property keeps later tests from reusing
        // this camera's address.
        EventBus.getDefault().unregister(thumbnails);
        camera.stop();
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void thumbnailsComeInPlaybackModeOnly() throws Exception {
        List<RemoteFile> files = new ArrayList<>(remote.videoFileList);
        files.addAll(remote.imageFileList);
        // A copy is handed over so that files stays whole for the checks below, whatever addJobs
        // does with its list.
        remote.downloadKeeper.addJobs(new ArrayList<>(files));
        // Outside playback mode no thumbnail may arrive, even after 300 ms.
        Thread.sleep(300);
        assertTrue(thumbnails.ready.isEmpty());

        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        // Polls for up to 250 × 20 ms, about 5 s, stopping early once every file has a thumbnail.
        for (int i = 0; i < 250 && thumbnails.ready.size() < files.size(); i++) {
            Thread.sleep(20);
        }
        assertEquals(files.size(), thumbnails.ready.size());
        for (RemoteFile rf : files) {
            assertTrue(thumbnails.ready.contains(rf));
            byte[] thumb = Files.readAllBytes(new File(rf.getThumbnailLocalPath()).toPath());
            // a photo is its own thumbnail, a video's is a picture the camera makes of it
            if (rf instanceof RemoteVideo) {
                assertNotNull(ImageIO.read(new ByteArrayInputStream(thumb)));
            } else {
                // A photo's thumbnail must match its card file byte for byte; camera.resolve maps
                // the remote URL to that file.
                assertArrayEquals(Files.readAllBytes(camera.resolve(rf.remoteUrl).toPath()), thumb);
            }
        }
    }

    @Test
    public void thumbnailsWaitOutsidePlaybackModeAndGoOnOnReturn() throws Exception {
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        RemoteFile first = remote.imageFileList.get(0);
        remote.downloadKeeper.addJobs(new ArrayList<>(Arrays.asList(first)));
        for (int i = 0; i < 250 && thumbnails.ready.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Comparing whole lists also proves that nothing else arrived.
        assertEquals(Arrays.asList(first), thumbnails.ready);

        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_MOVIE_MODE));
        List<RemoteFile> videos = new ArrayList<>(remote.videoFileList);
        remote.downloadKeeper.addJobs(new ArrayList<>(videos));
        // Video jobs queued in movie mode must wait, so half a second later only the photo's
        // thumbnail is there.
        Thread.sleep(500);
        assertEquals(1, thumbnails.ready.size());

        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        // Back in playback mode, the waiting jobs go on without being added again, until every
        // queued video has a thumbnail too.
        for (int i = 0; i < 250 && thumbnails.ready.size() < 1 + videos.size(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1 + videos.size(), thumbnails.ready.size());
        assertTrue(thumbnails.ready.containsAll(videos));
    }

    @Test
    public void thumbnailsComeAfterAStopAndAStartAtOnce() throws Exception {
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        // A start straight after a stop must still leave the keeper taking new jobs.
        remote.downloadKeeper.stop();
        remote.downloadKeeper.start();
        RemoteFile photo = remote.imageFileList.get(0);
        remote.downloadKeeper.addJobs(new ArrayList<>(Arrays.asList(photo)));
        for (int i = 0; i < 250 && thumbnails.ready.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(photo), thumbnails.ready);
    }

    @Test
    public void switchToMovieModeStopsTheDownload() throws Exception {
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_PLAYBACK_MODE));
        // Picks the 2 MiB video whatever the list order: index 0 if its size is above 4000,
        // otherwise index 1.
        RemoteFile big = remote.videoFileList.get(remote.videoFileList.get(0).fileSize > 4000 ? 0 : 1);
        RemoteFile photo = remote.imageFileList.get(0);
        CameraDownloadMgr mgr = DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr;
        final CountDownLatch started = new CountDownLatch(1);
        final Map<RemoteFile, Integer> results = new ConcurrentHashMap<>();
        CameraDownloadMgr.DownloadListener listener = new CameraDownloadMgr.DownloadListener() {
            @Override
            public void onFileStart(RemoteFile rf) {
            }

            @Override
            public void onFilePercent(RemoteFile rf, int percent) {
                // Only the first progress call counts down and blocks the transfer thread, for at
                // most about 5 s. This puts the mode switch in the middle of the big file.
                if (started.getCount() > 0) {
                    started.countDown();
                    // hold the transfer until the stop has reached the transport
                    for (int i = 0; i < 250 && !((HttpFileTransport) dev.fileTransport).cancelled; i++) {
                        sleep();
                    }
                }
            }

            @Override
            public void onFileEnd(RemoteFile rf, int result) {
                results.put(rf, result);
            }

            @Override
            public void onAllEnd() {
            }
        };

        assertTrue(mgr.download(Arrays.asList(big, photo), listener));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(mgr.isInDownloading());
        // The checks below follow with no polling, so the switch must already have stopped the
        // download and delivered both onFileEnd calls. The photo, never started, must also end
        // with RESULT_STOPPED.
        assertTrue(cameraService.swithchWorkMode(dev, CameraService.CAMERA_MOVIE_MODE));

        assertFalse(mgr.isInDownloading());
        assertEquals(1, camera.workMode);
        assertEquals(CameraDownloadMgr.RESULT_STOPPED, (int) results.get(big));
        assertEquals(CameraDownloadMgr.RESULT_STOPPED, (int) results.get(photo));
        // The partial download is removed and no local file is recorded for the big video.
        assertFalse(new File(big.getDownloadDestPath()).exists());
        assertNull(big.localFile);
    }

    private static void sleep() {
        // Listener methods cannot throw InterruptedException, so it is rethrown as an
        // AssertionError that fails the test.
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void write(String path, int size) throws IOException {
        // Writes size zero bytes at a path relative to the card, creating folders first.
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }
}
