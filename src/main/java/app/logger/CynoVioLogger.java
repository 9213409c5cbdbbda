/*
 * Holds one process-wide EventLogger, created once by initialize. It forwards log, setUserField
 * and handled exceptions to that logger, and drops them silently before initialize. When the
 * config enables crash reporting, initialize puts a default uncaught-exception handler in front of
 * any previous one. That handler sends a FATAL "CRASH" record tagged with a random transaction id,
 * then blocks the crashing thread on a latch kept in pendingCrashes. ListenerAdapter gets every
 * outcome from the EventLogger, releases the latch whose id matches, and then passes the outcome
 * on to the optional LogSendListener.
 */
package app.logger;

import android.content.Context;

import app.logger.filter.LogFilter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app-wide logger: one {@link EventLogger} for the configured app key, plus crash reporting
 * of uncaught exceptions when the configuration enables it.
 */
public final class CynoVioLogger {
    private static final String TAG = "CynoVioLogger";
    /**
     * How long a crashing thread waits for its crash log to be sent or stored.
     */
    private static final long CRASH_WAIT_MILLIS = 3000L;

    /**
     * Guards only initialize; every other reader uses the volatile fields without locking.
     */
    private static final Object lock = new Object();
    /**
     * Stays null until initialize succeeds, and nothing in this class clears it, so isInitialized
     * stays true afterwards.
     */
    private static volatile EventLogger logger;
    private static volatile LogSendListener sendListener;
    private static volatile CrashDataAdapter crashDataAdapter;
    /**
     * Maps a crash record's transaction id to the latch its thread waits on. An entry lives only
     * while reportCrash is waiting. It is a concurrent map because settle may read it from
     * listener callbacks while crashing threads add to it.
     */
    private static final Map<String, CountDownLatch> pendingCrashes = new ConcurrentHashMap<>();

    private CynoVioLogger() {
    }

    public static boolean isInitialized() {
        return logger != null;
    }

