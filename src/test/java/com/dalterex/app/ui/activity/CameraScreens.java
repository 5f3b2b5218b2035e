package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.player.Mp4Fixture;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;

/**
 * Set-up shared by the album and player screen tests: a camera stand-in on 127.0.0.1 that the
 * phone's Wi-Fi is joined to, connected through CameraService.
 */
public class CameraScreens {

    /**
     * Records the ids of the camera and album messages on the EventBus while it is registered, and
     * the album messages themselves.
     */
    public static class Events {
        public final List<Integer> ids = new CopyOnWriteArrayList<>();
        public final List<AlbumEBusMsg> album = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onCameraMsg(CameraEBusMsg msg) {
            ids.add(msg.msgId);
        }

        @Subscribe
        public void onAlbumMsg(AlbumEBusMsg msg) {
            // Album messages go into ids as well, so ids keeps the order of camera and album
            // messages together.
            ids.add(msg.msgId);
            album.add(msg);
        }
    }

    /** Starts the camera of the dialect with the card folder and connects it. */
    public static CameraStandIn connect(File card, String dialect) throws IOException {
        // The property and the Wi-Fi SSID are set before deviceDiscover, the first CameraService
        // call here.
        CameraStandIn camera = CameraStandIn.start(card, dialect);
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        joinWifi(camera.ssid);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = cameraService.deviceDiscover(null);
        cameraService.deviceConnect(dev);
        // A connection that left no router fails here, not later inside a screen test.
        assertNotNull(cameraService.deviceRouter);
        return camera;
    }

    public static void stop(CameraStandIn camera) {
        // Null-safe, so a test whose connect threw can still tear down the SDK and the host
        // property.
        if (camera != null) {
            camera.stop();
        }
        // appMode is cleared alongside the SDK, so a test that does not set a mode starts with
        // none.
        DalterexSDK.appMode = null;
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    public static void joinWifi(String ssid) {
        // Replaces the connection info on each call, so the SSID of the latest call is the only
        // one the app sees.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** A 2 s MP4 video (320x180) at path in the folder. */
    public static File video(File folder, String path) throws IOException {
        File f = new File(folder, path);
        // The result of mkdirs is ignored, so a parent that already exists is fine.
        f.getParentFile().mkdirs();
        Mp4Fixture.write(f, 320, 180, 25, 50);
        return f;
    }

    /** Runs the main looper (its clock too) until the condition holds or timeoutMs has passed. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        // The timeout is measured in wall time, but each round also advances the looper clock by
        // 20 ms, so delayed posts on the main thread run as well.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after the first idle and before the deadline test, so even
            // a timeoutMs of 0 gets one check.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption counts as a timeout; the interrupt flag is not restored.
                return false;
            }
        }
    }
}
