/*
 * Passes the wait straight to ThreadUtil.sleep with the same value.
 */
package lib.sdk.core.base.thread;

import app.base.util.ThreadUtil;

/** ThreadUtil.sleep under the name some callers use. */
public class WaitUtil {
    public static void sleep(long ms) {
        ThreadUtil.sleep(ms);
    }
}
