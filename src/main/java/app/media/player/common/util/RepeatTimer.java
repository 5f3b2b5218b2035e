/*
 * A Timer whose thread is a daemon, so a forgotten timer does not keep the process alive, and
 * which records whether it was cancelled.
 */
package app.media.player.common.util;

import java.util.Timer;

/**
 * A named Timer on a daemon thread: schedule(task, delay, period) repeats the task until cancel().
 */
public class RepeatTimer extends Timer {
    public volatile boolean canceled;

    public RepeatTimer(String name) {
        super(name, true);
    }

    @Override
    public void cancel() {
        // The volatile flag is set before Timer.cancel(), so other threads can see that no more
        // runs will be scheduled.
        canceled = true;
        super.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }
}
