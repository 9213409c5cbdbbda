/*
 * Filters a log whose type matches any list element's string form, ignoring case; logs pass when
 * the list or the type is null.
 */
package app.logger.filter;

import com.cynovio.android.logger.LogData;

import java.util.List;

/**
 * Keeps back logs whose type is in the filter list, compared ignoring case.
 */
public class LogTypeFilter extends LogFilter {
    /**
     * A raw list; elements are compared through toString and null elements are skipped.
     */
    private volatile List filterLogTypes;

    public LogTypeFilter(boolean enabled) {
        super("LogTypeFilter", enabled);
    }

    public void setFilterLogTypes(List filterLogTypes) {
        this.filterLogTypes = filterLogTypes;
    }

    @Override
    public int apply(LogData log) {
        List types = filterLogTypes;
        String logType = log.getLogType();
        if (types == null || logType == null) {
            return PASSED;
        }
        for (Object type : types) {
            if (type != null && logType.equalsIgnoreCase(type.toString())) {
                return FILTERED;
            }
        }
        return PASSED;
    }
}
