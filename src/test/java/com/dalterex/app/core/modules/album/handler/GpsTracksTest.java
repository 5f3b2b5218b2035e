/*
 * Generates GPS-bearing videos with GpsVideos in a temp directory per test, then checks the text
 * lines GpsDataPhraseHandler writes for each one. Each format is read under its devType: 1 for TS
 * and Novatek files, 2 for Mstar, 3 for Botai. The camera tests go further. connect starts
 * CameraStandIn on a card, fakes the Wi-Fi link and connects CameraService. trackOnTheCamera then
 * lists the card, downloads the only video's track and checks that the album message carrying it
 * was posted. The Tracks subscriber stays on the default EventBus for the whole test, and tearDown
 * undoes everything connect set.
 */
package com.dalterex.app.core.modules.album.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;

/**
 * The GPS track of a video, read out of it by GpsDataPhraseHandler: a file on the phone in each
 * format the parsers read, and a video on the camera (the stand-in) read over HTTP through the
 * router's downloadTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTracksTest {

    /**
     * The common start of most expected first lines: local date and time, then position, then the
     * space before the speed.
     */
    private static final String FIX = "2024/03/15 12:30:00 N:22.543200 E:114.057800 ";

    public static class Tracks {
        public final List<Object> tracks = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onAlbumMsg(AlbumEBusMsg msg) {
            // Only the album message with this id is kept. Its param is what trackOnTheCamera
            // looks for.
            if (msg.msgId == 197636) {
                tracks.add(msg.param);
            }
        }
    }

    private File dir;
    private CameraStandIn camera;
    private final Tracks events = new Tracks();

    @Before
    public void setUp() throws IOException {
        dir = Files.createTempDirectory("gps").toFile();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // camera is set only by connect, so tests on local files have nothing to stop.
        if (camera != null) {
            camera.stop();
        }
        DalterexSDK.destroy();
        // connect sets appMode and the host property. Both are process-wide and would otherwise
        // carry into the next test.
        DalterexSDK.appMode = null;
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void tsGpsPacketsGiveALinePerRecord() throws IOException {
        GpsVideos.tsPackets(new File(dir, "a.ts"), 6, 4, false);
        List<String> lines = parse("a.ts", 1);
        assertEquals(6, lines.size());
        // the record's hour is UTC; the line is UTC+8
        assertEquals(FIX + "36.00 km/h - - - A:90.0 H:12.0 -", lines.get(0));
    }

    @Test
    public void novatekFreeGpsOfANovatekCamera() throws IOException {
        GpsVideos.novatek(new File(dir, "a.MP4"), 4, false);
        List<String> lines = parse("a.MP4", 1);
        // Only a lower bound is fixed: the file must yield at least 60 lines.
        assertTrue(lines.size() >= 60);
        assertEquals(FIX + "36.00 km/h - - - A:90.0 - -", lines.get(0));
    }

    @Test
    public void novatekBoxOfTenFixesWithABadDateKeepsTheOthers() throws IOException {
        GpsVideos.novatekTenFixes(new File(dir, "a.MP4"));
        List<String> lines = parse("a.MP4", 1);
        // The nine good fixes come out in order, with seconds 01 to 09.
        for (int i = 0; i < 9; i++) {
            assertTrue(lines.get(i), lines.get(i).startsWith("2024/03/15 12:30:0" + (i + 1) + " N:22.543200 E:114.057800 36 "));
        }
    }

    @Test
    public void fixesPastMidnightAtUtc8AreOfTheNextDay() throws IOException {
        GpsVideos.tsPackets(new File(dir, "a.ts"), 6, 20, false);
        GpsVideos.tsPackets(new File(dir, "b.ts"), 6, 20, true);
        GpsVideos.tsDoublePackets(new File(dir, "c.ts"), 6, 20);
        GpsVideos.novatek(new File(dir, "d.MP4"), 20, false);
        GpsVideos.novatek(new File(dir, "e.MP4"), 20, true);
        // The hour given to GpsVideos is 20 here, against 4 in the first test. 20 + 8 = 28, so the
        // UTC+8 line reads 04:30 on the 16th instead of 12:30 on the 15th.
        assertEquals("2024/03/16 04:30:00 N:22.543200 E:114.057800 36.00 km/h - - - A:90.0 H:12.0 -", parse("a.ts", 1).get(0));
        // this camera's lines carry the year without its century
        assertTrue(parse("b.ts", 1).get(0).startsWith("24/03/16 04:30:00 N:22.543200 E:114.057800 66.67 km/h "));
        assertTrue(parse("c.ts", 1).get(0).startsWith("2024/03/16 04:30:00 N:22.543200 E:114.057800 36.00 km/h x:0.010 "));
        assertTrue(parse("d.MP4", 1).get(0).startsWith("2024/03/16 04:30:00 N:22.543200 E:114.057800 "));
        assertTrue(parse("e.MP4", 1).get(0).startsWith("2024/03/16 04:30:00 N:22.543200 E:114.057800 "));
    }

    @Test
    public void mstarRecordsAtTheTail() throws IOException {
        GpsVideos.mstarTail(new File(dir, "a.MOV"), 8, GpsVideos.LAT, GpsVideos.LON);
        List<String> lines = parse("a.MOV", 2);
        assertEquals(8, lines.size());
        assertEquals(FIX + "36 km/h - - - A:3 H:12.5 -", lines.get(0));
    }

    @Test
    public void botaiTableAtTheEnd() throws IOException {
        GpsVideos.botai(new File(dir, "a.MP4"), 6);
        List<String> lines = parse("a.MP4", 3);
        assertEquals(6, lines.size());
        assertEquals("SP:BOTAI " + FIX + "36.00 km/h", lines.get(0));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(new File(dir, "a.MP4.txt").getPath()));
    }

    @Test
    public void mstarBoxesReadByTheNativeLibrary() throws IOException {
        GpsVideos.mstarBoxes(new File(dir, "a.MP4"), 8, 2024);
        List<String> lines = parse("a.MP4", 2);
        assertEquals(8, lines.size());
        assertEquals(FIX + "36 km/h x:0.010 y:0.020 z:0.980 - H:35 -", lines.get(0));
        // the year's offset from 1900 is above 127 from 2028 on
        GpsVideos.mstarBoxes(new File(dir, "b.MP4"), 8, 2028);
        // 2028 − 1900 = 128, which is past a signed byte's 127, so the year must still come out as
        // 2028 rather than wrap.
        assertTrue(parse("b.MP4", 2).get(0).startsWith("2028/03/15 12:30:00 "));
    }

    @Test
    public void southernAndWesternFixesKeepTheirLetters() throws IOException {
        GpsVideos.mstarTail(new File(dir, "a.MOV"), 6, -33.85, -151.2);
        // A negative latitude and longitude keep their sign and take the letters S and W.
        assertTrue(parse("a.MOV", 2).get(0).startsWith("2024/03/15 12:30:00 S:-33.850000 W:-151.200000 "));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(new File(dir, "a.MOV.txt").getPath()));

        String[] rmc = new String[5];
        for (int i = 0; i < rmc.length; i++) {
            // RMC time 1230ss with ss from 10 to 14, and date 150324. 3351.0000,S is 33° 51′ =
            // 33.85, and 15112.0000,W is 151° 12′ = 151.2.
            rmc[i] = "$GPRMC,1230" + (10 + i) + ".00,A,3351.0000,S,15112.0000,W,10.0,90.0,150324,,,A*00";
        }
        GpsVideos.tsRmcPackets(new File(dir, "b.ts"), rmc);
        // Read from the sentence: 12:30:10 with no hour shift, positive degrees with the S and W
        // letters, and 10.0 knots × 1.852 = 18.52 km/h.
        assertEquals("2024/03/15 12:30:10 S:33.850000 W:151.200000 18.52 km/h - - - A:90.0 - -", parse("b.ts", 1).get(0));
    }

    @Test
    public void fewerFixesThanEachFormatNeedsGiveNoTrack() throws IOException {
        // Fewer fixes than other tests use successfully (5 Mstar tail records, 6 Botai, 8 Mstar
        // boxes), all read here as devType 2.
        GpsVideos.mstarTail(new File(dir, "a.MOV"), 4, GpsVideos.LAT, GpsVideos.LON);
        GpsVideos.botai(new File(dir, "b.MP4"), 3);
        GpsVideos.mstarBoxes(new File(dir, "c.MP4"), 5, 2024);
        GpsDataPhraseHandler handler = new GpsDataPhraseHandler();
        for (String name : new String[]{"a.MOV", "b.MP4", "c.MP4"}) {
            File txt = new File(dir, name + ".txt");
            assertFalse(name, handler.phraseLocalVideoFile(new File(dir, name).getPath(), txt.getPath(), 2));
            // No track means no file at all, not an empty file.
            assertFalse(name, txt.exists());
        }
    }

    @Test
    public void trackOfANovatekVideoOnTheCamera() throws IOException {
        File card = new File(dir, "card");
        File video = new File(card, "CARDV/MOVIE/2024_0315_123000_F.MP4");
        video.getParentFile().mkdirs();
        // Six fixes, in the only video on the card.
        GpsVideos.fhTrailer(video, 6);
        Device dev = connect(card, "nvt");

        List<String> lines = trackOnTheCamera(dev);
        assertEquals(6, lines.size());
        assertEquals(FIX + "36.00 km/h - - - A:90.0 H:12.0 -", lines.get(0));
    }

    @Test
    public void trackOfAnMstarVideoOnTheCamera() throws IOException {
        File card = new File(dir, "card");
        File video = new File(card, "SD/Normal/F/2024_0315_123000_F.MP4");
        video.getParentFile().mkdirs();
        GpsVideos.mstarTail(video, 5, GpsVideos.LAT, GpsVideos.LON);
        Device dev = connect(card, "mstar");

        List<String> lines = trackOnTheCamera(dev);
        assertEquals(5, lines.size());
        assertEquals(FIX + "36 km/h - - - A:3 H:12.5 -", lines.get(0));
    }

    /** The router's track of the camera's only video, which is not on the phone. */
    private List<String> trackOnTheCamera(Device dev) throws IOException {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // Fills the album's remote video list from the card. The card holds one video, so index 0
        // is that video.
        cameraService.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteVideo rv = (RemoteVideo) DalterexSDK.getModule(AlbumService.class).remoteResService.videoFileList.get(0);
        VTrack track = new VTrack(rv.remoteUrl);

        // The download must succeed and post the very VTrack passed in. Its localUrl then names
        // the text file that is read back.
        assertTrue(cameraService.deviceRouter.downloadTrack(dev, rv, track));
        assertTrue(events.tracks.contains(track));
        return Files.readAllLines(new File(track.localUrl).toPath(), StandardCharsets.UTF_8);
    }

    private Device connect(File card, String dialect) throws IOException {
        DalterexSDK.appMode = AppMode.looking;
        camera = CameraStandIn.start(card, dialect);
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Robolectric's WifiManager then reports the camera's SSID as the current connection.
        shadowOf(info).setSSID(camera.ssid);
        shadowOf(wifi).setConnectionInfo(info);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        // trackOnTheCamera uses deviceRouter, so a failed connect stops the test here rather than
        // later.
        assertNotNull(cameraService.deviceRouter);
        return dev;
    }

    /** The lines the handler writes of the video in dir (to <name>.txt); none when it finds no track. */
    private List<String> parse(String name, int devType) throws IOException {
        File txt = new File(dir, name + ".txt");
        // found must be true, so any test using parse fails when no track is found. The empty list
        // only covers a found track whose file is missing.
        boolean found = new GpsDataPhraseHandler().phraseLocalVideoFile(new File(dir, name).getPath(), txt.getPath(), devType);
        assertTrue(name, found);
        return txt.exists() ? Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }
}
