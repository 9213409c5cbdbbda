package app.logger;

import common.InternalLogger;

/**
 * Routes the logger's own diagnostics to InternalLogger.
 */
public abstract class LogWrapper {
    public static void log(String tag, String message) {
        InternalLogger.debug(tag, message);
    }
}
