/*
 * Tracks whether the device is recording and for how long, and posts a record-state message on the
 * default EventBus only when the started flag actually flips.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;

import org.greenrobot.eventbus.EventBus;

/**
 * The recording state of a device (Device.recordInfo).
 */
public class RecordInfo {
    public boolean isStarted;
    /** A G-sensor (collision) locked recording is running. */
    public boolean isSensorRecOn;
    /** Length of the current recording, ms. */
    public long times;
    /** The record state the UI wants back after a pause: 1 on, 0 off, -1 none. */
    public int uiHistoryStatus = -1;

    /**
     * Marks recording as started. On a change the length restarts at 0 and 264449 (record state,
     * Boolean) is posted.
     */
    public void started() {
        // The guard makes repeated start reports post only once and stops them resetting times in
        // the middle of a recording.
        if (!isStarted) {
            isStarted = true;
            times = 0;
            EventBus.getDefault().post(new CameraEBusMsg(264449, Boolean.TRUE));
        }
    }

    /**
     * Marks recording as stopped. On a change the length goes back to 0 and 264449 (record state,
     * Boolean) is posted.
     */
    public void stoped() {
        // Same guard: stopping a recording that is already stopped posts nothing.
        if (isStarted) {
            isStarted = false;
            times = 0;
            EventBus.getDefault().post(new CameraEBusMsg(264449, Boolean.FALSE));
        }
    }
}
