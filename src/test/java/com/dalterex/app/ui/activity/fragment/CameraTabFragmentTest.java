package com.dalterex.app.ui.activity.fragment;

import static com.dalterex.app.ui.CameraWifi.join;
import static com.dalterex.app.ui.CameraWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.ShadowLiveSurfaceView;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;
import stub.camera.NovatekDialect;

/**
 * The camera tab in the launcher screen, with the Novatek camera stand-in on the phone's Wi-Fi,
 * driven by its own buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLiveSurfaceView.class, ShadowLiveSurfaceView.GL.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabFragmentTest {

    private File card;
    // Started in setUp and stopped in tearDown; tests read its state (loggedOn, liveView,
    // live.streaming) and change its battery and charging between connects.
    private CameraStandIn camera;
    private CameraService cameraService;
    // Every activity controller a test builds; tearDown closes only the ones added here, which is
    // why open() and the preview test add theirs.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        File video = new File(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        // FileOutputStream does not create missing folders, so CARDV/MOVIE is made first.
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        camera = CameraStandIn.start(card, "nvt");
        // System properties are JVM-wide, so both stay set for later tests unless tearDown clears
        // them.
        System.setProperty(SocCameraDetector.HOST_PROPERTY, camera.host() + ":" + camera.port());
        System.setProperty(SocCameraDetector.MAIL_PORT_PROPERTY, String.valueOf(camera.mailPort()));
        cameraService = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        camera.stop();
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
        System.clearProperty(SocCameraDetector.MAIL_PORT_PROPERTY);
    }

    // With no saved camera the tab shows the empty layout. The add button, the guide's next button
    // and the Wi-Fi settings then lead, once the screen resumes, to a connected camera whose own
    // button opens a playing CameraPreviewActivity.
    @Test
    public void addCameraConnectsItAndItsButtonOpensThePlayingPreview() {
        join(camera.ssid);
        ActivityController<MainActivity> home = open();
        CameraTabFragment tab = tab(home);
        assertEquals(View.VISIBLE, tab.findView(R.id.empty_camera_layout).getVisibility());
        assertEquals(View.GONE, tab.findView(R.id.exist_camera_layout).getVisibility());
        DeviceCloud logo = new DeviceCloud();
        logo.brand = "DALTEREX";
        logo.model = "D1";
        tab.onDeviceMsgReceive(new CameraEBusMsg(265730, logo)); // a brand logo, with no camera to show it on

        tab.findView(R.id.btn_add_camera).performClick();
        ((CameraGuideDialog) ShadowDialog.getLatestDialog()).nextButton.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later
        // nextStarted() call sees the preview intent and not this one.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        home.pause().resume(); // back from the Wi-Fi settings

        // The tab must hold the very device object the service reports as connected, not just any
        // connected device.
        waitFor(() -> cameraService.curConnectedDevice != null && tab.currentDevice == cameraService.curConnectedDevice
                && tab.currentDevice.isConnected());
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.comm_msg_camera_conncet_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.loggedOn);
        assertEquals(View.VISIBLE, tab.findView(R.id.exist_camera_layout).getVisibility());
        assertEquals(camera.ssid, text(tab, R.id.tv_camera_name));
        assertEquals(View.GONE, tab.findView(R.id.tv_sdcard_error).getVisibility());
        assertEquals(tab.getString(R.string.comm_msg_rec_off_success), text(tab, R.id.tv_record_status));
        assertEquals(tab.getString(R.string.comm_btn_into_camera), text(tab, R.id.btn_camera_conn));
        assertEquals(R.drawable.battery_full_gray, icon(tab.batteryIconView));

        tab.findView(R.id.btn_camera_conn).performClick();
        Intent preview = nextStarted();
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the preview is built
        // from the recorded intent and added to screens for tearDown.
        ActivityController<CameraPreviewActivity> live = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup();
        screens.add(live);
        waitFor(() -> camera.live.streaming.get() > 0 && camera.liveView && cameraService.isPreviewRunning
                && live.get().loadingLayout.getVisibility() == View.GONE);
        assertEquals(R.drawable.battery_full_gray, icon(live.get().findViewById(R.id.iv_camera_battery_ver)));
    }

    // A device found earlier, shown while the phone is on another network, appears offline with no
    // battery row. Back on the camera's network, its connect button must connect that same device,
    // make it the stick device and start the preview.
    @Test
    public void connectButtonOfAKnownCameraConnectsAndOpensThePreview() {
        join(camera.ssid);
        Device known = cameraService.deviceDiscover(null); // a camera of an earlier session
        join("HOME_WIFI");
        CameraTabFragment tab = tab(open());
        assertEquals(tab.getString(R.string.comm_exp_camera_offline), text(tab, R.id.tv_camera_explain));
        assertEquals(View.GONE, tab.findView(R.id.ll_battery_layout).getVisibility());

        join(camera.ssid);
        tab.findView(R.id.btn_camera_conn).performClick();
        waitFor(() -> {
            // peek rather than get, so repeated polling leaves the intent queued instead of
            // consuming it.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && CameraPreviewActivity.class.getName().equals(i.getComponent().getClassName());
        });
        assertTrue(known.isConnected());
        assertEquals(known, cameraService.getStickDevice());
    }

    @Test
    public void cameraThatDoesNotAnswerBringsTheConnectHelp() {
        join(camera.ssid);
        cameraService.deviceDiscover(null);
        camera.stop();
        CameraTabFragment tab = tab(open()); // on the camera's Wi-Fi: the tab tries to connect it

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomConnectHelpDialog);
        BottomConnectHelpDialog help = (BottomConnectHelpDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, tab.findView(R.id.iv_camera_conn_exp_right).getVisibility());
        assertFalse(tab.currentDevice.isConnected());

        // "add a camera": the guide, after which the next connect looks for any camera
        help.listView.performItemClick(null, 2, 2);
        ((CameraGuideDialog) ShadowDialog.getLatestDialog()).nextButton.performClick();
        assertTrue(tab.keepCurrentDevice);
        assertFalse(help.isShowing());
    }

    // With charging set, the tab shows the green charge icon and the charging label. Recording
    // started through cmdSender (code 0) must reach the record status. After a disconnect,
    // charging cleared and battery 30 give battery_low_gray and the plain battery label on
    // reconnect.
    @Test
    public void batteryAndRecordStateFollowTheCamera() {
        ((NovatekDialect) camera.dialect).charging = true;
        // Charging is set before connectedTab, so the first status the tab reads already has it.
        CameraTabFragment tab = connectedTab();
        Device dev = tab.currentDevice;
        assertEquals(tab.getString(R.string.setting_table_name_battery_charging), text(tab, R.id.tv_camera_battery));
        assertEquals(R.drawable.battery_charge_green, icon(tab.batteryIconView));
        assertEquals(View.VISIBLE, tab.findView(R.id.ll_battery_layout).getVisibility());

        assertEquals(0, cameraService.cmdSender.setMediaRecordStatus(dev, true).code);
        waitFor(() -> tab.getString(R.string.comm_msg_rec_on_success).equals(text(tab, R.id.tv_record_status)));

        cameraService.deviceDisconnect(dev);
        waitFor(() -> tab.getString(R.string.comm_msg_camera_disconnect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tab.getString(R.string.comm_btn_conn_camera), text(tab, R.id.btn_camera_conn));

        ((NovatekDialect) camera.dialect).charging = false;
        // Set while disconnected, so the new values reach the tab only through the reconnect that
        // the next click starts.
        camera.battery = 30;
        tab.findView(R.id.btn_camera_conn).performClick();
        waitFor(() -> tab.currentDevice.isConnected() && icon(tab.batteryIconView) == R.drawable.battery_low_gray);
        assertEquals(tab.getString(R.string.setting_table_name_battery), text(tab, R.id.tv_camera_battery));
    }

    /** A camera of an earlier session, on whose Wi-Fi the phone is: the tab connects it as it opens. */
    private CameraTabFragment connectedTab() {
        join(camera.ssid);
        cameraService.deviceDiscover(null);
        CameraTabFragment tab = tab(open());
        // A connected device is not enough: the record info row must also be visible before
        // callers read the status texts.
        waitFor(() -> tab.currentDevice != null && tab.currentDevice.isConnected()
                && View.VISIBLE == tab.findView(R.id.ll_rec_info_layout).getVisibility());
        return tab;
    }

    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(c);
        return c;
    }

    private static CameraTabFragment tab(ActivityController<MainActivity> home) {
        // Assumes the camera tab is the fragment in main_container; any other fragment there ends
        // in a ClassCastException.
        return (CameraTabFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String text(CameraTabFragment tab, int id) {
        return ((TextView) tab.findView(id)).getText().toString();
    }

    private static int icon(View image) {
        // Compares by the resource id the drawable was loaded from, so tests match R.drawable ids
        // rather than pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static Intent nextStarted() {
        // Removes the returned intent from the queue; gives null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
