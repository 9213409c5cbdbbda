package app.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * Keeps back session logs (used when session logs are turned off in the settings).
 */
public class SessionLogFilter extends LogFilter {
    public SessionLogFilter(boolean enabled) {
        super("SessionLogFilter", enabled);
    }

    @Override
    public int apply(LogData log) {
        return isSessionLog(log) ? FILTERED : PASSED;
    }
}
