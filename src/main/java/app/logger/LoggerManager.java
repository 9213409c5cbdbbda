package app.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one logger per app key: createLogger builds an {@link EventLogger} for a key and starts
 * it; a second createLogger for the same key fails, and getLogger returns the one made before.
 */
public final class LoggerManager {

    private static final LoggerManager INSTANCE = new LoggerManager();

    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private LoggerManager() {
    }

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    public boolean hasLogger(String appKey) {
        return appKey != null && loggers.containsKey(appKey);
    }

    /**
     * @throws IllegalStateException when a logger for this app key already exists
     */
    public synchronized Logger createLogger(@NonNull Context context, @NonNull LoggerInstanceConfig config)
            throws MalformedURLException {
        String appKey = config.getAppKey();
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey is empty.");
        }
        if (loggers.containsKey(appKey)) {
            throw new IllegalStateException("A logger for this app key already exists.");
        }
        EventLogger logger = new EventLogger(context.getApplicationContext(), config);
        loggers.put(appKey, logger);
        logger.start();
        return logger;
    }

    /**
     * The logger made for this app key, or null.
     */
    public Logger getLogger(String appKey) {
        return appKey == null ? null : loggers.get(appKey);
    }
}
