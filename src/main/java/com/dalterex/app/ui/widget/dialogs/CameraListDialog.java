package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras the app knows (CameraService.deviceList); the one picked becomes the stuck camera
 * the tab shows.
 */
public class CameraListDialog extends BottomFragmentDialog {
    public final ListView listView;
    public final List<Device> devices = new ArrayList<Device>();

    public CameraListDialog(Activity activity, CameraService cameraService) {
        super(activity);
        List<String> names = new ArrayList<String>();
        if (cameraService.deviceList != null) {
            for (Device d : cameraService.deviceList) {
                devices.add(d);
                names.add(d.deviceName);
            }
        }
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            cameraService.setDeviceStick(devices.get(position));
        });
        setTitle(R.string.camera_list_title);
        setContentView(listView);
    }
}
