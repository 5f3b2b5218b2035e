package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import app.feature.caps.DeviceCapability;
import base.kit.app.ui.widget.dialog.BaseDialog;
import lib.app.modules.camera.soc.detect.SocCameraDetector;
import stub.camera.CameraStandIn;
import stub.camera.HisiDialect;
import stub.camera.NovatekDialect;

/**
 * The camera settings screen on a Novatek camera (the stand-in on 127.0.0.1; a HiSilicon and an
 * MStar one in their cases), driven through its rows as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {

    /**
     * Temporary folder served as the camera's card; the format tests check its media files.
     */
    private File card;
    private CameraStandIn camera;
    /**
     * Settings map of the Novatek dialect, caught in setUp; it belongs to the first camera even
     * after connect swaps dialects.
     */
    private Map<Integer, Integer> cameraSettings;
    private CameraService cameraService;
    /**
     * The connected Device model; tests set its params and status, and read them back, alongside
     * the screen.
     */
    private Device device;

    @Before
    public void setUp() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        File video = new File(card, "CARDV/MOVIE/2024_0101_120000_F.MP4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes are enough to make camera.mediaFiles() non-empty, which the format
            // tests rely on before and after.
            out.write(new byte[2048]);
        }
        connect("nvt");
        cameraSettings = ((NovatekDialect) camera.dialect).settings;
    }

    /** Starts the camera of the dialect on the card, in place of the one running, and connects it. */
    private void connect(String dialect) throws IOException {
        if (camera != null) {
            cameraService.deviceDisconnect(device);
            camera.stop();
        }
        camera = CameraScreens.connect(card, dialect);
        cameraService = DalterexSDK.getModule(CameraService.class);
        // Read after the new connection, so tests that call connect see the new device rather than
        // the one from setUp.
        device = cameraService.curConnectedDevice;
    }

    @After
    public void tearDown() {
        // camera is never null here, because setUp has already connected one.
        camera.stop();
        DalterexSDK.destroy();
        System.clearProperty(SocCameraDetector.HOST_PROPERTY);
    }

    @Test
    public void opensWithTheCameraValuesAndChangesASwitchAndAListValue() {
        CameraSettingActivity activity = open();

        ConfigTableView microphone = activity.itemMap.get(4).view;
        assertTrue(microphone.isShown());
        assertTrue(microphone.isChecked());
        assertEquals("3MIN", text(activity, 205));
        assertEquals("1080FHD", text(activity, 201));
        assertEquals(camera.version, text(activity, 8002));

        microphone.performClick();
        // Both sides are awaited: the camera's stored value 2007 must become 0 and the switch must
        // uncheck, so the screen's view is tested as following the camera's reply.
        waitFor(() -> cameraSettings.get(2007) == 0 && !microphone.isChecked());
        assertEquals(0, device.params.voiceMicrophone);

        activity.itemMap.get(205).view.performClick();
        BottomSettingSelectDialog picker = (BottomSettingSelectDialog) ShadowDialog.getLatestDialog();
        // The picker opens with the current choice checked: position 1 for "3MIN".
        assertEquals(1, picker.listView.getCheckedItemPosition());
        picker.listView.performItemClick(null, 2, 2);
        // Choosing position 2 sends 2 to the camera under 2003, and the row then shows "5MIN", so
        // the list position is the value stored.
        waitFor(() -> cameraSettings.get(2003) == 2 && "5MIN".equals(text(activity, 205)));
        // The picker closes itself once a choice is made.
        assertFalse(picker.isShowing());

        activity.onActionbarBack();
        // Back from the action bar finishes the activity, not just a page.
        waitFor(activity::isFinishing);
    }

    @Test
    public void rowsFollowTheCapabilityAndWhatTheCameraReports() {
        CameraSettingActivity activity = open();

        // settings the camera does not report, and the radar the capability lacks, have no row
        assertEquals(View.GONE, activity.itemMap.get(33).view.getVisibility());
        assertEquals(View.GONE, activity.itemMap.get(301).view.getVisibility());
        assertTrue(activity.itemMap.get(8000).view.isShown());
        assertTrue(activity.itemMap.get(101).view.isShown());
        // a value past the camera's choices shows the last one
        device.params.recordFileDuration = 9;
        activity.updateViews();
        assertEquals("5MIN", text(activity, 205));

        // The capability object from the registry is changed in place; updateViews re-reads it, so
        // no reconnect is needed.
        DeviceCapability capability = AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(device);
        capability.wifiNameSupported = false;
        capability.formatSdCardSupported = false;
        capability.factoryResetSupported = false;
        activity.updateViews();
        assertEquals(View.GONE, activity.itemMap.get(8000).view.getVisibility());
        assertEquals(View.GONE, activity.itemMap.get(101).view.getVisibility());
        assertEquals(View.GONE, activity.itemMap.get(102).view.getVisibility());
        // The password row stays visible after wifiNameSupported is turned off, so it does not
        // depend on that flag.
        assertTrue(activity.itemMap.get(8001).view.isShown());
    }

    @Test
    public void formatsTheCardOnceConfirmed() {
        CameraSettingActivity activity = open();

        activity.itemMap.get(101).view.performClick();
        BaseDialog confirm = (BaseDialog) ShadowDialog.getLatestDialog();
        // Nothing is formatted until the confirm button of the dialog is pressed.
        confirm.confirmButton.performClick();

        // The success toast is the signal to wait for; the card check below runs only after it.
        waitFor(() -> activity.getString(R.string.storage_msg_dev_sdcard_format_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.mediaFiles().isEmpty());
    }

    @Test
    public void unpluggedCardIsNotFormatted() {
        CameraSettingActivity activity = open();
        // With this card state the screen refuses at once: the toast is checked with no looper
        // idling, and the camera's files stay in place.
        device.status.sdcardState = 99;

        activity.itemMap.get(101).view.performClick();

        assertEquals(activity.getString(R.string.storage_con_dev_sdcard_format_unplugin), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.mediaFiles().isEmpty());
    }

    @Test
    public void restoresFactorySettingsAndShowsThemAgain() {
        CameraSettingActivity activity = open();
        // The switch is turned off first, so the reset has a changed value to restore.
        activity.itemMap.get(4).view.performClick();
        waitFor(() -> cameraSettings.get(2007) == 0);

        activity.itemMap.get(102).view.performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        // A resetCount of exactly 1 shows a single reset request. The checked switch shows that
        // the screen read the restored values back.
        waitFor(() -> camera.resetCount == 1 && activity.itemMap.get(4).view.isChecked());
        assertEquals(1, (int) cameraSettings.get(2007));
        assertEquals(activity.getString(R.string.reset_system_cfg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiNamePageSendsTheNewNameAndCloses() {
        CameraSettingActivity activity = open();

        activity.itemMap.get(8000).view.performClick();
        // Idling runs the fragment transaction the click posted, so currentFragment is set before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingDeviceAccountFragment page = (SettingDeviceAccountFragment) activity.currentFragment;
        assertEquals(View.VISIBLE, activity.fragmentContainer.getVisibility());
        assertEquals(activity.getString(R.string.device_setting_wifi_name), activity.titleView.getText().toString());
        // The name page opens pre-filled with the camera's current SSID.
        assertEquals(camera.ssid, page.editText.getText().toString());

        page.editText.setText("DASHCAM_2");
        page.saveButton.performClick();

        waitFor(() -> activity.fragmentContainer.getVisibility() == View.GONE);
        assertEquals("DASHCAM_2", camera.ssid);
        // After saving, the name is set on the camera and also on the device model, and the page
        // closes back to the settings list.
        assertEquals("DASHCAM_2", device.ssid);
        assertTrue(activity.scrollView.isShown());
        assertNull(activity.currentFragment);
    }

    @Test
    public void wifiPasswordPageSendsTheNewPassword() {
        CameraSettingActivity activity = open();

        activity.itemMap.get(8001).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingDeviceAccountFragment page = (SettingDeviceAccountFragment) activity.currentFragment;
        assertEquals(activity.getString(R.string.device_setting_wifi_password), activity.titleView.getText().toString());
        // Unlike the name page, the password page opens empty.
        assertEquals("", page.editText.getText().toString());

        page.editText.setText("secret-2024");
        page.saveButton.performClick();

        waitFor(() -> activity.fragmentContainer.getVisibility() == View.GONE);
        assertEquals("secret-2024", camera.password);
        assertEquals("secret-2024", device.wifiPwd);
        // Saving a password leaves the SSID unchanged on the device model.
        assertEquals(camera.ssid, device.ssid);
    }

    @Test
    public void voltagePageKeepsTheLevelTheCameraRefusesAndBackClosesIt() {
        // Set before open, so the screen builds its voltage row from these params. A voltage of 12
        // shows as "12V".
        device.params.voltage = 12;
        device.params.voltageLabels = new String[]{"11.8V", "12.0V"};
        device.params.voltageIndex = 0;
        CameraSettingActivity activity = open();
        assertEquals("12V", text(activity, 229));

        activity.itemMap.get(229).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoltageLevelFragment page = (VoltageLevelFragment) activity.currentFragment;
        page.levelList.performItemClick(null, 1, 1);

        waitFor(() -> activity.getString(R.string.comm_msg_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, device.params.voltageIndex);
        assertEquals(0, page.levelList.getCheckedItemPosition());

        // Back closes only the voltage page; the activity stays open.
        activity.onBackPressed();
        waitFor(() -> activity.fragmentContainer.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hisiliconRowsShowTheCameraValuesAndReadBackAChangedSwitchAndOption() throws IOException {
        // Replaces the Novatek camera from setUp; from here on, the HiSilicon settings are
        // string-keyed and string-valued.
        connect("hisi");
        Map<String, String> settings = ((HisiDialect) camera.dialect).settings;
        CameraSettingActivity activity = open();

        ConfigTableView microphone = activity.itemMap.get(4).view;
        assertTrue(microphone.isChecked());
        assertEquals("1080P30", text(activity, 201));
        assertEquals("3MIN", text(activity, 205));
        assertTrue(activity.itemMap.get(5).view.isShown());
        assertFalse(activity.itemMap.get(5).view.isChecked());

        microphone.performClick();
        // On this dialect the switch is stored as "0" under "AUDIO".
        waitFor(() -> "0".equals(settings.get("AUDIO")) && !microphone.isChecked());
        activity.itemMap.get(205).view.performClick();
        ((BottomSettingSelectDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 2, 2);
        waitFor(() -> "5MIN".equals(settings.get("Rec_Split_Time")) && "5MIN".equals(text(activity, 205)));
        // HiSilicon stores the option label "5MIN" under "Rec_Split_Time". The device model keeps
        // index 2, the same as Novatek.
        assertEquals(2, device.params.recordFileDuration);
    }

    @Test
    public void mstarWifiNameAndPasswordAndFormatReachTheCamera() throws IOException {
        // Written before connect, so the file is on the card when the MStar camera starts.
        File video = CameraScreens.video(card, "SD/Normal/F/2024_0101_120000_F.MP4");
        connect("mstar");
        CameraSettingActivity activity = open();

        // Both rows open the same page type; each save is awaited until its page closes before the
        // next row is clicked.
        for (int row : new int[]{8000, 8001}) {
            activity.itemMap.get(row).view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SettingDeviceAccountFragment page = (SettingDeviceAccountFragment) activity.currentFragment;
            page.editText.setText("MSTAR-" + row);
            page.saveButton.performClick();
            waitFor(() -> activity.fragmentContainer.getVisibility() == View.GONE);
        }
        assertEquals("MSTAR-8000", camera.ssid);
        assertEquals("MSTAR-8001", camera.password);

        activity.itemMap.get(101).view.performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor(() -> activity.getString(R.string.storage_msg_dev_sdcard_format_success).equals(ShadowToast.getTextOfLatestToast()));
        // On this dialect formatting removes the video from the card.
        assertFalse(video.exists());
    }

    /** The screen as the preview's settings button opens it, once its values are loaded. */
    private CameraSettingActivity open() {
        // setup() takes the activity through create, start and resume.
        CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        // A visible row 4 is taken as the sign that the camera's values have reached the screen.
        waitFor(() -> activity.itemMap.get(4).view.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(CameraSettingActivity activity, int row) {
        // Reads the value label of the row, not its title.
        return activity.itemMap.get(row).view.valueView.getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idle plus 20 ms of sleep, about 10 s. idle() runs only tasks due
        // now and does not advance the looper clock, unlike CameraScreens.await.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // A final check after the loop, so a timeout fails with a bare assertion.
        assertTrue(condition.getAsBoolean());
    }
}
