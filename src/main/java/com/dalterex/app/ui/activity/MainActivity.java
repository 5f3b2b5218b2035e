/*
 * Sets the main layout and adds a CameraTabFragment to main_container on a fresh start only. After
 * recreation the fragment manager restores the existing fragment, so no second copy is added.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;

/**
 * The launcher screen (route "main"): the home container that hosts the camera tab.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new CameraTabFragment()).commit();
        }
    }
}
