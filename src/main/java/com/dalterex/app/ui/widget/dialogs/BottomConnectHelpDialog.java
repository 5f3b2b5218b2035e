/*
 * A bottom sheet that lists the connection help options from a string array. A tap closes the
 * sheet and passes the row's position to the callback.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalterex.app.R;

import app.base.util.PreparedCallback;

/**
 * What to do when the camera did not answer: 0 join its Wi-Fi (Wi-Fi settings), 1 try again,
 * 2 add a camera. The chosen index (an Integer) goes to the callback.
 */
public class BottomConnectHelpDialog extends BottomFragmentDialog {
    public final ListView listView;

    public BottomConnectHelpDialog(Activity activity, PreparedCallback callback) {
        super(activity);
        // The callback receives the row position, so the order of camera_connect_help_items must
        // match what the callback expects for 0, 1 and 2.
        String[] items = activity.getResources().getStringArray(R.array.camera_connect_help_items);
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The sheet is dismissed first, so it is already closing when the callback starts its
            // action.
            dismiss();
            callback.onPrepared(position);
        });
        setTitle(R.string.camera_connect_help_title);
        setContentView(listView);
    }
}
