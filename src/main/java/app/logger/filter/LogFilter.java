package app.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * A rule that keeps logs from being sent. Only enabled filters are applied; {@link #apply}
 * returns {@link #FILTERED} for a log that must not be sent and {@link #PASSED} otherwise.
 */
public abstract class LogFilter {
    public static final int PASSED = 0;
    public static final int FILTERED = 1;

    private final String name;
    private final boolean enabled;

    protected LogFilter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract int apply(LogData log);

    /**
     * The log types that crash reports are sent under.
     */
    static boolean isCrashLog(LogData log) {
        String type = log.getLogType();
        return "CRASH".equalsIgnoreCase(type)
                || "HANDLED".equalsIgnoreCase(type)
                || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(type)
                || "CRASH_FROM_UNITY".equalsIgnoreCase(type);
    }

    static boolean isSessionLog(LogData log) {
        return "SESSION".equalsIgnoreCase(log.getLogType());
    }

    @Override
    public String toString() {
        return name + "(enabled=" + enabled + ")";
    }
}
