package app.logger;

import app.core.InternalLog;

/**
 * Routes the logger's own diagnostics to InternalLog.
 */
public abstract class LogWrapper {
    public static void log(String tag, String message) {
        InternalLog.log(tag, message);
    }
}