    /**
     * Creates and starts the logger. Throws IllegalStateException when it is already initialized
     * and IllegalArgumentException when the collector URL cannot be built.
     */
    public static void initialize(Context context, CynoVioLoggerConfig config) {
        // The check and the assignment share the lock, so two concurrent calls cannot both create
        // a logger.
        synchronized (lock) {
            if (logger != null) {
                throw new IllegalStateException("CynoVioLogger is already initialized.");
            }
            // The builder rejects a null or empty app key before any logger exists; a null service
            // zone keeps the builder's default.
            LoggerInstanceConfig instanceConfig = new LoggerInstanceConfig.Builder()
                    .setAppKey(config.getAppKey())
                    .setServiceZone(config.getServiceZone())
                    .build();
            EventLogger eventLogger;
            try {
                eventLogger = new EventLogger(context.getApplicationContext(), instanceConfig);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            // The adapter is registered before start(), so it is already in place when the logger
            // begins reporting outcomes.
            eventLogger.addListener(new ListenerAdapter());
            eventLogger.start();
            // Published only after start() returns; if start throws, logger stays null and
            // initialize can be called again.
            logger = eventLogger;
            // Installed after logger is set because reportCrash sends through log(), which drops
            // records while logger is null.
            if (config.isEnabled()) {
                installCrashHandler();
            }
            LogWrapper.log(TAG, "Initialized: " + config);
        }
    }

    public static void log(LogRecord record) {
        // The volatile is read once, so the null check and the call use the same instance.
        EventLogger current = logger;
        if (current != null) {
            current.sendLog(record);
        }
    }

    public static void setUserField(String key, Object value) {
        EventLogger current = logger;
        if (current != null) {
            current.setUserField(key, value);
        }
    }

    /**
     * Sends a handled exception as a "HANDLED" log at ERROR level.
     */
    public static void logException(String message, Throwable throwable, Map<String, ?> userFields) {
        // With a null or empty message the body falls back to throwable.toString(), e.g.
        // IOException("x") gives "java.io.IOException: x".
        log(exceptionRecord("HANDLED", LogLevel.ERROR, message, throwable, userFields));
    }

    /**
     * Sets the source of the extra fields added to crash logs; it is asked when a crash happens.
     */
    public static void sendEvent(CrashDataAdapter adapter) {
        // Only stores the adapter; reportCrash queries it later, on the crashing thread. Null
        // stops extra crash fields.
        crashDataAdapter = adapter;
    }

    public static void setSendListener(LogSendListener listener) {
        sendListener = listener;
    }

    private static LogRecord exceptionRecord(String logType, LogLevel level, String message,
            Throwable throwable, Map<String, ?> userFields) {
        String body = message;
        if (body == null || body.isEmpty()) {
            // With no message and no throwable the body is the empty string.
            body = (throwable != null) ? throwable.toString() : "";
        }
        LogRecord.LogRecordBuilder builder = LogRecord.builder()
                .setLogType(logType)
                .setLogLevel(level)
                .setBody(body)
                .putAllUserFields(userFields);
        // Put after the caller's fields, so Exception and Stacktrace overwrite caller keys of the
        // same name.
        if (throwable != null) {
            builder.putUserField("Exception", throwable.getClass().getName())
                    .putUserField("Stacktrace", stackTrace(throwable));
        }
        return builder.build();
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // Captures the whole printed trace, including the cause chain, as one string.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static void installCrashHandler() {
        // Captured before replacing it, so the earlier handler still runs after the crash is
        // reported.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    reportCrash(throwable);
                } catch (RuntimeException e) {
                    LogWrapper.log(TAG, "Failed to report crash: " + e);
                }
                // With no earlier handler, the thread simply ends after reporting.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Sends a "CRASH" log at FATAL level and waits a short while until it is sent or stored, so it
     * is not lost when the process ends.
     */
    private static void reportCrash(Throwable throwable) {
        Map<String, Object> fields = new HashMap<>();
        // The adapter is read once. Its fields go in first, so the Exception and Stacktrace keys
        // below override same-named extras.
        CrashDataAdapter adapter = crashDataAdapter;
        if (adapter != null) {
            Map<String, ?> extra = adapter.getUserFields();
            if (extra != null) {
                fields.putAll(extra);
            }
        }
        // A random id links this record to its latch; settle matches outcomes to waiting threads
        // by it.
        String transactionId = java.util.UUID.randomUUID().toString();
        LogRecord record = LogRecord.builder()
                .setLogType("CRASH")
                .setLogLevel(LogLevel.FATAL)
                .setBody(throwable.toString())
                .setTransactionId(transactionId)
                .putAllUserFields(fields)
                .putUserField("Exception", throwable.getClass().getName())
                .putUserField("Stacktrace", stackTrace(throwable))
                .build();
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is registered before log(), so an outcome reported during the log() call still
        // finds it.
        pendingCrashes.put(transactionId, latch);
        try {
            log(record);
            // The await result is ignored: after 3000 ms the thread goes on whether or not an
            // outcome came.
            latch.await(CRASH_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        } finally {
            // Removed on every path, so ids of past crashes do not stay in the map.
            pendingCrashes.remove(transactionId);
        }
    }

    /**
     * Runs for every outcome. Records without a transaction id, or whose id is not pending, are
     * ignored. A second countDown on the same latch does nothing.
     */
    private static void settle(LogRecord log) {
        if (log != null && log.getTransactionId() != null) {
            CountDownLatch latch = pendingCrashes.get(log.getTransactionId());
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /**
     * Supplies extra fields for crash logs.
     */
    public interface CrashDataAdapter {
        Map<String, ?> getUserFields();
    }

    /**
     * Each callback settles first and then forwards, so a crashing thread is released even when no
     * send listener is set.
     */
    private static class ListenerAdapter implements LogEventListener {
        @Override
        public void onSuccess(Logger logger, LogRecord log, LogFilter filter) {
            settle(log);
            LogSendListener listener = sendListener;
            if (listener != null) {
                listener.onSuccess(log, filter);
            }
        }

        @Override
        public void onSending(Logger logger, LogRecord log) {
            // Storing the log for later also counts as an outcome and ends the crash wait.
            settle(log);
            LogSendListener listener = sendListener;
            if (listener != null) {
                listener.onSending(log);
            }
        }

        @Override
        public void onSent(Logger logger, LogRecord log) {
            settle(log);
            LogSendListener listener = sendListener;
            if (listener != null) {
                listener.onSent(log);
            }
        }

        @Override
        public void onFailure(Logger logger, LogRecord log, Exception exception) {
            settle(log);
            LogSendListener listener = sendListener;
            if (listener != null) {
                listener.onFailure(log, exception);
            }
        }
    }
}
