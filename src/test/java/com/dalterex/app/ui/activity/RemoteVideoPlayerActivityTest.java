/*
 * Drives RemoteVideoPlayerActivity against a CameraStandIn started over a temporary card
 * directory. setUp writes three clips onto the card. connect() starts the camera with "nvt", lists
 * its files and copies videoFileList. start() loads that copy into tmpDownFileList, which the
 * player reads, and passes the tapped index as img_pos. Playback is over HTTP from the camera's
 * port, so url() builds the expected url. Each test calls connect() itself because the GPS test
 * must write trailers and set appMode before connecting.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.handler.GpsVideos;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.R;
import com.dalterex.app.ui.widget.player.AbsPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import base.kit.app.ui.widget.dialog.BaseDialog;
import stub.camera.CameraStandIn;

/**
 * The camera-file player, started as the album starts it (the tab's videos in tmpDownFileList,
 * the tapped one's index as img_pos), against a Novatek camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteVideoPlayerActivityTest {
    /**
     * Paths are relative to the card; the camera's remoteUrl for each begins with a slash, which
     * the delete test strips to find the file.
     */
    private static final String[] VIDEOS = {"CARDV/MOVIE/2024_0101_120000_F.MP4",
            "CARDV/MOVIE/2024_0101_120100_F.MP4", "CARDV/MOVIE/2024_0101_120200_F.MP4"};

    private File card;
    private CameraStandIn camera;
    private CameraService cameraService;
    private RemoteResService remote;
    private List<RemoteFile> videos;

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        for (String v : VIDEOS) {
            CameraScreens.video(card, v);
        }
    }

    @After
    public void tearDown() {
        CameraScreens.stop(camera);
    }

    private void connect() throws IOException {
        camera = CameraScreens.connect(card, "nvt");
        cameraService = DalterexSDK.getModule(CameraService.class);
        cameraService.deviceRouter.handleDeviceRemoteFileList(cameraService.curConnectedDevice);
        remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // A copy, because deleting removes entries from videoFileList while tests still compare
        // against the original ones.
        videos = new ArrayList<>(remote.videoFileList);
        // All three clips must be listed, or index-based expectations below are wrong.
        assertEquals(VIDEOS.length, videos.size());
    }

    private RemoteVideoPlayerActivity start(int pos) {
        // tmpDownFileList is shared module state that the download action reduces to one entry, so
        // it is cleared and refilled on every start.
        remote.tmpDownFileList.clear();
        remote.tmpDownFileList.addAll(videos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteVideoPlayerActivity.class);
        intent.putExtra("img_pos", pos);
        return Robolectric.buildActivity(RemoteVideoPlayerActivity.class, intent).setup().get();
    }

    private String url(int index) {
        // Camera paths are served from the camera's own port on the local host; remoteUrl supplies
        // the leading slash.
        return "http://127.0.0.1:" + camera.port() + videos.get(index).remoteUrl;
    }

    private static boolean plays(RemoteVideoPlayerActivity activity, String url) {
        AbsPlayView page = (AbsPlayView) activity.currentItemView;
        return page != null && url.equals(page.playerLib.url) && page.playerLib.isPlaying();
    }

    @Test
    public void playsTheCameraFileOverHttpAndSwipesToTheNextAndThePrevious() throws IOException {
        connect();
        RemoteVideoPlayerActivity activity = start(1);
        assertTrue(CameraScreens.await(() -> plays(activity, url(1)), 5000));
        // The indicator is one-based: index 1 of three shows 2/3.
        assertEquals("2/3", activity.fileIndicator.getText().toString());

        activity.fileViewPager.setCurrentItem(2);
        assertTrue(CameraScreens.await(() -> plays(activity, url(2)), 5000));
        // currentVideo follows the page, not the index the activity was started with.
        assertEquals(videos.get(2), activity.currentVideo);

        // Paging back must restart playback of the earlier video and restore the indicator.
        activity.fileViewPager.setCurrentItem(1);
        assertTrue(CameraScreens.await(() -> plays(activity, url(1)), 5000));
        assertEquals("2/3", activity.fileIndicator.getText().toString());
    }

    @Test
    public void downloadHandsOnlyTheShownVideoToTheDownloadScreen() throws IOException {
        connect();
        RemoteVideoPlayerActivity activity = start(2);

        activity.findViewById(R.id.file_download_btn_lay).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
        // Download narrows tmpDownFileList to only the shown video, here index 2.
        assertEquals(1, remote.tmpDownFileList.size());
        assertEquals(videos.get(2), remote.tmpDownFileList.get(0));
    }

    @Test
    public void deleteRemovesTheFileFromTheCameraAndPlaysTheNext() throws IOException {
        connect();
        RemoteVideoPlayerActivity activity = start(0);
        String deleted = videos.get(0).remoteUrl;
        String next = url(1);

        activity.findViewById(R.id.file_delete_btn_lay).performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        // Deleting on the camera is asynchronous, so the test waits for urlList to shrink from 3
        // to 2.
        assertTrue(CameraScreens.await(() -> activity.urlList.size() == 2, 5000));
        // The card file is the remoteUrl without its leading slash.
        assertFalse(new File(card, deleted.substring(1)).exists());
        assertFalse(remote.videoFileList.contains(videos.get(0)));
        assertTrue(CameraScreens.await(() -> plays(activity, next), 5000));
        // With the first video gone, the former second becomes index 0, so the indicator reads
        // 1/2.
        assertEquals("1/2", activity.fileIndicator.getText().toString());
    }

    @Test
    public void fetchesTheGpsTrackOfEachVideoItPlays() throws IOException {
        for (String v : VIDEOS) {
            // Each clip gets a GPS trailer on the card before the camera serves it.
            GpsVideos.fhTrailer(new File(card, v), 6);
        }
        // Set before connecting and starting, so the player runs in that mode.
        DalterexSDK.appMode = AppMode.looking;
        connect();
        RemoteVideoPlayerActivity activity = start(0);
        // A VTrack keyed by the remoteUrl appears once the player has fetched that video's track.
        assertTrue(CameraScreens.await(() -> new VTrack(videos.get(0).remoteUrl).exist(), 5000));

        activity.fileViewPager.setCurrentItem(1);
        // Paging to the next video fetches its track too, not only the first one's.
        assertTrue(CameraScreens.await(() -> new VTrack(videos.get(1).remoteUrl).exist(), 5000));
    }

    @Test
    public void closesWhenTheCameraDisconnects() throws IOException {
        connect();
        RemoteVideoPlayerActivity activity = start(0);

        // The disconnect goes through the camera service; the player must react by closing.
        cameraService.deviceDisconnect(cameraService.curConnectedDevice);

        assertTrue(CameraScreens.await(activity::isFinishing, 2000));
    }

    @Test
    public void closesWhenOpenedWithNoVideo() throws IOException {
        connect();
        // An empty list with img_pos 0 leaves the player nothing to show.
        remote.tmpDownFileList.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteVideoPlayerActivity.class);
        intent.putExtra("img_pos", 0);
        // finished in onCreate: Android goes on to onDestroy, not onStart and onResume
        ActivityController<RemoteVideoPlayerActivity> controller =
                Robolectric.buildActivity(RemoteVideoPlayerActivity.class, intent).create();
        // Only create() was run, so the activity is already finishing at that point.
        assertTrue(controller.get().isFinishing());
        // Destroy completes the lifecycle Android would run after a finish in onCreate.
        controller.destroy();
    }
}
