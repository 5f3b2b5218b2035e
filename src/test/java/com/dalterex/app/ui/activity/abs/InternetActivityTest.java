/*
 * Checks InternetActivity, a screen that needs the internet while the process is bound to a camera
 * Wi-Fi network. Robolectric's ConnectivityManager shadow fakes a connected Wi-Fi network bound to
 * the process before the screen opens. The second test records which BaseActivity lifecycle
 * callbacks a listener hears. tearDown destroys DalterexSDK so module state does not carry over.
 */
package com.dalterex.app.ui.activity.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.activity.callback.ActivityCallback;

/**
 * A page that needs the internet while the app is bound to the camera's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetActivityTest {

    @After
    public void tearDown() {
        DalterexSDK.destroy();
    }

    @Test
    public void releasesTheCameraNetworkWhileOpenAndBindsItAgainOnBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network with a Wi-Fi transport, bound to the process before the
        // activity starts, as a camera connection leaves it.
        Network cameraWifi = ShadowNetwork.newInstance(77);
        shadowOf(cm).addNetwork(cameraWifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cameraWifi, caps);
        cm.bindProcessToNetwork(cameraWifi);

        InternetActivity activity = Robolectric.buildActivity(InternetActivity.class).setup().get();
        // While the screen is open the process has no bound network, and the activity records that
        // it switched networks.
        assertNull(cm.getBoundNetworkForProcess());
        assertTrue(activity.priorityNetworkSwitched);

        activity.onBackPressed();
        // Back binds a network again; the test checks its Wi-Fi transport rather than its
        // identity.
        Network bound = cm.getBoundNetworkForProcess();
        assertTrue(cm.getNetworkCapabilities(bound).hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleListenerHearsTheScreenShownHiddenAndClosed() {
        // Created and started but not resumed, so the listener is added in time to hear resume.
        ActivityController<InternetActivity> controller = Robolectric.buildActivity(InternetActivity.class).create().start();
        List<String> heard = new ArrayList<>();
        controller.get().addLifecycleListener(new ActivityCallback() {
            public void onActivityShown(BaseActivity a) { heard.add("shown"); }
            public void onActivityHidden(BaseActivity a) { heard.add("hidden"); }
            public void onPreviewStart(BaseActivity a) { heard.add("previewStart"); }
            public void onPreviewStop(BaseActivity a) { heard.add("previewStop"); }
        });
        // resume, pause, stop and destroy must produce shown, previewStop, hidden, previewStop in
        // that order; previewStart is never heard.
        controller.resume().pause().stop().destroy();
        assertEquals(Arrays.asList("shown", "previewStop", "hidden", "previewStop"), heard);
    }
}
