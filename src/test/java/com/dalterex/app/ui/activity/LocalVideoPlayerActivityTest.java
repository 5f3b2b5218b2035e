/*
 * Drives LocalVideoPlayerActivity with three generated videos passed in the intent extras. The
 * tests check playback, paging, sharing, editing, deleting and conversion to MP4. Playback and
 * file work finish off the test thread, so every check polls through CameraScreens.await. plays()
 * is the common probe: the current page's player has the expected url and is playing. tearDown
 * destroys DalterexSDK so each test gets fresh modules.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.widget.player.AbsPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import base.kit.app.ui.widget.dialog.BaseDialog;
import stub.media.MediaFile;

/**
 * The phone's video player, started with the videos as extras ("from" 0, "filelist", "img_pos")
 * as the local album starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayerActivityTest {
    /**
     * Holds the generated videos and is also where conversion writes its output.
     */
    private File dir;
    /**
     * List order is the pager order: the index passed as img_pos and the indexes used for expected
     * urls refer to it.
     */
    private final ArrayList<VVideo> videos = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        dir = Files.createTempDirectory("videos").toFile();
        // The middle file is a MOV; the convert test starts there and expects the convert control
        // to show.
        for (String name : new String[]{"2024_0101_120000_F.MP4", "2024_0101_120100_F.MOV", "2024_0101_120200_F.MP4"}) {
            VVideo video = new VVideo();
            video.localUrl = CameraScreens.video(dir, name).getPath();
            // Duration is in seconds: the edit extra checked later is 2000 ms for this value of 2.
            video.duration = 2;
            // fileSize is read from the generated file, so it matches whatever CameraScreens.video
            // wrote.
            video.fileSize = new File(video.localUrl).length();
            videos.add(video);
        }
    }

    @After
    public void tearDown() {
        DalterexSDK.destroy();
    }

    private LocalVideoPlayerActivity start(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayerActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("filelist", videos);
        intent.putExtra("img_pos", pos);
        // setup() runs the activity through create, start and resume, so playback of the start
        // position begins without further calls.
        return Robolectric.buildActivity(LocalVideoPlayerActivity.class, intent).setup().get();
    }

    private static boolean plays(LocalVideoPlayerActivity activity, String path) {
        // currentItemView is null until the pager has set up its first page, hence the null check
        // below.
        AbsPlayView page = (AbsPlayView) activity.currentItemView;
        return page != null && path.equals(page.playerLib.url) && page.playerLib.isPlaying();
    }

    @Test
    public void playsTheVideosSwipesAndHandsOneToShareAndEdit() {
        LocalVideoPlayerActivity activity = start(0);
        assertTrue(CameraScreens.await(() -> plays(activity, videos.get(0).localUrl), 5000));
        // the time text follows the playback while the controls show, as they do at the start
        TextView time = ((AbsPlayView) activity.currentItemView).controllerLayout.timeText;
        // The text reads current/total; reaching 00:01/00:02 shows playback advancing within the
        // two-second clip.
        assertTrue(CameraScreens.await(() -> time.getText().toString().equals("00:01/00:02"), 5000));

        // Jumping to index 2 should switch playback, the one-based indicator and the title to the
        // last video.
        activity.fileViewPager.setCurrentItem(2);
        assertTrue(CameraScreens.await(() -> plays(activity, videos.get(2).localUrl), 5000));
        assertEquals("3/3", activity.fileIndicator.getText().toString());
        assertEquals("2024_0101_120200_F.MP4", activity.titleText.getText().toString());

        activity.findViewById(R.id.file_share_btn_lay).performClick();
        // Share goes through a chooser wrapping ACTION_SEND; the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared as a content Uri, not a file path.
        assertEquals("content", shared.getScheme());

        activity.findViewById(R.id.file_edit_btn_lay).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the shown video's path and its duration converted from 2 s to 2000 ms.
        assertEquals(videos.get(2).localUrl, edit.getStringExtra("key_src_video_path"));
        assertEquals(2000L, edit.getLongExtra("key_video_duration", 0));
    }

    @Test
    public void deleteRemovesTheFileAndPlaysTheNext() {
        // Starting in the middle means the player should move to the former third video once this
        // one is deleted.
        LocalVideoPlayerActivity activity = start(1);
        assertTrue(CameraScreens.await(() -> plays(activity, videos.get(1).localUrl), 5000));
        String deleted = videos.get(1).localUrl;
        String next = videos.get(2).localUrl;

        activity.findViewById(R.id.file_delete_btn_lay).performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        // Deletion removes the file from disk, shrinks urlList from 3 to 2, and playback continues
        // with the next video.
        assertFalse(new File(deleted).exists());
        assertEquals(2, activity.urlList.size());
        assertTrue(CameraScreens.await(() -> plays(activity, next), 5000));
    }

    @Test
    public void convertWritesAnMp4BesideTheVideoAndCloses() throws IOException {
        LocalVideoPlayerActivity activity = start(1);
        // The convert control shows for the MOV at index 1.
        assertEquals(View.VISIBLE, activity.toMp4Layout.getVisibility());

        activity.findViewById(R.id.file_tomp4_lay).performClick();

        // Conversion gets a longer wait than playback; the activity closes itself when done.
        assertTrue(CameraScreens.await(activity::isFinishing, 10000));
        // Output sits beside the source: the base name plus a _2s duration suffix and a lowercase
        // .mp4 extension.
        File mp4 = new File(dir, "2024_0101_120100_F_2s.mp4");
        assertTrue(mp4.exists());
        MediaFile info = new MediaFile(mp4.getPath());
        info.readInfo();
        // The output keeps the two-second length and a width of 320.
        assertEquals(2000, info.durationMs);
        assertEquals(320, info.width);
    }
}
