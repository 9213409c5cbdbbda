/*
 * Static wrappers over android.util.Log at debug, info, warn and error levels. Each one passes the
 * message through String.valueOf, so a null message is logged as the text "null".
 */
package common;

import android.util.Log;

/**
 * The SDK's own diagnostics, written to logcat under the caller's tag.
 */
public final class InternalLogger {
    private InternalLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Log.e appends the throwable's stack trace to the logcat entry.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
