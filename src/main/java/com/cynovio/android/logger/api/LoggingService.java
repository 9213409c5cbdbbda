package com.cynovio.android.logger.api;

/**
 * Sends log requests to the log collector.
 */
interface LoggingService {
    LogResult send(LoggingRequest request) throws LoggingException;

    class Builder {
        LoggingService build() {
            return new LoggingClient();
        }
    }
}
