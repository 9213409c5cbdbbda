package app.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * Keeps back crash logs (used when crash logs are turned off in the settings).
 */
public class CrashLogFilter extends LogFilter {
    public CrashLogFilter(boolean enabled) {
        super("CrashLogFilter", enabled);
    }

    @Override
    public int apply(LogData log) {
        return isCrashLog(log) ? FILTERED : PASSED;
    }
}
