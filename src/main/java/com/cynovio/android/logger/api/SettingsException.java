package com.cynovio.android.logger.api;

/**
 * Thrown when the logger settings cannot be fetched or read.
 */
public class SettingsException extends Exception {
    private static final long serialVersionUID = -3127410538562416571L;

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
