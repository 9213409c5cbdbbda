package reporter;

import android.content.Context;

import app.logger.CynoVioLogger;
import app.logger.LogLevel;
import app.logger.LogRecord;

import common.InternalLogger;

import java.util.Map;

/**
 * Sends the SDK's own diagnostic logs: each is written to logcat and, once the app's
 * {@link CynoVioLogger} is initialized, sent through it to the log collector.
 */
public final class LogSender {
    private static volatile LogSender instance;

    private LogSender() {
    }

    public static LogSender getInstance(Context context) {
        if (instance == null) {
            synchronized (LogSender.class) {
                if (instance == null) {
                    instance = new LogSender();
                }
            }
        }
        return instance;
    }

    /**
     * @param logType the log type, naming the SDK part that reports
     * @param fields  extra fields of the log, may be null
     */
    public void log(String logType, LogLevel logLevel, String message, Map fields) {
        InternalLogger.debug(logType, "[" + logLevel + "] " + message + (fields == null ? "" : " " + fields));
        if (!CynoVioLogger.isInitialized()) {
            return;
        }
        CynoVioLogger.log(LogRecord.builder()
                .setLogType(logType)
                .setLogLevel(logLevel)
                .setBody(message)
                .setUserFields(fields)
                .build());
    }
}
