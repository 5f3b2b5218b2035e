/*
 * Keeps one daemon thread for the current device that sleeps, then sends the mailbox command
 * through the service's current cmdSender and counts failed replies. start replaces the thread of
 * any other device. stop clears device, and the old loop then ends in one of two ways: the
 * interrupt cuts its sleep, or it sees that device no longer equals the dev it was started for.
 * After posting the lost-camera event the thread ends by itself but leaves device set.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the session with the connected camera alive: every MAIL_CHECK_PERIOD ms it asks the camera's
 * mailbox. After MAX_FAILS unanswered checks in a row the camera is taken as lost (event 262145,
 * which disconnects it). Nothing is sent while isPaused is set.
 */
public class HeartbeatMgr {

    /**
     * Read fresh on every turn of the loop, so a change takes effect after the sleep already under
     * way.
     */
    public static int MAIL_CHECK_PERIOD = 5000;
    public static final int MAX_FAILS = 3;
    /**
     * Checked after each sleep: a paused turn sends nothing and leaves the fail count as it was.
     */
    public static volatile boolean isPaused = false;
    public static volatile boolean isGpsPaused = false;

    public final CameraService cameraService;
    public volatile Device device;
    public Thread thread;

    public HeartbeatMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public synchronized void start(final Device dev) {
        // A second start for a device whose thread still runs is ignored. The same device with a
        // dead thread passes and gets a new thread.
        if (dev == null || (dev == device && thread != null && thread.isAlive())) {
            return;
        }
        // Ends the previous device's thread before device is overwritten, since stop only acts on
        // the device held now.
        stop(device);
        device = dev;
        thread = new Thread(() -> {
            int fails = 0;
            // Each thread compares device against its own dev. An old thread that wakes after a
            // restart for another device leaves without sending.
            while (device == dev) {
                try {
                    Thread.sleep(MAIL_CHECK_PERIOD);
                } catch (InterruptedException e) {
                    return;
                }
                // Read on each turn because the service may replace or clear its sender while the
                // thread sleeps.
                AbsDevApiSender sender = cameraService.cmdSender;
                if (isPaused || device != dev || sender == null) {
                    continue;
                }
                // Any non-zero code counts as a failure and one success resets the count. Only
                // three failures in a row, about 15 s at 5000 ms, end the thread.
                if (sender.execute(dev, AbsApi.Basic_Msg_MailBox).code == 0) {
                    fails = 0;
                } else if (++fails >= MAX_FAILS) {
                    EventBus.getDefault().post(new CameraEBusMsg(262145, dev));
                    return;
                }
            }
        }, "heartbeat");
        // Daemon, so this thread never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop(Device dev) {
        // Only the current device's thread is stopped; a null or a different device is ignored.
        if (dev != null && dev == device) {
            device = null;
            thread.interrupt();
            thread = null;
        }
    }

    public void destroy() {
        stop(device);
    }
}
