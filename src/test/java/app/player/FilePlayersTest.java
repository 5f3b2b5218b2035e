package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import android.view.TextureView;

import com.google.android.exoplayer2.Player;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.standin.SimulatedCamera;

import app.camera.settings.CameraSettingsManager;
import app.media.view.AbsPlayer;
import app.player.playback.MediaPlaybackPlayer;
import app.player.exo.ExoMediaPlayer;
import app.player.exo.TextureMediaPlayer;
import app.player.rtsp.PlaybackPlayer;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import stub.camera.CameraStandIn;

/**
 * The file players open a local file and a camera file over HTTP, play, pause, seek and reach
 * the end, reporting each state.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePlayersTest {
    private CameraStandIn camera;
    private PlayerEvents events;
    private Context context;
    private File clip;
    private String clipUrl;

    @Before
    public void setUp() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        clip = new File(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        clip.getParentFile().mkdirs();
        // The tests below expect this clip to report a 320-pixel width and a 2000 ms duration.
        Mp4Fixture.write(clip, 320, 180, 25, 50);
        camera = CameraStandIn.start(card, "nvt");
        clipUrl = "http://127.0.0.1:" + camera.port() + "/CARDV/MOVIE/2024_0101_120000_F.MP4";
        context = RuntimeEnvironment.getApplication();
        events = new PlayerEvents();
    }

    @After
    public void tearDown() {
        com.dalterex.app.core.modules.base.DalterexSDK.destroy();
        // Events are closed before the camera stops, so a late event from a player still running
        // is not collected into the next test.
        events.close();
        camera.stop();
    }

    @Test
    public void ijkPlayerPlaysACameraFileOverHttp() {
        AbsPlayView view = new AbsPlayView(context);
        // The default render mode gives the texture-backed player, and the tests reach it through
        // playerLib.
        assertTrue(view.playerLib instanceof TextureMediaPlayer);
        AbsPlayer player = view.playerLib;
        view.play(clipUrl, -1, null);
        // await returns false when the code has not arrived within the given milliseconds, so each
        // assertion also sets how long the step may take.
        assertTrue(events.await(260, 3000));
        assertTrue(events.await(274, 1000));
        assertEquals(320, player.videoWidth);
        assertEquals(2000, player.getDuration());
        assertTrue(player.isPlaying());

        player.pause();
        assertTrue(events.await(261, 500));
        assertFalse(player.isPlaying());
        long paused = player.getCurrentPosition();
        // Lets 200 ms pass to show the position does not move while paused.
        PlayerEvents.pass(200);
        assertEquals(paused, player.getCurrentPosition());

        // Clears the earlier event 260, so the wait after start only sees what start produced.
        events.clear();
        player.start();
        assertTrue(events.await(260, 500));
        player.seekTo(1500);
        // The new position is visible as soon as seekTo returns, before any event arrives.
        assertTrue(player.getCurrentPosition() >= 1500);
        // From 1500 ms only about 500 ms of the 2000 ms clip remain, well inside the 2-second
        // wait.
        assertTrue(events.await(265, 2000));
        // For this player the event carries the source under the "url" key.
        assertEquals(clipUrl, events.last(265).getString("url"));
        view.destroy();
    }

    @Test
    public void ijkPlayerReportsAFileItCannotOpen() {
        AbsPlayView view = new AbsPlayView(context);
        // Renaming the date part gives a path that does not exist on the card, so the open fails.
        view.play(clipUrl.replace("2024_0101", "1999_0101"), -1, null);
        assertTrue(events.await(4097, 3000));
        // After the failure the player is left in PLAYER_END rather than an error state, and the
        // next play below must still open.
        assertEquals(AbsPlayer.PlayerState.PLAYER_END, view.playerLib.getPlayerState());
        // the next file opens
        view.play(clipUrl, -1, null);
        assertTrue(events.await(260, 3000));
        view.destroy();
    }

    @Test
    public void ijkPlayerReopensAtItsPositionAndDropsAnOldSeek() throws Exception {
        AbsPlayView view = new AbsPlayView(context);
        AbsPlayer player = view.playerLib;
        // Opens at 1000 ms, so about 1000 ms of the clip remain before event 265.
        view.play(clipUrl, 1000, null);
        assertTrue(events.await(265, 3000));
        // play after the end opens the file again from where it was opened
        events.clear();
        player.start();
        assertTrue(events.await(260, 3000));
        // A start after the end reopens at the original 1000 ms start point rather than at 0.
        assertTrue(player.getCurrentPosition() >= 1000);

        // The seek is still pending when the new play starts; the position check below shows it is
        // not applied to the new source.
        player.seekTo(1500);
        events.clear();
        view.play(clipUrl, -1, null);
        assertTrue(events.await(260, 3000));
        assertTrue(player.getCurrentPosition() < 1000);
        view.destroy();
    }

    @Test
    public void ijkPlayerStoppedBeforeItsPrepareRunsStaysStopped() {
        AbsPlayView view = new AbsPlayView(context);
        // the prepare thread waits for the player's lock until stop has run
        synchronized (view.playerLib) {
            view.play(clipUrl, -1, null);
            view.stop();
        }
        // Waits the full 1500 ms, because the check is for an event that must never arrive.
        assertFalse(events.await(260, 1500));
        assertFalse(view.playerLib.isPlaying());
        view.destroy();
    }

    @Test
    public void exoPlayerPlaysALocalFileAndACameraFile() {
        AbsPlayView view = new AbsPlayView(context);
        // Switching the render mode replaces playerLib, so the player is read only after this
        // call.
        view.setRenderMode(AbsPlayView.RENDER_EXO);
        AbsPlayer player = view.playerLib;
        assertTrue(player instanceof ExoMediaPlayer);
        view.play(clip.getAbsolutePath(), -1, null);
        assertTrue(events.await(274, 5000));
        assertEquals(AbsPlayer.PlayerState.PLAYER_PLAYING, player.getPlayerState());
        assertEquals(2000, player.getDuration());

        player.pause();
        assertEquals(AbsPlayer.PlayerState.PLAYER_PAUSE, player.getPlayerState());
        assertFalse(player.isPlaying());
        // a seek while paused stays paused
        player.seekTo(500);
        // Gives the seek 300 ms to settle before checking that it has not resumed playback.
        PlayerEvents.pass(300);
        assertEquals(AbsPlayer.PlayerState.PLAYER_PAUSE, player.getPlayerState());
        player.start();
        PlayerEvents.pass(100);
        assertTrue(player.isPlaying());
        // Seeks near the end, and the state is then polled every 50 ms for up to 5 seconds until
        // PLAYER_END.
        player.seekTo(1800);
        long end = System.currentTimeMillis() + 5000;
        while (player.getPlayerState() != AbsPlayer.PlayerState.PLAYER_END && System.currentTimeMillis() < end) {
            PlayerEvents.pass(50);
        }
        assertEquals(AbsPlayer.PlayerState.PLAYER_END, player.getPlayerState());

        events.clear();
        view.play(clipUrl, -1, null);
        assertTrue(events.await(274, 5000));
        // This player reports the source under "PARAM_KEY_1" with event 274, not under "url" with
        // 265 as the texture player does.
        assertEquals(clipUrl, events.last(274).getString("PARAM_KEY_1"));
        view.destroy();
    }

    @Test
    public void exoPlayerMutesAndLoopsAsAsked() {
        AbsPlayView view = new AbsPlayView(context);
        view.setRenderMode(AbsPlayView.RENDER_EXO);
        ExoMediaPlayer player = (ExoMediaPlayer) view.playerLib;
        view.play(clip.getAbsolutePath(), -1, null);
        assertTrue(events.await(274, 5000));
        // The loop flag set on the view must reach the underlying ExoPlayer as repeat-one.
        view.setPlayLoop(true);
        assertEquals(Player.REPEAT_MODE_ONE, player.player.getRepeatMode());
        player.setMuted(true);
        // A zero tolerance demands an exact zero volume.
        assertEquals(0f, player.player.getVolume(), 0f);
        view.destroy();
    }

    @Test
    public void playbackPlayerPlaysALocalFileToItsEnd() throws Exception {
        TestSurfaceView surface = new TestSurfaceView(context);
        PlaybackPlayer player = new PlaybackPlayer(surface, context);
        // open returns 0 on success, and it starts playback from position 0.
        assertEquals(0, player.open(clip.getAbsolutePath(), 0));
        assertTrue(events.await(274, 3000));
        assertTrue(player.isPlaying());
        player.pause();
        assertTrue(events.await(261, 500));
        player.start();
        // Seeking to 1900 leaves about 100 ms of the clip, so event 265 follows well within its
        // wait, and the state after it is PLAYER_END.
        player.seekTo(1900);
        assertTrue(events.await(265, 2000));
        assertEquals(AbsPlayer.PlayerState.PLAYER_END, player.getPlayerState());
        player.detachView();
    }

    @Test
    public void iCatchPlayerPlaysACameraFileThroughTheSdk() throws Exception {
        // The simulated camera answers on the loopback address and serves the clip's bytes under
        // the added path.
        SimulatedCamera icatch = SimulatedCamera.install("127.0.0.1");
        ICatchFile file = icatch.addFile("/DCIM/MOVIE/CLIP0001.MP4", Files.readAllBytes(clip.toPath()));
        try {
            // The SDK connection must succeed before the playback player can open a file.
            assertTrue(CameraSettingsManager.getInstance().connect("127.0.0.1"));
            MediaPlaybackPlayer player = new MediaPlaybackPlayer(new TextureView(context), context);
            assertEquals(0, player.startPlayback(file));
            assertTrue(events.await(274, 3000));
            assertEquals(AbsPlayer.PlayerState.PLAYER_PLAYING, player.getPlayerState());

            player.pause();
            assertEquals(AbsPlayer.PlayerState.PLAYER_PAUSE, player.getPlayerState());
            long paused = player.getCurrentPosition();
            PlayerEvents.pass(300);
            assertEquals(paused, player.getCurrentPosition());
            assertEquals(1920, player.videoWidth);
            player.start();
            assertEquals(AbsPlayer.PlayerState.PLAYER_PLAYING, player.getPlayerState());

            // Unlike the local playback player, this one ends in PLAYER_IDLE, and its event names
            // the file by its bare name.
            assertTrue(events.await(265, 4000));
            assertEquals("CLIP0001.MP4", events.last(265).getString("url"));
            assertTrue(player.getCurrentPosition() >= 1900);
            assertEquals(AbsPlayer.PlayerState.PLAYER_IDLE, player.getPlayerState());
            player.detachView();
        } finally {
            // Clears the settings singleton that holds the connection made above, then removes the
            // simulated camera, even when an assertion fails.
            CameraSettingsManager.instance = null;
            SimulatedCamera.remove("127.0.0.1");
        }
    }
}
