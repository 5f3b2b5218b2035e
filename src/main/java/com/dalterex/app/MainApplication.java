/*
 * Initialises DalterexSDK from Application.onCreate, which runs before any activity or service of
 * the process is created.
 */
package com.dalterex.app;

import android.app.Application;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * The app's Application: brings the SDK and its services up at start.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DalterexSDK.init(this);
    }
}
