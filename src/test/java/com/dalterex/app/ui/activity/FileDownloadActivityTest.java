package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.handler.GpsVideos;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;

/**
 * The download screen over a Novatek camera (the stand-in on 127.0.0.1): the files another screen
 * put in tmpDownFileList are downloaded through the router and become the phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadActivityTest {

    /**
     * Temporary folder served as the camera's card; tests also delete from it and add to it.
     */
    private File card;
    private CameraStandIn camera;

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        File video = new File(card, "CARDV/MOVIE/2024_0315_123000_F.MP4");
        video.getParentFile().mkdirs();
        // A video carrying GPS; the track check expects 6 lines from it.
        GpsVideos.botai(video, 6);
        write("CARDV/MOVIE/2024_0315_123100_F.MP4", 3000);
        // The file in the RO folder is the one that ends up in lockedFileList.
        write("CARDV/MOVIE/RO/2024_0315_123200_F.MP4", 5000);
        write("CARDV/PHOTO/2024_0315_123300_F.JPG", 700);
        // The camera is started here but not connected; connect sets the app mode first.
        camera = CameraStandIn.start(card, "nvt");
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        CameraScreens.joinWifi(camera.ssid);
    }

    @After
    public void tearDown() {
        camera.stop();
        DalterexSDK.destroy();
        // Unlike CameraScreens.stop, appMode is reset after destroy rather than before.
        DalterexSDK.appMode = null;
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void downloadsEachFileAndShowsItsResult() throws Exception {
        AlbumService albumService = connect();
        RemoteResService remote = albumService.remoteResService;
        RemoteFile video = find(remote.videoFileList, "2024_0315_123000_F.MP4");
        RemoteFile gone = find(remote.videoFileList, "2024_0315_123100_F.MP4");
        RemoteFile locked = remote.lockedFileList.get(0);
        RemoteFile photo = remote.imageFileList.get(0);
        // taken off the card after it was listed
        assertTrue(new File(card, "CARDV/MOVIE/2024_0315_123100_F.MP4").delete());
        remote.tmpDownFileList.clear();
        // The order of the list becomes the row order: 0 video, 1 deleted, 2 locked, 3 photo.
        remote.tmpDownFileList.addAll(Arrays.asList(video, gone, locked, photo));

        FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        // Up to 500 rounds of 20 ms. The final idle flushes the updates posted just before
        // finished was set.
        for (int i = 0; i < 500 && !activity.finished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Downloaded", status(activity, 0));
        // One failed file does not stop the rest: the later rows still download.
        assertEquals("Download failed", status(activity, 1));
        assertEquals("Downloaded", status(activity, 2));
        assertEquals("Downloaded", status(activity, 3));
        assertEquals("3 of 4 downloaded", ((TextView) activity.findViewById(R.id.file_download_summary)).getText().toString());
        for (RemoteFile rf : Arrays.asList(video, locked, photo)) {
            assertNotNull(rf.localFile);
            // Each successful file gets a local file and a downStatus of 4.
            assertEquals(4, rf.downStatus);
            // Bytes are compared with the card's file, resolved from the remote URL.
            assertArrayEquals(Files.readAllBytes(camera.resolve(rf.remoteUrl).toPath()),
                    Files.readAllBytes(new File(rf.getDownloadDestPath()).toPath()));
        }
        LocalResService local = albumService.localResService;
        // Each video lands in its own list in the local store: the plain one among normal videos,
        // the locked one among warnings.
        assertEquals(video.getDownloadDestPath(), only(local.getDbNormalVideos()).localUrl);
        assertEquals(locked.getDownloadDestPath(), only(local.getDbAllWarn()).localUrl);
        // the video carried its GPS: its track came with it
        assertEquals(6, Files.readAllLines(new File(new VTrack(video.remoteUrl).localUrl).toPath()).size());

        Button close = activity.findViewById(R.id.file_download_cancel);
        // After the run the cancel button reads "Close", and pressing it finishes the activity.
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelButtonStopsTheRunningDownload() throws Exception {
        // a large (sparse) video so that the transfer still runs when the button is pressed
        try (RandomAccessFile big = new RandomAccessFile(new File(card, "CARDV/MOVIE/2024_0315_124000_F.MP4"), "rw")) {
            // 64L << 20 is 67,108,864 bytes. setLength grows the file without writing data, so the
            // card stays small while the transfer takes long.
            big.setLength(64L << 20);
        }
        AlbumService albumService = connect();
        RemoteResService remote = albumService.remoteResService;
        RemoteFile video = find(remote.videoFileList, "2024_0315_124000_F.MP4");
        RemoteFile photo = remote.imageFileList.get(0);
        remote.tmpDownFileList.clear();
        remote.tmpDownFileList.addAll(Arrays.asList(video, photo));

        // holding the main queue holds the download thread at its next report to the screen
        // (onFileStart, then each percent), so the button is pressed while the transfer runs
        Object mainQueue = Looper.getMainLooper().getQueue();
        FileDownloadActivity activity;
        synchronized (mainQueue) {
            // The activity is built while the lock is held, so the download thread blocks at its
            // first report.
            activity = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        }
        File dest = new File(video.getDownloadDestPath());
        // The bytes may land in dest or in this sibling file with "_tmp.mp4" appended, so both are
        // polled.
        File tmp = new File(dest.getPath() + "_tmp.mp4");
        // Up to 5000 × 1 ms, until either file has bytes.
        for (int i = 0; i < 5000 && dest.length() == 0 && tmp.length() == 0; i++) {
            Thread.sleep(1);
        }
        synchronized (mainQueue) {
            assertTrue(dest.length() > 0 || tmp.length() > 0);
            // Cancel is pressed while the download thread is still held, so it hits the running
            // transfer, not a finished one.
            activity.cancelBtn.performClick();
        }
        for (int i = 0; i < 500 && !activity.finished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.finished);
        assertEquals("Cancelled", status(activity, 0));
        // The photo, which never started, is reported as Cancelled too.
        assertEquals("Cancelled", status(activity, 1));
        assertEquals("0 of 2 downloaded", ((TextView) activity.findViewById(R.id.file_download_summary)).getText().toString());
        // A cancelled download leaves no destination file, no local file and no database entry.
        assertFalse(dest.exists());
        assertFalse(new File(photo.getDownloadDestPath()).exists());
        assertNull(video.localFile);
        assertNull(photo.localFile);
        assertTrue(albumService.localResService.getDbNormalVideos().isEmpty());
        // Cancelling ends the downloads but leaves the screen open, with its button now reading
        // "Close".
        assertFalse(activity.isFinishing());
        assertEquals("Close", activity.cancelBtn.getText().toString());
    }

    /** The camera, connected in a flavour with GPS, and its files listed. */
    private static AlbumService connect() {
        // Set before the first getModule call of the test.
        DalterexSDK.appMode = AppMode.looking;
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        // Fills the remote lists that find and the tests read.
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        return DalterexSDK.getModule(AlbumService.class);
    }

    private static String status(FileDownloadActivity activity, int row) {
        // Rows are indexed in the order of tmpDownFileList.
        View v = activity.rows.get(row);
        return ((TextView) v.findViewById(R.id.file_download_status)).getText().toString();
    }

    private static RemoteFile find(List<RemoteFile> list, String name) {
        for (RemoteFile f : list) {
            if (name.equals(f.name)) {
                return f;
            }
        }
        // A missing name fails the test and carries that name in the error.
        throw new AssertionError(name);
    }

    private static VBaseFile only(List<? extends VBaseFile> list) {
        // Exactly one entry is required, so duplicates fail as well.
        assertEquals(1, list.size());
        return list.get(0);
    }

    private void write(String path, int size) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is i × 7 truncated to a byte, so contents are not uniform and a misplaced
            // range shows up in a byte comparison.
            b[i] = (byte) (i * 7);
        }
        Files.write(f.toPath(), b);
    }
}
