/*
 * Filtering uses one shared static level, so a setLevel call anywhere applies to every later log
 * call in the process. Messages pass through String.valueOf, so a null message prints as "null"
 * instead of failing.
 */
package app.base.util;

import android.util.Log;

/**
 * Static logging over android.util.Log. Each tag/message pair goes to Log at the named level when
 * that level is at or above the one given to setLevel (android.util.Log levels: 2 VERBOSE,
 * 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR). The short names (d, i, v, w, e) and the long ones (debug,
 * info, warn, error, exception, logException) are the same calls.
 */
public class Logger {
    /**
     * The VERBOSE default lets every level through. Example: after setLevel(Log.WARN) the level is
     * 5, so d checks 5 <= 3 and drops the message, while w checks 5 <= 5 and logs it.
     */
    public static int level = Log.VERBOSE;
    /** The log folder the SDK names at start; nothing is written there. */
    public static String logPath;

    /**
     * Takes effect at once and has no range check, so any value above 6 silences every method.
     */
    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (level <= Log.ERROR) {
            // The throwable's toString becomes the message, and the stack trace is passed to Log
            // as well.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        e(tag, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    /**
     * Plain forwarders that go through the same level check as e.
     */
    public static void exception(String tag, Throwable tr) {
        e(tag, tr);
    }

    public static void logException(String tag, Throwable tr) {
        e(tag, tr);
    }
}
