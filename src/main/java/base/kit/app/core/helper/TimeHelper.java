/*
 * Delegating sleep wrapper.
 */
package base.kit.app.core.helper;

import app.base.util.ThreadUtil;

/** ThreadUtil.sleep under the name some callers use. */
public class TimeHelper {
    public static void sleep(long ms) {
        ThreadUtil.sleep(ms);
    }
}
