/*
 * Both methods pass straight through to StringUtils, so null and empty handling is exactly that
 * class's.
 */
package app.core.util;

import app.util.StringUtils;

/** The same checks as StringUtils under the name some callers use. */
public class TextUtil {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }
}
