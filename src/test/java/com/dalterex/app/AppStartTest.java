/*
 * Checks the SDK as the launcher activity's start leaves it: modules initialised, services
 * registered on the default EventBus, and the device DAO usable. Each test builds MainActivity
 * with setup; under Robolectric the Application is created before the activity. tearDown destroys
 * the SDK so the next test starts from nothing.
 */
package com.dalterex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app as Android starts it: its Application brings the SDK up, MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // DalterexSDK keeps static state such as isInited and its modules, so without this a test
        // would find the previous test's SDK.
        DalterexSDK.destroy();
    }

    @Test
    public void startBringsUpServicesAndMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(DalterexSDK.isInited);
        assertNotNull(DalterexSDK.baseStorage.getMainDir());
        assertTrue(DalterexSDK.getModule(ConfigMgr.class).isInited());
        assertTrue(DalterexSDK.getModule(PhoneService.class).isInited());
        assertNotNull(DalterexSDK.getModule(PhoneService.class).netMgr);
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        assertNotNull(camera.deviceList);
        assertNotNull(DalterexSDK.getModule(AlbumService.class).remoteResService.downloadKeeper);
        assertNotNull(activity.findViewById(R.id.main_container));
    }

    @Test
    public void destroyTakesServicesOffTheEventBus() {
        Robolectric.buildActivity(MainActivity.class).setup();
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        assertTrue(EventBus.getDefault().isRegistered(camera));

        DalterexSDK.destroy();

        // destroy must unregister the services it registered; otherwise a later post on the
        // default EventBus would still reach this old instance.
        assertFalse(EventBus.getDefault().isRegistered(camera));
        assertFalse(DalterexSDK.isInited);
    }

    @Test
    public void savedDevicesComeBackMostRecentlyUsedFirst() {
        Robolectric.buildActivity(MainActivity.class).setup();
        DeviceDaoPlus dao = new DeviceDaoPlus();
        dao.save(device("A", 1000));
        Device b = device("B", 3000);
        dao.save(b);
        dao.save(device("C", 2000));

        // Saved with 1000, 3000 and 2000; sorted newest first this gives B (3000), C (2000), A
        // (1000).
        List<Device> list = dao.getDevicesOrderByAccessDate();
        assertEquals("B", list.get(0).ssid);
        assertEquals("C", list.get(1).ssid);
        assertEquals("A", list.get(2).ssid);

        Device a = list.get(2);
        a.lastAccessDate = 5000;
        // A was loaded with its id and is saved again at 5000. The count stays 3, so the save
        // updates that row instead of adding one, and A becomes the most recent.
        dao.save(a);
        assertEquals(3, dao.getDevicesOrderByAccessDate().size());
        assertEquals("A", dao.getLastAccessedDevice().ssid);
        assertEquals(a.id, dao.getLastAccessedDevice().id);
    }

    private static Device device(String ssid, long lastAccessDate) {
        Device d = new Device();
        d.ssid = ssid;
        // bssid follows the ssid, so each test device is distinct in both.
        d.bssid = ssid + "-bssid";
        d.devType = 1;
        d.lastAccessDate = lastAccessDate;
        return d;
    }
}
