package app.logger;

import java.util.Locale;

/**
 * Log levels in rising priority. NONE ranks above every real level: a log without a level passes
 * any filter, and NONE as a threshold lets no leveled log through.
 */
public enum LogLevel {
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    FATAL(5),
    NONE(6);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name();
    }

    /**
     * The level of that name, case ignored; null for null or an unknown name.
     */
    public static LogLevel fromName(String name) {
        if (name == null) {
            return null;
        }
        String upper = name.trim().toUpperCase(Locale.ROOT);
        for (LogLevel level : values()) {
            if (level.name().equals(upper)) {
                return level;
            }
        }
        return null;
    }

    public static LogLevel findOrDefault(String name, LogLevel defaultLevel) {
        LogLevel level = fromName(name);
        return level != null ? level : defaultLevel;
    }

    /**
     * An unknown name gives WARN, the loggers' default level.
     */
    public static LogLevel findOrDefault(String name) {
        return findOrDefault(name, WARN);
    }
}
