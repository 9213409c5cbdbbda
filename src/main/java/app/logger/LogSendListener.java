package app.logger;

import app.logger.filter.LogFilter;

/**
 * Listener of {@link CynoVioLogger}: the same outcomes as {@link LogEventListener}, without the
 * logger instance.
 */
public interface LogSendListener {
    void onSuccess(LogRecord log, LogFilter filter);

    void onSending(LogRecord log);

    void onSent(LogRecord log);

    void onFailure(LogRecord log, Exception exception);
}
