/*
 * Drives ConfigCmdHandler and DeviceStatusCmdHandler directly with hand-built messages for one
 * Device, then checks the Device fields, the shared GPS point list and the event ids collected by
 * a subscriber on the default EventBus. The static pieces these tests touch (the GPS list, the
 * settings switch, the SDK) are reset around every test.
 */
package app.camera.command.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.AppHolder;
import app.kit.base.net.message.ApiRequest;
import app.kit.base.net.message.MapCmdMessage;
import app.kit.sdk.main.location.gps.model.GpsStatusInfo;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraScreens;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import lib.app.modules.live.gps.check.GpsStatusChecker;

/**
 * The HiSilicon handlers' rules: what they send for a setting and how a reply or a pushed message
 * is written back into the Device.
 */
@RunWith(RobolectricTestRunner.class)
public class HisiHandlerRulesTest {

    /**
     * JUnit builds a new instance for each test, so each test starts from a fresh Device and an
     * empty event record.
     */
    private final Device dev = new Device();
    private final CameraScreens.Events events = new CameraScreens.Events();

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
        // Without this, a point accepted in an earlier test would make the same-time fix look like
        // a repeat.
        GpsStatusChecker.liveCheckGpsPointList.clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Put back here rather than in the test, so a failed assertion cannot leave settings off
        // for later tests.
        AppHolder.getInstance().mainModule.settings.enabled = true;
        DalterexSDK.destroy();
    }

    @Test
    public void configRepliesMapBackIntoTheSettings() {
        ConfigCmdHandler config = new ConfigCmdHandler();
        config.applySetting(AbsApi.Config_Video_Horizontal_MIRROR, reply("value", "ON"));
        assertEquals(1, dev.params.horizontalMirrorMode);
        config.applySetting(AbsApi.Config_Video_Horizontal_MIRROR, reply("value", "AUTO"));
        assertEquals(-1, dev.params.horizontalMirrorMode);
        // Reading the mirror setting back while it holds -1 gives OFF, so the -1 stored for AUTO
        // is reported as off.
        assertEquals("OFF", config.getParamValue(AbsApi.Config_Video_Horizontal_MIRROR, request(null)));

        dev.params.timelapseRecDurationLabels = new String[]{"12H", "24H"};
        // 24H is found at index 1 of the labels, so the index is stored; 48 below matches no label
        // and is kept as the number itself.
        config.applySetting(AbsApi.Config_Parking_DurationLimit, reply("value", "24H"));
        assertEquals(1, dev.params.timelapseRecDuration);
        config.applySetting(AbsApi.Config_Parking_DurationLimit, reply("value", "48"));
        assertEquals(48, dev.params.timelapseRecDuration);

        dev.sp = "JUNTAIDA";
        // With this sp value set, the switch stores ON as 1 and reads it back as ON.
        config.applySetting(AbsApi.Config_Parking_TimeLapseSwitch, reply("value", "ON"));
        assertEquals(1, dev.params.timelapseRecMode);
        assertEquals("ON", config.getParamValue(AbsApi.Config_Parking_TimeLapseSwitch, request(null)));

        MapCmdMessage refused = reply("value", "OFF");
        refused.code = -2;
        // A reply with code -2 is not applied: the mode keeps the 1 from the accepted reply.
        config.applySetting(AbsApi.Config_Parking_TimeLapseSwitch, refused);
        assertEquals(1, dev.params.timelapseRecMode);
    }

    @Test
    public void wholeConfigIsAppliedOnlyWhileSettingsAreOn() {
        dev.params.recordFileDurationOptions = new String[]{"1MIN", "3MIN", "5MIN"};
        ConfigCmdHandler config = new ConfigCmdHandler();
        AppHolder.getInstance().mainModule.settings.enabled = false;
        // STATUS_QUERY carries the whole config; while the settings switch is off it is ignored
        // and the duration stays at -1.
        config.applySetting(AbsApi.STATUS_QUERY, reply("Rec_Split_Time", "5MIN"));
        assertEquals(-1, dev.params.recordFileDuration);

        AppHolder.getInstance().mainModule.settings.enabled = true;
        MapCmdMessage all = reply("Rec_Split_Time", "5MIN");
        all.values.put("WDR", "ON");
        all.values.put("POWER_SUPPLY", "1");
        all.values.put("NO_SUCH_TYPE", "x");
        // With the switch on, each known key is applied and the unknown NO_SUCH_TYPE is skipped
        // without stopping the rest; 5MIN is index 2 of the options.
        config.applySetting(AbsApi.STATUS_QUERY, all);
        assertEquals(2, dev.params.recordFileDuration);
        assertEquals(1, dev.params.wdrSwitch);
        assertEquals(1, dev.params.powerSupplyMode);
    }

    @Test
    public void gpsStatusIsPostedFirstThenOnChangeAndEachNewPointOnce() throws JSONException {
        DeviceStatusCmdHandler status = new DeviceStatusCmdHandler();
        JSONObject fix = new JSONObject().put("info", "2024/01/01 12:00:00 S:22.5 W:113.9 60.00 km/h - - - A:90.0 H:10.0 -");
        // The S and W hemisphere letters make latitude and longitude negative.
        status.onEvent(dev, HisiMailMsg.GPS_INFO, fix);
        assertEquals(1, dev.status.gpsStatus);
        assertEquals(-22.5, GpsStatusChecker.liveCheckGpsPointList.get(0).latitude, 1e-9);
        assertEquals(-113.9, GpsStatusChecker.liveCheckGpsPointList.get(0).longitude, 1e-9);
        // The same fix again has an equal time, so GpsStatusChecker refuses it; the two ids total
        // 2, and the checks below show each was posted once, so the repeat added neither.
        status.onEvent(dev, HisiMailMsg.GPS_INFO, fix);
        assertEquals(2, count(589831) + count(265729));

        // An RMC sentence with status V is not a fix: the status falls to 0 and id 265731 is
        // posted once, while the two earlier ids are not posted again.
        status.onEvent(dev, HisiMailMsg.GPS_INFO, new JSONObject().put("info", "$GPRMC,120000,V,,,,,,,010124,,,N"));
        assertEquals(0, dev.status.gpsStatus);
        assertEquals(1, count(265731));
        assertEquals(1, count(589831));
        assertEquals(1, count(265729));
        // A position of zero latitude and longitude fails isValid, so such a point is never
        // gathered.
        assertFalse(new GpsStatusInfo("2024/01/01 12:00:00 N:0 E:0 0 km/h - - - - - -").isValid());
    }

    @Test
    public void sdOutWhileRecordingStopsTheRecordingSilently() {
        DeviceStatusCmdHandler status = new DeviceStatusCmdHandler();
        dev.recordInfo.isStarted = true;
        // SD_OUT is sent with a null payload, so its handling must not read one.
        status.onEvent(dev, HisiMailMsg.SD_OUT, null);
        assertEquals(2, dev.status.sdcardState);
        assertFalse(dev.recordInfo.isStarted);
        // Stopping here posts no 589832, which the test name calls stopping silently.
        assertFalse(events.ids.contains(589832));
    }

    private MapCmdMessage reply(String key, String value) {
        // The code is left at its default, which the handlers apply; the refused case sets -2 to
        // take the other path.
        MapCmdMessage msg = new MapCmdMessage();
        msg.device = dev;
        msg.values = new HashMap<>();
        msg.values.put(key, value);
        return msg;
    }

    private ApiRequest request(Object param) {
        ApiRequest req = new ApiRequest();
        req.device = dev;
        req.param = param;
        return req;
    }

    /**
     * Counts how often an id was posted, so repeats show up where contains would hide them.
     */
    private int count(int id) {
        int n = 0;
        for (int i : events.ids) {
            n += i == id ? 1 : 0;
        }
        return n;
    }
}
