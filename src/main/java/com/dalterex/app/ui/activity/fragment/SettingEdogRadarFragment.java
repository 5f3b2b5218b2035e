/*
 * Shows the camera's radar detector model and version, with one switch for each alert in ALARMS.
 * The host calls init first; onCreateView builds the page from device and ALARM_NAMES. A tapped
 * switch already shows its new state, and sendAlarm sends that state as 1 or 0 on a background
 * thread. When the camera answers non-zero, a toast appears and the switch is flipped back.
 */
package com.dalterex.app.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import app.feature.caps.DeviceCapability;
import app.task.BackgroundTask;
import lib.support.common.tools.toast.ToastUtils;

/**
 * The radar detector ("e-dog") of the camera: its model and version, and its on/off alerts
 * (auto mute, X band, K band, laser), each sent as its Alarm request; a refused change turns the
 * switch back.
 */
public class SettingEdogRadarFragment extends AbsFragment {

    /**
     * ALARMS, ALARM_NAMES and switches are parallel: index i names the same alert in all three, so
     * they must keep the same length and order.
     */
    public static final AbsApi[] ALARMS = {AbsApi.Alarm_AutoMute, AbsApi.Alarm_XBand, AbsApi.Alarm_Kband, AbsApi.Alarm_Laser};
    public static final int[] ALARM_NAMES = {R.string.edog_radar_auto_mute, R.string.edog_radar_x_band,
            R.string.edog_radar_k_band, R.string.edog_radar_laser};

    public AbsActionbarActivity activity;
    public CameraService cameraService;
    public Device device;
    public DeviceCapability capability;
    public AbsDevApiSender apiSender;

    /**
     * Sized from ALARMS and filled in onCreateView, so its entries are null until the view exists.
     */
    public final Switch[] switches = new Switch[ALARMS.length];

    public void init(AbsActionbarActivity activity, CameraService cameraService, Device device,
                     DeviceCapability capability, AbsDevApiSender apiSender) {
        this.activity = activity;
        this.cameraService = cameraService;
        this.device = device;
        this.capability = capability;
        this.apiSender = apiSender;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView radarView = new TextView(getContext());
        radarView.setText(device.radarModel + " " + device.radarVersion);
        layout.addView(radarView);
        for (int i = 0; i < ALARMS.length; i++) {
            // Copied into a final local so the lambda captures this iteration's index.
            final int alarm = i;
            switches[i] = new Switch(getContext());
            switches[i].setText(ALARM_NAMES[i]);
            // This is a click listener, not a change listener, so the setChecked call that reverts
            // a switch does not send another request.
            switches[i].setOnClickListener(v -> sendAlarm(alarm, switches[alarm].isChecked()));
            layout.addView(switches[i]);
        }
        return layout;
    }

    public void sendAlarm(final int alarm, final boolean on) {
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                // Example: turning the X band switch on sends Alarm_XBand with the value 1.
                return apiSender.execute(device, ALARMS[alarm], on ? 1 : 0).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                if (code != 0) {
                    ToastUtils.show(R.string.comm_msg_save_failed);
                    // Restores the state from before the tap, since a clicked switch has already
                    // toggled itself.
                    switches[alarm].setChecked(!on);
                }
            }
        }.execute();
    }
}
