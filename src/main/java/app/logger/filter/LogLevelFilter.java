package app.logger.filter;

import app.logger.LogLevel;

import com.cynovio.android.logger.LogData;

/**
 * Keeps back logs whose level is below the filter level. Logs without a level, and any log while
 * no filter level is set, pass.
 */
public class LogLevelFilter extends LogFilter {
    private volatile LogLevel filterLogLevel;

    public LogLevelFilter(boolean enabled) {
        super("LogLevelFilter", enabled);
    }

    public void setFilterLogLevel(LogLevel filterLogLevel) {
        this.filterLogLevel = filterLogLevel;
    }

    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public int apply(LogData log) {
        LogLevel threshold = filterLogLevel;
        LogLevel level = log.getLogLevel();
        if (threshold == null || level == null) {
            return PASSED;
        }
        return level.getPriority() < threshold.getPriority() ? FILTERED : PASSED;
    }
}
