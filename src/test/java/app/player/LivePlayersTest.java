package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.media.view.AbsPlayer;
import app.media.view.DataPortPlayer;
import app.player.gp.GeneralPlusPlayer;
import app.player.rtsp.RtspDirectPlayer;
import app.player.rtsp.RtspMediaPlayer;
import app.player.rtsp.RtspPlayer;
import app.player.rtsp.StreamPlayer;
import app.common.TaskRunner;
import app.sdk.camera.core.player.PlayerFactory;
import app.ui.player.presenter.LivePlayerPresenter;
import stub.camera.CameraStandIn;

/**
 * The live players, made by PlayerFactory as the preview makes them, play the camera stand-in's
 * RTSP stream.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePlayersTest {
    private CameraStandIn camera;
    private PlayerEvents events;
    private Context context;
    private String liveUrl;
    private File card;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("card").toFile();
        camera = CameraStandIn.start(card, "nvt");
        camera.live.color = 0xFF8000;
        liveUrl = "rtsp://127.0.0.1:" + camera.rtspPort() + "/liveRTSP/av4";
        context = RuntimeEnvironment.getApplication();
        events = new PlayerEvents();
    }

    @After
    public void tearDown() {
        com.dalterex.app.core.modules.base.DalterexSDK.destroy();
        events.close();
        camera.stop();
    }

    /**
     * The decoder type picks the player class, as the instanceof checks below show: 1 is the
     * direct player, 2 the stream player, 7 the media player, 8 the GeneralPlus player and 9 the
     * RTSP player. The surface is marked created only after the player exists on it.
     */
    private AbsPlayer create(int decoderType) {
        TestSurfaceView view = new TestSurfaceView(context);
        AbsPlayer player = PlayerFactory.create(view, context, decoderType);
        view.created();
        ((DataPortPlayer) player).setDataPort(0);
        return player;
    }

    private static void assertColor(int rgb, Bitmap frame) {
        assertNotNull("no frame", frame);
        // Samples the centre pixel, away from any edge.
        int px = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        // RGB565 keeps 5/6/5 bits
        assertEquals(Integer.toHexString(rgb & 0xF8FCF8), Integer.toHexString(px & 0xF8FCF8));
    }

    @Test
    public void directDecoderPlaysStopsRestartsAndReportsADeadUrl() throws Exception {
        AbsPlayer player = create(1);
        RtspDirectPlayer direct = (RtspDirectPlayer) player;
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        assertEquals(AbsPlayer.PlayerState.PLAYER_PLAYING, player.getPlayerState());
        assertEquals(320, player.videoWidth);
        assertColor(0xFF8000, direct.decoder.getFrameBitmap());

        // After stop this player is idle, not ended, and open on the same instance must work
        // again.
        player.stop();
        assertEquals(AbsPlayer.PlayerState.PLAYER_IDLE, player.getPlayerState());
        events.clear();
        camera.live.color = 0x00FF00;
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        // Allows 200 ms for frames in the new colour to replace any decoded before the change.
        PlayerEvents.pass(200);
        assertColor(0x00FF00, direct.decoder.getFrameBitmap());
        player.stop();

        events.clear();
        assertEquals(-1, player.open("rtsp://127.0.0.1:" + camera.rtspPort() + "/nothing", 0));
        assertTrue(events.await(266, 1000));
        player.detachView();
    }

    @Test
    public void streamPlayerReadsTheUrlWithoutADataPortAndCapturesFrames() throws Exception {
        AbsPlayer player = create(2);
        assertTrue(player instanceof StreamPlayer);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        PlayerEvents.pass(300);
        // a capture copies a frame not yet drawn: one comes within a frame interval or two
        Bitmap frame = null;
        for (int i = 0; i < 20 && frame == null; i++) {
            frame = ((StreamPlayer) player).captureFrame();
        }
        assertColor(0xFF8000, frame);
        // posts counts draws sent to the test surface, so a positive count shows frames reached
        // the view.
        assertTrue(((TestSurfaceView) ((StreamPlayer) player).surfaceView).posts.get() > 0);

        player.stop();
        events.clear();
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        player.detachView();
        // After detachView this player is ended, whereas stop leaves it able to reopen.
        assertEquals(AbsPlayer.PlayerState.PLAYER_END, player.getPlayerState());
    }

    @Test
    public void mediaPlayerPlaysLiveThroughItsLiveChildAndRestarts() throws Exception {
        AbsPlayer player = create(7);
        assertTrue(player instanceof RtspMediaPlayer);
        ((app.media.view.PlayerListener) player).setCacheFrameLimits(6, 2);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        // The frame is read from the live child player returned by getLive, not from the outer
        // player.
        assertColor(0xFF8000, ((RtspMediaPlayer) player).getLive().decoder.getFrameBitmap());

        player.stop();
        events.clear();
        player.open(liveUrl, 0);
        // The reopen is given a longer wait, 6000 ms, than the first open.
        assertTrue(events.await(274, 6000));
        player.detachView();
    }

    @Test
    public void hardwarePlayerQueuesTheStreamToMediaCodec() throws Exception {
        // Registers an AVC decoder with 64 KB buffers whose codec copies input to output, so
        // frames pass through without real decoding.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        AbsPlayer player = create(9);
        assertTrue(player instanceof RtspPlayer);
        // Decoder type 9 starts in hardware mode.
        assertTrue(player.hwDecode);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        assertEquals(320, ((RtspPlayer) player).frameWidth);
        player.stop();
        // This player stops into PLAYER_STOP, where the direct player goes to PLAYER_IDLE.
        assertEquals(AbsPlayer.PlayerState.PLAYER_STOP, player.getPlayerState());
    }

    @Test
    public void softwareRtspPlayerDrawsDecodedFrames() throws Exception {
        AbsPlayer player = create(9);
        // Same decoder type as the hardware test, switched to software before open.
        player.setHwDecode(false);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        PlayerEvents.pass(300);
        TestSurfaceView view = (TestSurfaceView) ((RtspPlayer) player).surfaceView;
        assertTrue(view.posts.get() > 0);
        player.stop();
    }

    @Test
    public void rtspAndStreamPlayersReportADeadUrlFromTheDemuxer() throws Exception {
        String dead = "rtsp://127.0.0.1:" + camera.rtspPort() + "/nothing";
        AbsPlayer rtsp = create(9);
        rtsp.setHwDecode(false);
        rtsp.open(dead, 0);
        assertTrue(events.await(266, 3000));
        rtsp.stop();

        events.clear();
        AbsPlayer stream = create(2);
        stream.open(dead, 0);
        assertTrue(events.await(266, 3000));
        stream.detachView();
    }

    @Test
    public void generalPlusPlayerFollowsTheLibraryAndReportsAFailedStream() throws Exception {
        AbsPlayer player = create(8);
        assertTrue(player instanceof GeneralPlusPlayer);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        assertEquals(320, player.videoWidth);
        assertColor(0xFF8000, ((GeneralPlusPlayer) player).getFrameBitmap());

        // Ends the live stream while the player is running, which must surface as event 266 and
        // the error state.
        camera.live.stop();
        assertTrue(events.await(266, 3000));
        assertEquals(AbsPlayer.PlayerState.PLAYER_ERR, player.getPlayerState());
        player.detachView();
    }

    @Test
    public void stoppingThePreviewAfterReleaseLeavesItNotRunning() throws Exception {
        LivePlayerPresenter presenter = new LivePlayerPresenter(null, create(1), null);
        presenter.release();
        presenter.stopPlay();
        // Runs an empty task on the shared executor and waits up to 5 seconds for it before the
        // running flag is read.
        TaskRunner.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertFalse(presenter.cameraService.isPreviewRunning);
    }

    @Test
    public void directPlayerResumedWhilePlayingKeepsOneRefreshThreadThatStopEnds() throws Exception {
        AbsPlayer player = create(1);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        // Gives the first frame 100 ms to start the refresh thread before it is read.
        PlayerEvents.pass(100);
        // the first frame has started the refresh thread; a play on top of it starts no other
        Thread refresh = ((RtspDirectPlayer) player).refreshThread;
        player.start();
        player.stop();
        // join waits up to 2 seconds; the thread must have ended by then, or isAlive stays true
        // and the test fails.
        refresh.join(2000);
        assertFalse(refresh.isAlive());
        player.detachView();
    }

    @Test
    public void hardwarePlayerWithoutASurfaceSkipsItsFramesAndStopsAtOnce() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        RtspPlayer player = (RtspPlayer) create(9);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        // with the surface gone the frames are skipped, and taken off the ring all the same
        ((TestSurfaceView) player.surfaceView).destroyed();
        PlayerEvents.pass(600);
        assertTrue(player.pendingDataCount.get() < 3);
        long start = System.currentTimeMillis();
        player.stop();
        // stop must return within 2 seconds even with the surface gone.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void streamPlayerCapturesNothingOnceStopped() throws Exception {
        StreamPlayer player = (StreamPlayer) create(2);
        assertEquals(0, player.open(liveUrl, 0));
        assertTrue(events.await(274, 3000));
        // with the surface gone the decoded frames stay undrawn
        ((TestSurfaceView) player.surfaceView).destroyed();
        PlayerEvents.pass(300);
        player.stop();
        assertNull(player.captureFrame());
        player.detachView();
    }
}
