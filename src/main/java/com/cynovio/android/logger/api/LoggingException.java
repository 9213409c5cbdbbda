package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

/**
 * An exception thrown when logging fails.
 */
public class LoggingException extends Exception {

    private static final long serialVersionUID = -2188994403873386696L;

    @NonNull
    private final LoggingResult mResult;

    /**
     * Constructor.
     * @param code the result code
     * @param message the result message
     */
    public LoggingException(int code, String message) {
        // Code and message are wrapped in a LoggingResult. getCode and getResult read from it.
        this(new LoggingResult(code, message));
    }

    /**
     * Returns a detailed error code.
     *
     * @return error code
     */
    public int getCode() {
        return mResult.getCode();
    }

    /**
     * Returns a detailed error result.
     *
     * @return error result
     */
    public LoggingResult getResult() {
        return mResult;
    }

    LoggingException(int code, String message, Throwable cause) {
        this(new LoggingResult(code, message), cause);
    }

    LoggingException(LoggingResult result) {
        this(result, null);
    }

    LoggingException(LoggingResult result, Throwable cause) {
        // The result message becomes the exception message, so getMessage() and
        // getResult().getMessage() match.
        super(result.getMessage(), cause);
        mResult = result;
    }
}
