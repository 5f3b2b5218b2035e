/*
 * Starts CameraStandIn with an empty card in the nvt dialect and points SocCameraDetector at it
 * through system properties. It then joins the camera's Wi-Fi, builds MainActivity through setup,
 * and runs the main looper once so posted start-up work happens. Instead of asserting, it prints
 * the SDK flag, the activity's title and the content view tree. The finally block stops the camera
 * and destroys the SDK even when start-up throws.
 */
package com.dalterex.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.CameraScreens;
import com.dalterex.app.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;

/**
 * The README's start command: the app's Application and launcher activity under Robolectric, with
 * the camera stand-in on this machine; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File card = Files.createTempDirectory("camera-card").toFile();
        CameraStandIn camera = CameraStandIn.start(card, "nvt");
        // The properties are set before the activity is built, so they are already in place for
        // anything start-up reads.
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        System.setProperty(SocCameraDetector.MAIL_PORT_PROPERTY, String.valueOf(camera.mailPort()));
        // the phone is on the camera's Wi-Fi
        CameraScreens.joinWifi(camera.ssid);
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("App started, SDK inited: " + DalterexSDK.isInited);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        } finally {
            camera.stop();
            DalterexSDK.destroy();
        }
    }

    /**
     * Walks the tree depth-first, adding two spaces per level. Each line gives the class, then the
     * resource id name, the text of a TextView, and any visibility other than visible.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            // Only GONE and INVISIBLE can reach this point, so anything not gone is printed as
            // invisible.
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
