/*
 * Writes log lines to Android logcat, splitting long text into pieces of at most 2000 characters;
 * the message prefix is only stored and returned.
 */
package log.android;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Loggable;

public class LogcatPrinter implements Loggable {
    private String messagePrefix;

    @Override
    public String getMessagePrefix() {
        return messagePrefix;
    }

    @Override
    public boolean isLoggable(int priority, int minPriority) {
        return minPriority >= priority;
    }

    @Override
    public void println(int priority, String tag, String message, Throwable tr) {
        // A null or empty message with no throwable prints nothing, since the loop below never
        // runs.
        String fullMessage = "";
        if (message != null) {
            fullMessage = fullMessage + message;
        }
        if (tr != null) {
            fullMessage = fullMessage + "\n" + android.util.Log.getStackTraceString(tr);
        }
        final int max_log_length = 2000;
        int len = fullMessage.length();
        int remainingLen = len;
        // Each pass prints at most 2000 characters and cuts them off the front; a 4500-character
        // message prints as 2000, 2000 and 500.
        while (remainingLen > 0) {
            if (remainingLen >= max_log_length) {
                android.util.Log.println(priority, tag, fullMessage.substring(0, max_log_length));
                fullMessage = fullMessage.substring(max_log_length);
            } else {
                android.util.Log.println(priority, tag, fullMessage);
            }
            remainingLen -= max_log_length;
        }
    }

    @Override
    public void setMessagePrefix(String prefix) {
        this.messagePrefix = prefix;
    }
}
