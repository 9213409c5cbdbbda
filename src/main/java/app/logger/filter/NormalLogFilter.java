package app.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * Keeps back every log that is neither a crash nor a session log (used when normal logs are
 * turned off in the settings).
 */
public class NormalLogFilter extends LogFilter {
    public NormalLogFilter(boolean enabled) {
        super("NormalLogFilter", enabled);
    }

    @Override
    public int apply(LogData log) {
        return (!isCrashLog(log) && !isSessionLog(log)) ? FILTERED : PASSED;
    }
}
