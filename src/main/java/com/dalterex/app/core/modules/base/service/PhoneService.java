/*
 * Service module that creates its NetworkMgr in init, so netMgr is null until the module has been
 * initialised, and reads the phone's id from system settings.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.provider.Settings;

import com.dalterex.app.core.modules.base.AbsService;

/**
 * module_phone: the phone's side, its networks and identity.
 */
public class PhoneService extends AbsService {

    public NetworkMgr netMgr;

    public PhoneService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        netMgr = new NetworkMgr(context);
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The phone's id as apps may read it: Android's per-app device id.
     */
    public String getImei() {
        // The value can change when the phone is factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
