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
import com.dalterex.app.core.modules.base.DalterexSDK;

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
import stub.media.MediaFile;

/**
 * The trim screen, started as the players start it (key_src_video_path, key_video_duration).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @After
    public void tearDown() {
        DalterexSDK.destroy();
    }

    @Test
    public void savesThePartBetweenTheTwoPositionsAsANewVideo() throws IOException {
        File dir = Files.createTempDirectory("videos").toFile();
        File src = new File(dir, "2024_0101_120000_F.MP4");
        // 4 s at 25 frames a second; with no sync table every frame is a key frame
        Mp4Fixture.write(src, 320, 180, 25, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        intent.putExtra("key_src_video_path", src.getPath());
        intent.putExtra("key_video_duration", 4000L);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

        activity.startBar.setProgress(1500);
        activity.endBar.setProgress(3500);
        activity.findViewById(R.id.video_edit_save).performClick();

        assertTrue(CameraScreens.await(activity::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String dst = shadowOf(activity).getResultIntent().getStringExtra("key_dst_video_path");
        assertEquals(new File(dir, "2024_0101_120000_F_2s.mp4").getPath(), dst);
        MediaFile info = new MediaFile(dst);
        info.readInfo();
        assertEquals(2000, info.durationMs);
        assertEquals(320, info.width);
        List<VVideo> saved = DalterexSDK.getModule(AlbumService.class).localResService.getDbNormalVideos();
        assertEquals(dst, saved.get(0).localUrl);
    }

    @Test
    public void saveNeedsTheEndAfterTheStart() throws IOException {
        File src = new File(Files.createTempDirectory("videos").toFile(), "a.MP4");
        Mp4Fixture.write(src, 320, 180, 25, 50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        intent.putExtra("key_src_video_path", src.getPath());
        intent.putExtra("key_video_duration", 2000L);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        assertTrue(activity.saveButton.isEnabled());

        activity.startBar.setProgress(1500);
        activity.endBar.setProgress(1000);

        assertFalse(activity.saveButton.isEnabled());
    }
}
