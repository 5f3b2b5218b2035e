/*
 * Calls the RTSP and stream players' listener entry points directly and counts how many frames
 * stay pending, which shows when a full ring drops frames. A pause request is checked against a
 * real clip served by CameraStandIn, using a second main-looper handler that reacts to the event
 * posted as the source is set. Each test gets a fresh PlayerEvents. tearDown destroys the SDK and
 * removes that handler, so no test sees another test's events.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalterex.libs.player.EventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.player.rtsp.RtspPlayer;
import app.player.rtsp.StreamPlayer;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import stub.camera.CameraStandIn;

/** Rules the players rest on: the demux ring's overflow, pausing before start, event extras. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private Context context;
    private PlayerEvents events;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        events = new PlayerEvents();
    }

    @After
    public void tearDown() {
        com.dalterex.app.core.modules.base.DalterexSDK.destroy();
        events.close();
    }

    @Test
    public void fullDemuxRingDropsFramesUntilTheNextKeyFrame() {
        RtspPlayer player = new RtspPlayer(new TestSurfaceView(context), context);
        player.prepareDecoder();
        // An Annex B start code followed by header 0x41, a non-key slice. The same bytes are
        // passed as the key frame when onRevData is told so.
        byte[] frame = {0, 0, 0, 1, 0x41, 1, 2, 3};
        for (int i = 0; i < 12; i++) {
            // rawBuffer is cleared and refilled before every call, so it holds exactly one frame
            // each time.
            player.rawBuffer.clear();
            player.rawBuffer.put(frame);
            player.demuxListener.onRevData(frame.length, false);
        }
        // Twelve non-key frames leave only nine pending, so three were dropped.
        assertEquals(9, player.pendingDataCount.get());
        player.demuxListener.onRevData(frame.length, true);
        assertEquals(10, player.pendingDataCount.get());
        // With the tenth slot now taken, a non-key frame is dropped again.
        player.demuxListener.onRevData(frame.length, false);
        assertEquals(10, player.pendingDataCount.get());
        // with no slot free a key frame is dropped too, not written over an undecoded one
        player.demuxListener.onRevData(frame.length, true);
        assertEquals(10, player.pendingDataCount.get());
    }

    @Test
    public void aPauseAskedForWhilePreparingHoldsThePlayerPaused() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        File clip = new File(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        clip.getParentFile().mkdirs();
        // 320×180 at 25 fps with 50 frames gives a two-second clip, at the path the play URL
        // names.
        Mp4Fixture.write(clip, 320, 180, 25, 50);
        CameraStandIn camera = CameraStandIn.start(card, "nvt");
        try {
            AbsPlayView view = new AbsPlayView(context);
            // pauses as soon as the source is set (276), before the prepared callback that follows
            Handler pauser = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 276) {
                        view.playerLib.pause();
                    }
                }
            };
            // Registered before play so that it is already listening when 276 is posted.
            EventHandler.getInstance().addHandler(pauser);
            view.play("http://127.0.0.1:" + camera.port() + "/CARDV/MOVIE/2024_0101_120000_F.MP4", -1, null);
            // Waits up to 3 s of real time while idling the main looper. After that, 260 must
            // never have come and the player must not be playing.
            assertTrue(events.await(261, 3000));
            EventHandler.getInstance().removeHandler(pauser);
            assertFalse(events.codes.contains(260));
            assertFalse(view.playerLib.isPlaying());
            view.destroy();
        } finally {
            camera.stop();
        }
    }

    @Test
    public void eachHandlerGetsTheExtrasAsTheyWereWhenReported() {
        Bundle extras = new Bundle();
        extras.putInt("cache_value", 40);
        // The same Bundle is changed between the two callbacks, so each recorded value shows what
        // was delivered at that call: 40, then 100.
        EventHandler.getInstance().callback(259, extras);
        extras.putInt("cache_value", 100);
        EventHandler.getInstance().callback(259, extras);
        // Both messages stay queued until the main looper runs here.
        PlayerEvents.idle();
        assertEquals(40, events.extras.get(0).getInt("cache_value"));
        assertEquals(100, events.extras.get(1).getInt("cache_value"));
    }

    @Test
    public void streamPlayerRingDropsWhatItHasNoFreeSlotFor() {
        StreamPlayer player = new StreamPlayer(new TestSurfaceView(context), context);
        player.initDecoder();
        byte[] frame = {0, 0, 0, 1, 0x41, 1, 2, 3};
        // frames pushed from a data port: 20 slots, the 21st frame is dropped
        for (int i = 0; i < 21; i++) {
            player.getDemuxListener().onVideo(1, frame, i, i * 40, 25);
        }
        // Twenty-one frames went in and only twenty stay pending.
        assertEquals(20, player.pendingFrames.get());
        // frames read from the url: a key frame ends the dropping only while a slot is free
        player.rawBuffer.put(frame);
        player.jniListener.onRevData(frame.length, true);
        assertEquals(20, player.pendingFrames.get());
    }
}
