package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.media.proxy.CacheManager;
import app.media.proxy.MediaProxyServer;
import app.player.Mp4Fixture;
import stub.camera.CameraStandIn;

/**
 * MediaProxyServer serves a camera file through its cache; AudioPlayer plays a sound and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaProxyAndAudioTest {
    /**
     * Temporary root holding both the card served by the camera and the cache directory.
     */
    private File dir;
    private CameraStandIn camera;
    /**
     * Bytes of the generated clip as written to disk, used as the expected body of every proxied
     * read.
     */
    private byte[] clip;
    private String clipUrl;

    @Before
    public void setUp() throws Exception {
        // A new directory per run, so cached files from an earlier test cannot satisfy a later
        // request.
        dir = Files.createTempDirectory("media").toFile();
        File card = new File(dir, "card");
        File f = new File(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        f.getParentFile().mkdirs();
        Mp4Fixture.write(f, 320, 180, 25, 750);
        clip = Files.readAllBytes(f.toPath());
        // The camera serves the card directory, so the clip URL path below must match the relative
        // path the file was written to.
        camera = CameraStandIn.start(card, "nvt");
        clipUrl = "http://127.0.0.1:" + camera.port() + "/CARDV/MOVIE/2024_0101_120000_F.MP4";
        // Redirects the proxy cache into this test's directory; the value ends in a separator
        // because it is stored as a directory prefix.
        PlayerConfig.CACHE_DIR = new File(dir, "cache").getAbsolutePath() + "/";
        // Drops any manager built by an earlier test, so the one used here sees the cache
        // directory set above.
        CacheManager.instance = null;
    }

    @After
    public void tearDown() {
        com.dalterex.app.core.modules.base.DalterexSDK.destroy();
        camera.stop();
    }

    /**
     * Issues one GET with a Range header and hands back the status and Content-Range through
     * one-element arrays, since Java has no out parameters. getInputStream throws for error
     * statuses, so a failed request fails the test rather than returning an empty body.
     */
    private static byte[] get(String url, String range, int[] code, String[] contentRange) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Range", range);
        // Bounds each read, so a proxy that stops sending fails the test after 5 seconds instead
        // of hanging it.
        c.setReadTimeout(5000);
        code[0] = c.getResponseCode();
        contentRange[0] = c.getHeaderField("Content-Range");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void proxyServesARangeAndThenReadsFromItsCache() throws Exception {
        // The clip must be well over the 100000-byte range start, so the ranged body below is
        // large and not empty.
        assertTrue(clip.length > 150_000);
        CountDownLatch loaded = new CountDownLatch(1);
        // The second argument is run when the proxy has loaded the file; here it releases the
        // latch awaited further down.
        MediaProxyServer proxy = new MediaProxyServer(clipUrl, loaded::countDown);
        String local = "http://127.0.0.1:" + proxy.getPort() + "/clip.mp4";
        int[] code = new int[1];
        String[] range = new String[1];

        byte[] body = get(local, "bytes=100000-", code, range);
        assertEquals(206, code[0]);
        // The range runs to the last byte: for a 200000-byte clip the header would read "bytes
        // 100000-199999/200000".
        assertEquals("bytes 100000-" + (clip.length - 1) + "/" + clip.length, range[0]);
        assertArrayEquals(Arrays.copyOfRange(clip, 100000, clip.length), body);

        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        // With the camera down, a whole-file answer can only come from the proxy's cache.
        camera.stop();
        assertArrayEquals(clip, get(local, "bytes=0-", code, range));
        File cached = new File(proxy.tmpPath);
        assertTrue(cached.isFile());

        proxy.stop();
        CacheManager.getInstance().clear();
        // Clearing the cache manager removes the file the proxy wrote at tmpPath.
        assertFalse(cached.exists());
        // the port is closed
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", proxy.getPort()).close());
    }

    @Test
    public void proxyInSingleConnectionModeClosesASecondConnection() throws Exception {
        MediaProxyServer proxy = new MediaProxyServer(clipUrl, null);
        // Set after construction and before the first request, so the very first connection
        // already runs in this mode.
        proxy.oneSocketResponse = true;
        get("http://127.0.0.1:" + proxy.getPort() + "/clip.mp4", "bytes=0-", new int[1], new String[1]);
        try (Socket second = new Socket("127.0.0.1", proxy.getPort())) {
            // A 3-second timeout makes a proxy that keeps the second socket open fail with a
            // timeout instead of blocking.
            second.setSoTimeout(3000);
            // -1 means the proxy closed the second connection without sending a byte.
            assertEquals(-1, second.getInputStream().read());
        }
        proxy.stop();
    }

    @Test
    public void audioPlayerPlaysStopsAndPlaysAgain() throws Exception {
        File sound = new File(dir, "shutter.wav");
        // Only a RIFF tag is written, since the shadow player never parses the file; the media
        // info registered next supplies what it reports.
        Files.write(sound.toPath(), new byte[] {'R', 'I', 'F', 'F'});
        // Registers a 500 ms duration and a zero preparation delay for this exact path, so play
        // reaches the playing state at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // as on a device: a call in a state that does not allow it puts the player in error
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AudioPlayer audio = new AudioPlayer();
        audio.play(sound.getAbsolutePath(), false);
        assertTrue(audio.player.isPlaying());
        // Under emulated invalid-state handling, starting a stopped player without preparing it
        // again would put it in error, so the replay below also checks that play prepares again.
        audio.stop();
        assertFalse(audio.player.isPlaying());
        audio.play(sound.getAbsolutePath(), false);
        assertTrue(audio.player.isPlaying());
        audio.release();
        // a new player takes the place of the released one
        audio.play(sound.getAbsolutePath(), false);
        assertTrue(audio.player.isPlaying());
        audio.release();
    }
}
