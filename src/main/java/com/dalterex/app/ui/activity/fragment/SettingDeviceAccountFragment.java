/*
 * Edits one of the camera's Wi-Fi credentials, chosen by mode. The host calls init with the
 * activity, the service, the device and the mode before the view is built. onCreateView builds the
 * form in code; it fills in the current name but never the password. save trims the text and sends
 * it as a JSON command on a background thread. Only when the camera answers code 0 does it write
 * the value into the Device, store it through devDao, and ask the host to close the page.
 */
package com.dalterex.app.ui.activity.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.task.BackgroundTask;
import app.util.StringUtils;
import lib.support.common.tools.toast.ToastUtils;

/**
 * Changes the camera's Wi-Fi name ("setting_username") or password ("setting_password"): the new
 * text is sent to the camera, and on success kept on the device and the page closed.
 */
public class SettingDeviceAccountFragment extends AbsFragment {

    public static final String MODE_USERNAME = "setting_username";
    public static final String MODE_PASSWORD = "setting_password";

    public AbsActionbarActivity activity;
    public CameraService cameraService;
    public Device device;
    public String mode;

    public EditText editText;
    public Button saveButton;

    /**
     * Must be called before the view is created: onCreateView reads device and mode, and save uses
     * activity and cameraService.
     */
    public void init(AbsActionbarActivity activity, CameraService cameraService, Device device, String mode) {
        this.activity = activity;
        this.cameraService = cameraService;
        this.device = device;
        this.mode = mode;
    }

    public boolean isPasswordMode() {
        // Any mode other than MODE_PASSWORD, including null, counts as the name mode.
        return MODE_PASSWORD.equals(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        editText = new EditText(getContext());
        if (isPasswordMode()) {
            editText.setHint(R.string.device_setting_wifi_password);
            // The password variation masks the input, and the field starts empty so the stored
            // password is never shown.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setHint(R.string.device_setting_wifi_name);
            editText.setText(device.ssid);
        }
        layout.addView(editText);
        saveButton = new Button(getContext());
        saveButton.setText(R.string.comm_btn_confirm);
        saveButton.setOnClickListener(v -> save());
        layout.addView(saveButton);
        return layout;
    }

    /**
     * Sends the text as the camera's new name or password ({"username": ...} / {"password": ...}).
     */
    public void save() {
        // The trimmed text is what is both sent and stored. Text that is empty after trimming is
        // refused before any request is made.
        final String text = editText.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            ToastUtils.show(R.string.comm_msg_save_failed);
            return;
        }
        new BackgroundTask<String, Integer>(text) {
            @Override
            public Integer doInBackground(String value) {
                JSONObject json = new JSONObject();
                try {
                    // A JSONException returns -1, which onPostExecute treats like any non-zero
                    // camera code.
                    json.put(isPasswordMode() ? "password" : "username", value);
                } catch (JSONException e) {
                    return -1;
                }
                AbsApi api = isPasswordMode() ? AbsApi.Manage_Wifi_Password : AbsApi.Manage_Wifi_Name;
                // Runs off the UI thread and passes on the command's result code; only 0 counts as
                // accepted.
                return cameraService.cmdSender.execute(device, api, json).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                // A non-zero code leaves the device's fields and its stored copy unchanged.
                if (code != 0) {
                    ToastUtils.show(R.string.comm_msg_save_failed);
                    return;
                }
                if (isPasswordMode()) {
                    device.wifiPwd = text;
                } else {
                    device.ssid = text;
                }
                // The Device object is updated before it is saved, so every holder of this same
                // instance sees the new value.
                cameraService.devDao.save(device);
                ToastUtils.show(R.string.comm_msg_save_success);
                // The answer can arrive after the user has left the page. isAdded guards only the
                // request to close it; the save and the toast still happen.
                if (isAdded()) {
                    activity.onFragmentBack(SettingDeviceAccountFragment.this);
                }
            }
        }.execute();
    }
}
