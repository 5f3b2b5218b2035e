/*
 * Passes the Closeable straight to IoUtils.closeQuietly, so whatever that does on null or on
 * failure applies here.
 */
package lib.common.app.util.tool;

import java.io.Closeable;

import app.shared.core.base.util.IoUtils;

/** IoUtils.closeQuietly under the name some callers use. */
public class CloseHelper {
    public static void closeQuietly(Closeable c) {
        IoUtils.closeQuietly(c);
    }
}
