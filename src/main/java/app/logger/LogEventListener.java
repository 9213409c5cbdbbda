package app.logger;

import app.logger.filter.LogFilter;

/**
 * Receives the outcome of each log handed to a {@link Logger}.
 */
public interface LogEventListener {
    /**
     * The log was kept back by the given filter.
     */
    void onSuccess(Logger logger, LogRecord log, LogFilter filter);

    /**
     * The log was stored to be sent later.
     */
    void onSending(Logger logger, LogRecord log);

    /**
     * The collector accepted the log.
     */
    void onSent(Logger logger, LogRecord log);

    void onFailure(Logger logger, LogRecord log, Exception exception);
}
