/*
 * A sleep helper that swallows interruption, so callers can pause without handling
 * InterruptedException.
 */
package app.base.util;

public class ThreadUtil {
    /**
     * Sleeps for ms milliseconds. A value of 0 or less returns at once, and an interrupt only ends
     * the sleep early.
     */
    public static void sleep(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // ignored: the caller just goes on
        }
    }
}
