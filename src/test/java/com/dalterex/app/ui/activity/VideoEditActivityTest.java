/*
 * Exercises VideoEditActivity in two ways. The first is end to end: a camera video is downloaded
 * through FileDownloadActivity, opened in RemoteVideoPlayerActivity and sent to the editor by its
 * edit button. The second checks the save rule on a video written by Mp4Fixture. trim() builds a
 * new editor from the same intent each time, sets both bars in milliseconds, saves and returns the
 * path the editor reports back.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import app.player.Mp4Fixture;
import stub.camera.CameraStandIn;
import stub.media.MediaFile;

/**
 * The trim screen, started as the players start it (key_src_video_path, key_video_duration): from
 * the player of a video downloaded from a Novatek camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    private CameraStandIn camera;

    @After
    public void tearDown() {
        CameraScreens.stop(camera);
    }

    /** Saves the part from startMs to endMs in the editor the intent opens; the new video's path. */
    private static String trim(Intent intent, int startMs, int endMs) {
        // setup() runs the editor to resumed, so the bars and save button are ready to use.
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        activity.startBar.setProgress(startMs);
        activity.endBar.setProgress(endMs);
        activity.findViewById(R.id.video_edit_save).performClick();
        // Saving runs off the test thread; the editor finishes when the file is written.
        assertTrue(CameraScreens.await(activity::isFinishing, 10000));
        // A successful save reports RESULT_OK with the new path in key_dst_video_path.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("key_dst_video_path");
    }

    @Test
    public void savesThePartsOfADownloadedCameraVideoAsNewVideos() throws IOException {
        File card = Files.createTempDirectory("card").toFile();
        // 2 s at 25 frames a second; with no sync table every frame is a key frame
        CameraScreens.video(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        camera = CameraScreens.connect(card, "nvt");
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        cameraService.deviceRouter.handleDeviceRemoteFileList(cameraService.curConnectedDevice);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Queues every listed camera video for the download screen, which reads tmpDownFileList.
        remote.tmpDownFileList.addAll(remote.videoFileList);
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        // The downloaded file is what the player will show and hand to the editor.
        assertTrue(CameraScreens.await(() -> download.finished, 10000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteVideoPlayerActivity.class);
        // The player is built without clearing tmpDownFileList, so it shows the downloaded video
        // at index 0.
        RemoteVideoPlayerActivity player = Robolectric.buildActivity(RemoteVideoPlayerActivity.class,
                intent.putExtra("img_pos", 0)).setup().get();
        player.findViewById(R.id.file_edit_btn_lay).performClick();
        Intent edit = shadowOf(player).getNextStartedActivity();
        // Two seconds reach the editor as 2000 ms.
        assertEquals(2000L, edit.getLongExtra("key_video_duration", 0));

        // two parts of one length
        String first = trim(edit, 400, 1400);
        // Both parts last 1000 ms (1400 - 400 and 2000 - 1000), so the second save finds the _1s
        // name taken and gets _1s_1.
        String second = trim(edit, 1000, 2000);
        String src = edit.getStringExtra("key_src_video_path");
        assertEquals(src.replace(".MP4", "_1s.mp4"), first);
        assertEquals(src.replace(".MP4", "_1s_1.mp4"), second);
        MediaFile info = new MediaFile(second);
        info.readInfo();
        // The saved part lasts exactly the chosen 1000 ms and keeps the source width.
        assertEquals(1000, info.durationMs);
        assertEquals(320, info.width);
        // Each saved part must be recorded once among the normal videos, with its duration of 1 in
        // seconds.
        List<VVideo> saved = DalterexSDK.getModule(AlbumService.class).localResService.getDbNormalVideos();
        for (String dst : new String[]{first, second}) {
            assertEquals(1, saved.stream().filter(v -> v.localUrl.equals(dst) && v.duration == 1).count());
        }
    }

    @Test
    public void saveNeedsTheEndAfterTheStart() throws IOException {
        File src = new File(Files.createTempDirectory("videos").toFile(), "a.MP4");
        Mp4Fixture.write(src, 320, 180, 25, 50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        intent.putExtra("key_src_video_path", src.getPath());
        intent.putExtra("key_video_duration", 2000L);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // With its initial bar positions the editor allows saving.
        assertTrue(activity.saveButton.isEnabled());

        activity.startBar.setProgress(1500);
        activity.endBar.setProgress(1000);

        // Moving the end to 1000 ms, before the start at 1500 ms, disables save.
        assertFalse(activity.saveButton.isEnabled());
    }
}
