/*
 * Thin static wrapper over android.util.Log that prefixes each tag with "CynoVioPush/" and needs
 * no instance.
 */
package core;

import android.util.Log;

/**
 * Logcat output of the push module, every line tagged with the caller's tag under the "CynoVioPush"
 * prefix.
 */
public final class Logger2 {
    private static final String PREFIX = "CynoVioPush/";

    private Logger2() {
    }

    /**
     * log and debug both write at debug level, and e and both error overloads write at error
     * level; each pair differs only in name.
     */
    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }
}
