/*
 * Runs status requests on one daemon thread between start and stop, and passes each successful
 * answer to whichever listener is set when that answer comes back. start and stop share the future
 * field under the scheduler's lock, so a second start or stop in a row does nothing. A stop
 * followed by a start schedules a new run on the same executor.
 */
package com.pridalio.android.gamebase.launching;

import app.launching2.LaunchingClient;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls the launching status through the client every interval (ms) while started, and hands
 * each status that arrives without error to the listener.
 */
public class LaunchingScheduler {
    private final LaunchingClient client;
    private final long interval;
    /**
     * The thread is a daemon, so a running schedule does not keep the process alive. stop only
     * cancels the task and leaves this executor in place for a later start.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "LaunchingScheduler");
        thread.setDaemon(true);
        return thread;
    });
    private LaunchingStatusUpdateListener listener;
    private ScheduledFuture<?> future;

    public LaunchingScheduler(LaunchingClient client, long interval) {
        this.client = client;
        this.interval = interval;
    }

    public void setListener(LaunchingStatusUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Starts polling; the first status request goes out one interval from now. Does nothing when
     * already started.
     */
    public synchronized void start() {
        if (future != null) {
            return;
        }
        Logger.d("LaunchingScheduler", "start()");
        // The fixed delay counts from the end of each poll call. For example, with an interval of
        // 5000 the next poll starts 5000 ms after the previous poll returns, not after its status
        // callback runs.
        future = executor.scheduleWithFixedDelay(this::poll, interval, interval, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (future == null) {
            return;
        }
        Logger.d("LaunchingScheduler", "stop()");
        // Passing false lets a poll that is already running finish, so its answer can still reach
        // the listener after stop.
        future.cancel(false);
        future = null;
    }

    private void poll() {
        client.requestLaunchingStatus((status, exception) -> {
            if (exception != null) {
                Logger.d("LaunchingScheduler", "Polling the launching status failed : " + exception.getMessage());
                return;
            }
            // The listener is read once into a local, so a setListener call in between cannot
            // change it between the null check and the call.
            LaunchingStatusUpdateListener l = listener;
            if (l != null && status != null) {
                l.onUpdate(status);
            }
        });
    }
}
