package app.camera.msg.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.album.router.CommonSettingRouter;
import app.camera.msg.MstarApiSender;
import app.camera.msg.MstarCommandTable;
import app.kit.base.net.message.ApiEvent;
import core.net.XmlResponse;

/**
 * The MStar reply rules of DeviceMsgParser: the settings map, battery levels, DCIM lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMsgParserTest {

    private final DeviceMsgParser parser = new DeviceMsgParser();
    private Device dev;

    @Before
    public void setUp() {
        dev = new Device();
        dev.devType = dev.devApiType = 2;
        dev.cmdMap = new MstarCommandTable();
    }

    @After
    public void tearDown() {
        DalterexSDK.destroy();
    }

    @Test
    public void batteryLevelsBucketTheCharge() {
        int[][] levels = {{100, 0}, {99, 5}, {75, 5}, {74, 1}, {50, 1}, {49, 2}, {25, 2}, {24, 3}, {0, 3}};
        for (int[] level : levels) {
            parser.parseBattery(dev, MstarApiSender.parseValues("0\nOK\nCamera.Battery.Level=" + level[0]));
            assertEquals(level[0], dev.status.batteryCapactiy);
            assertEquals("charge " + level[0], level[1], dev.status.getBatteryStatus());
        }
    }

    @Test
    public void settingsAreReadUnderTheTableKeys() {
        new CommonSettingRouter(RuntimeEnvironment.getApplication()).loadingSettingCapability(dev);
        parser.parseCameraParams(dev, MstarApiSender.parseValues("0\nOK\n"
                + "Camera.Menu.LoopingVideo=5MIN\nCamera.Menu.HDR=on\nCamera.Menu.SoundRecord=maybe\n"
                + "Camera.Menu.GSensor=HIGH\nCamera.Menu.RearStarus=ON\n"));
        assertEquals(2, dev.params.recordFileDuration);
        assertEquals(1, dev.params.wdrSwitch);
        assertEquals(-1, dev.params.voiceMicrophone);
        assertEquals(3, dev.params.gSensor);
        assertArrayEquals(new String[]{"front", "rear"}, dev.params.camNumOptions);

        // a value the camera does not offer: the G-sensor falls back to its first option, the
        // loop length is unknown
        parser.parseCameraParams(dev, MstarApiSender.parseValues("0\nOK\n"
                + "Camera.Menu.LoopingVideo=7MIN\nCamera.Menu.GSensor=EXTREME\n"));
        assertEquals(-1, dev.params.recordFileDuration);
        assertEquals(0, dev.params.gSensor);
    }

    @Test
    public void dcimListsKeepTheirKindOfFile() throws Exception {
        XmlResponse front = dcim(
                file("/SD/Normal/F/2024_0101_120000_F.MP4", "time=\"60.9\"", 100, "2024-01-01 12:00:00")
                        + file("/SD/Photo/F/2024_0101_120100_F.JPG", "", 50, "2024-01-01 12:01:00")
                        + file("/SD/Normal/F/2024_0101_120200_F.MP4", "", 0, "2024-01-01 12:02:00"));
        XmlResponse rear = dcim(file("/SD/Normal/R/2024_0101_120000_R.MP4", "", 100, "2024-01-01 12:00:00"));
        ApiEvent failed = new ApiEvent(-1);

        List<RemoteFile> videos = DeviceMsgParser.buildRemoteFiles(dev, new ApiEvent[]{front, failed, null}, 0);
        assertEquals(1, videos.size());
        RemoteVideo video = (RemoteVideo) videos.get(0);
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 12:00:00").getTime();
        assertEquals("2024_0101_120000_F.MP4", video.name);
        assertEquals(start / 1000, video.startTime);
        assertEquals(60, video.duration);
        assertEquals(start / 1000 + 60, video.endTime);
        assertEquals(0, video.makeType);

        List<RemoteFile> photos = DeviceMsgParser.buildRemoteFiles(dev, new ApiEvent[]{front}, 1);
        assertEquals(1, photos.size());
        assertTrue(photos.get(0) instanceof RemoteImage);

        List<RemoteFile> events = DeviceMsgParser.buildRemoteFiles(dev, new ApiEvent[]{front}, 2);
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).makeType);

        dev.camCount = 2;
        List<RemoteFile> both = DeviceMsgParser.buildRemoteFiles(dev, new ApiEvent[]{front, rear}, 0);
        assertEquals(1, both.get(0).postion);
        assertEquals(2, both.get(1).postion);
    }

    @Test
    public void parkingRecordingsLeaveTheVideoList() {
        RemoteVideo older = video("/SD/Normal/F/A_F.MP4", 1000);
        RemoteVideo park = video("/SD/Normal/F/B_PARK_F.MP4", 2000);
        RemoteVideo newer = video("/SD/Normal/F/C_F.MP4", 3000);
        List<RemoteFile> videos = new ArrayList<>();
        videos.add(older);
        videos.add(park);
        videos.add(newer);
        List<RemoteFile> parks = new ArrayList<>();

        DeviceMsgParser.notifyRemoteFileList(parks, videos, 0, dev);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(2, remote.videoFileList.size());
        assertEquals(newer, remote.videoFileList.get(0));
        assertEquals(older, remote.videoFileList.get(1));
        assertEquals(1, parks.size());
        assertEquals(park, parks.get(0));
    }

    private static RemoteVideo video(String remoteUrl, long createTime) {
        RemoteVideo v = new RemoteVideo();
        v.remoteUrl = remoteUrl;
        v.name = remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
        v.createTime = createTime;
        return v;
    }

    private static String file(String name, String formatAttr, long size, String time) {
        return "<file><name>" + name + "</name><format " + formatAttr + ">x</format><size>" + size
                + "</size><attr>RW</attr><time>" + time + "</time></file>";
    }

    private static XmlResponse dcim(String files) {
        XmlResponse xml = new XmlResponse();
        xml.document = MstarApiSender.parseXml("<?xml version=\"1.0\"?><DCIM>" + files + "</DCIM>");
        return xml;
    }
}
