/*
 * Opens CameraAlbumActivity on a camera connected by CameraScreens.connect, with the index_tab
 * extra choosing the starting tab, and checks the grid, the covers that load into it and the
 * screen each item opens. The card holds two videos and a real JPEG photo. item and cover read the
 * grid's laid-out children, which can be missing until layout and thumbnail loading have run, so
 * tests poll with CameraScreens.await. tearDown stops whichever camera start connected.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.camera.CameraStandIn;

/**
 * The camera album, started as the preview starts it (index_tab), on a Novatek camera stand-in
 * holding two videos and a photo (a JSON app API one showing its photo).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {
    private File card;
    private CameraStandIn camera;
    /**
     * Read after connect; tests compare its lists with tmpDownFileList to see which list an item
     * click handed to the next screen.
     */
    private RemoteResService remote;

    @Before
    public void setUp() throws IOException {
        // as on a phone, a file that is no picture decodes to none
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        card = Files.createTempDirectory("card").toFile();
        // Two videos one minute apart and one photo: tab 1 shows the photo and the video tab shows
        // two items.
        CameraScreens.video(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        CameraScreens.video(card, "CARDV/MOVIE/2024_0101_120100_F.MP4");
        photo("CARDV/PHOTO/2024_0101_120300_F.JPG");
    }

    private void photo(String path) throws IOException {
        new File(card, path).getParentFile().mkdirs();
        // A 64×36 JPEG written by ImageIO. With invalid image data disallowed in setUp, only a
        // real image like this decodes to a cover.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", new File(card, path));
    }

    @After
    public void tearDown() {
        CameraScreens.stop(camera);
    }

    private CameraAlbumActivity start(String dialect, int tab) throws IOException {
        // Connects first, so the album opens on a connected camera and remote belongs to the SDK
        // that connect used.
        camera = CameraScreens.connect(card, dialect);
        remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAlbumActivity.class);
        intent.putExtra("index_tab", tab);
        // setup runs create, start and resume, so the activity begins loading its list.
        return Robolectric.buildActivity(CameraAlbumActivity.class, intent).setup().get();
    }

    private static View item(CameraAlbumActivity activity, int position) {
        // The grid has children only for laid-out rows, so the position is shifted by the first
        // visible one; the result is null when the row is not laid out.
        return activity.grid.getChildAt(position - activity.grid.getFirstVisiblePosition());
    }

    /** The picture the item's cover shows, null when none (or not yet). */
    private static Bitmap cover(CameraAlbumActivity activity, int position) {
        View item = item(activity, position);
        // Null while the item is missing; otherwise the thumb's drawable must be a BitmapDrawable,
        // which the cast requires.
        return item == null ? null
                : ((BitmapDrawable) ((ImageView) item.findViewById(R.id.album_item_thumb)).getDrawable()).getBitmap();
    }

    @Test
    public void listsTheTabsFilesWithThumbnailsAndOpensAVideoInThePlayer() throws IOException {
        CameraAlbumActivity activity = start("nvt", 1);
        assertTrue(CameraScreens.await(() -> !activity.loading, 5000));
        // Once the album is open, the camera's work mode is 2.
        assertEquals(2, camera.workMode);
        // Tab 1 lists only the photo.
        assertEquals(1, activity.grid.getCount());
        assertTrue(CameraScreens.await(() -> cover(activity, 0) != null, 5000));
        assertEquals("2024_0101_120300_F.JPG",
                ((TextView) item(activity, 0).findViewById(R.id.album_item_name)).getText().toString());

        // Switching to the video tab relists the grid with the two videos.
        activity.findViewById(R.id.album_tab_video).performClick();
        assertEquals(2, activity.grid.getCount());
        assertTrue(CameraScreens.await(() -> cover(activity, 0) != null && cover(activity, 1) != null, 5000));
        // Clicking the second video opens the player with img_pos 1 and hands it the video list as
        // tmpDownFileList.
        activity.grid.performItemClick(item(activity, 1), 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("img_pos", -1));
        assertEquals(remote.videoFileList, remote.tmpDownFileList);
    }

    @Test
    public void aPhotoGoesToTheDownloadScreen() throws IOException {
        CameraAlbumActivity activity = start("nvt", 1);
        assertTrue(CameraScreens.await(() -> !activity.loading && item(activity, 0) != null, 5000));

        // A photo opens the download screen instead of the player, and tmpDownFileList becomes the
        // image list.
        activity.grid.performItemClick(item(activity, 0), 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(remote.imageFileList, remote.tmpDownFileList);
    }

    @Test
    public void aJsonAppApiCameraShowsItsPhotosCover() throws IOException {
        // The "vii" dialect lists JPG files under event/ as images, so this photo must load as the
        // cover of tab 1.
        photo("event/2024_0101_120300.JPG");
        CameraAlbumActivity activity = start("vii", 1);
        assertTrue(CameraScreens.await(() -> !activity.loading && cover(activity, 0) != null, 5000));
    }
}
