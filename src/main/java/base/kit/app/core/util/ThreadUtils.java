/*
 * Delegating sleep wrapper.
 */
package base.kit.app.core.util;

import app.base.util.ThreadUtil;

/** ThreadUtil.sleep under the name some callers use. */
public class ThreadUtils {
    public static void sleep(long ms) {
        ThreadUtil.sleep(ms);
    }
}
