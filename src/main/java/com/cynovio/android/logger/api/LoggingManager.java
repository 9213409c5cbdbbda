package com.cynovio.android.logger.api;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Manages loggings.
 */
public final class LoggingManager {

    private final LoggingService client;
    private final ExecutorService executor;

    private LoggingManager() {
        client = new LoggingService.Builder().build();
        // One worker thread, so requests are sent one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns {@link LoggingManager} singleton instance.
     *
     * @return LoggingManager singleton
     */
    public static LoggingManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sends a log request to a log gathering server on a worker thread.
     *
     * @param request the log request
     * @return the log response
     * @throws LoggingException occurs if logging is failed
     * @throws InterruptedException if thread is interrupted
     */
    public LogResult send(final LoggingRequest request) throws LoggingException, InterruptedException {
        // send blocks the caller until the worker finishes. It only moves the network work off the
        // calling thread, not the wait.
        Future<LogResult> future = executor.submit(new Callable<LogResult>() {
            @Override
            public LogResult call() throws LoggingException {
                return client.send(request);
            }
        });

        try {
            // If the caller is interrupted, InterruptedException propagates, but the submitted
            // task is not cancelled and still runs.
            return future.get();
        }
        catch (ExecutionException e) {
            Throwable throwable = e.getCause();
            if (throwable instanceof LoggingException) {
                // A LoggingException from the client is rethrown as is. Any other failure is
                // wrapped in a RuntimeException.
                throw (LoggingException) throwable;
            }
            throw new RuntimeException(throwable);
        }
    }

    /**
     * The holder's static field is created on the first getInstance() call, and class
     * initialization makes that single creation thread-safe.
     */
    private abstract static class InstanceHolder {
        private static final LoggingManager instance = new LoggingManager();
    }
}
