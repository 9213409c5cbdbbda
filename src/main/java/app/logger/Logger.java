/*
 * The contract of a logger: leveled helpers taking a type, body and raw extra-field map, sendLog
 * for a built record, shared user fields and outcome listeners.
 */
package app.logger;

import java.util.Map;

/**
 * A logger instance bound to one project (app key).
 */
public interface Logger {
    void logDebug(String logType, String body, Map extraFields);

    void logInfo(String logType, String body, Map extraFields);

    void logWarn(String logType, String body, Map extraFields);

    void logError(String logType, String body, Map extraFields);

    void logFatal(String logType, String body, Map extraFields);

    void sendLog(LogRecord eventLog);

    void setUserField(String key, Object value);

    void addListener(LogEventListener listener);
}
