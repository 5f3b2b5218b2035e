/*
 * Sends the two settings commands through CmdExecutor; their replies fill device.params, and
 * asynLoadingSetting runs them, followed by the label step, on a background thread.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.core.cmd.CmdExecutor;
import app.kit.base.net.message.ApiEvent;

/**
 * Loads a camera's settings: what it offers (capability) and the current values, into device.params.
 * Families with their own setting tables extend it.
 */
public class AbsDeviceSettingRouter {

    public final Context context;

    public AbsDeviceSettingRouter(Context context) {
        this.context = context;
    }

    public void loadingSettingCapability(Device device) {
        CmdExecutor.execute(device, AbsApi.Config_All_Capability);
    }

    public ApiEvent loadingSettingItems(Device device) {
        return CmdExecutor.execute(device, AbsApi.Config_All_Items_Value);
    }

    /**
     * Does nothing in this class.
     */
    public void updateLabels(Device device) {
    }

    /**
     * Capability, values and labels, on a thread of their own.
     */
    public void asynLoadingSetting(final Device device) {
        // The steps run one after another on a single new thread, so values are read after the
        // capability; the caller gets no signal when they finish, and every call starts another
        // thread.
        new Thread(() -> {
            loadingSettingCapability(device);
            loadingSettingItems(device);
            updateLabels(device);
        }, "loading-setting").start();
    }
}
