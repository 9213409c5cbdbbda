/*
 * Thin wrapper over android.util.Log that puts the prefix in front of every tag, so a tag of
 * Billing is logged as CynoVioIap/Billing.
 */
package iap.core;

import android.util.Log;

/**
 * Log output of the IAP SDK, under the "CynoVioIap" prefix.
 */
public final class IapLogger {
    private static final String PREFIX = "CynoVioIap/";

    private IapLogger() {}

    public static void debug(String tag, String message) {
        // String.valueOf passes a null message on as the text null.
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(PREFIX + tag, String.valueOf(message), cause);
    }
}
