/*
 * Puts the Robolectric phone on the camera's Wi-Fi and lets tests wait for asynchronous results.
 * The preview tests call join before connecting and call waitFor after each action.
 */
package com.dalterex.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dalterex.app.ui.activity.CameraScreens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * What the screens' tests share: the phone on a Wi-Fi (the camera stand-in's), and waiting while
 * the main looper runs.
 */
public class CameraWifi {

    /** The phone joins the Wi-Fi ssid (the active network is a Wi-Fi), and the app may read its name. */
    public static void join(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted first, together with the Wi-Fi join.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CameraScreens.joinWifi(ssid);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is given capabilities with a Wi-Fi transport, so a check of the
        // active network's transport sees Wi-Fi.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Waits up to 15 s for condition; the main looper's clock goes on with the real one. */
    public static void waitFor(BooleanSupplier condition) {
        // CameraScreens.await reports whether the condition held within 15000 ms; the assert turns
        // a timeout into a test failure.
        assertTrue(CameraScreens.await(condition, 15000));
    }
}
