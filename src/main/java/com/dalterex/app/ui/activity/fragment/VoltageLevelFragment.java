/*
 * Lets the user pick the parking cut-off voltage from the camera's list of levels. init supplies
 * the host, the service and the device. onCreateView shows the supply voltage and a single-choice
 * list of device.params.voltageLabels, and showLevel checks voltageIndex. A tap sends the picked
 * index on a background thread. When the answer arrives, the check is set again from voltageIndex,
 * whatever the camera answered.
 */
package com.dalterex.app.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import app.task.BackgroundTask;
import lib.support.common.tools.toast.ToastUtils;

/**
 * The parking low-voltage cut-off: the camera's supply voltage, and the levels it offers
 * (params.voltageLabels) with the current one (params.voltageIndex) checked; a tap sends the
 * picked level.
 */
public class VoltageLevelFragment extends AbsFragment {

    public AbsActionbarActivity activity;
    public CameraService cameraService;
    public Device device;

    public TextView voltageView;
    public ListView levelList;

    public void init(AbsActionbarActivity activity, CameraService cameraService, Device device) {
        this.activity = activity;
        this.cameraService = cameraService;
        this.device = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        voltageView = new TextView(getContext());
        voltageView.setPadding(40, 40, 40, 20);
        // The voltage is printed as stored, followed by "V".
        voltageView.setText(getString(R.string.setting_table_name_voltage) + ": " + device.params.voltage + "V");
        layout.addView(voltageView);
        levelList = new ListView(getContext());
        levelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        levelList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice,
                device.params.voltageLabels));
        showLevel();
        // The listener is set after showLevel. In single-choice mode a tap has already checked its
        // row before saveLevel runs.
        levelList.setOnItemClickListener((parent, view, position, id) -> saveLevel(position));
        layout.addView(levelList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    public void showLevel() {
        int index = device.params.voltageIndex;
        // An index outside the labels, for example -1, or 4 when there are four labels, clears the
        // check, so no level shows as chosen.
        if (index >= 0 && index < device.params.voltageLabels.length) {
            levelList.setItemChecked(index, true);
        } else {
            levelList.clearChoices();
        }
    }

    public void saveLevel(int position) {
        new BackgroundTask<Integer, Integer>(position) {
            @Override
            public Integer doInBackground(Integer index) {
                // The tapped position is sent as the level index.
                return cameraService.cmdSender.setParkingVoltageLevelSaving(device, index).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                if (code != 0) {
                    ToastUtils.show(R.string.comm_msg_save_failed);
                }
                // The list is redrawn from voltageIndex after every answer, success or failure,
                // but only while the page is attached, because levelList belongs to its view.
                if (isAdded()) {
                    showLevel();
                }
            }
        }.execute();
    }
}
