package com.pridalio.android.gamebase.base.log;

/**
 * An output that {@link Logger} writes to, such as logcat.
 */
public interface Loggable {
    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    /**
     * Whether a message of the given priority is written while the logger's level is the given
     * level (Logger passes its level first, then the message priority).
     */
    boolean isLoggable(int priority, int minPriority);

    void println(int priority, String tag, String message, Throwable tr);
}
