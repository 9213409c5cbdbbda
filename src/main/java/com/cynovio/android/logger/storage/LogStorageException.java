package com.cynovio.android.logger.storage;

/**
 * Thrown when stored logs cannot be written, read or removed.
 */
public class LogStorageException extends Exception {
    private static final long serialVersionUID = 6457412869510930241L;

    public LogStorageException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
