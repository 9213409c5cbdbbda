/*
 * Buffers incoming logs in a bounded queue and processes them on one dispatch thread. The thread
 * drains all waiting logs into a batch and runs every enricher over each log. It then passes the
 * batch through the enabled filters in the order they were registered. Logs a filter catches are
 * reported separately with that filter, and the rest go to the callback as one batch.
 */
package app.logger;

import com.cynovio.android.logger.LogData;

import app.logger.enricher.LogEnricher;
import app.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

class LogQueue {
    private final BlockingQueue queue;
    private final List filters;
    private final List enrichers;
    private DispatchThread dispatchThread;
    private BatchListener callback;

    LogQueue() {
        // The queue holds 2048 logs; offer() fails instead of blocking when it is full.
        queue = new LinkedBlockingDeque(2048);
        // Copy-on-write lists let filters and enrichers be added from other threads while the
        // dispatch thread iterates. New entries take effect from the next batch.
        filters = new CopyOnWriteArrayList();
        enrichers = new CopyOnWriteArrayList();
    }

    void setCallback(BatchListener callback) {
        this.callback = callback;
    }

    void addFilter(LogFilter filter) {
        filters.add(filter);
    }

    void addEnricher(LogEnricher enricher) {
        enrichers.add(enricher);
    }

    boolean offer(LogData log) {
        return queue.offer(log);
    }

    void start() {
        startThread();
    }

    private void deliver(List list) {
        if (callback != null) {
            callback.onBatch(list);
        }
    }

    private void deliverFiltered(List list, LogFilter filter) {
        if (callback != null) {
            callback.onFiltered(list, filter);
        }
    }

    private void startThread() {
        synchronized (this) {
            // The null check under the lock makes repeated start() calls create only one dispatch
            // thread.
            if (dispatchThread == null) {
                dispatchThread = new DispatchThread();
                dispatchThread.start();
            }
        }
    }

    private class DispatchThread extends Thread {
        public void run() {
            // After an interrupt, the loop keeps running as long as logs remain queued.
            while (!currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    List all = takeBatch();
                    Iterator itr = enrichers.iterator();
                    while (itr.hasNext()) {
                        LogEnricher enricher = (LogEnricher) itr.next();
                        Iterator itr2 = all.iterator();
                        while (itr2.hasNext()) {
                            LogData log = (LogData) itr2.next();
                            // Each enricher sees a copy of the log, and its result is merged back
                            // in. Later enrichers can therefore read and override fields written
                            // by earlier ones.
                            log.putAll(enricher.enrich(new LogData(log)));
                        }
                    }
                    List deliver = new ArrayList(all);

                    Iterator itr3 = filters.iterator();
                    while (itr3.hasNext()) {
                        LogFilter filter = (LogFilter) itr3.next();
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        List filteredLogs = new ArrayList();
                        Iterator itr4 = deliver.iterator();
                        while (itr4.hasNext()) {
                            LogData log = (LogData) itr4.next();
                            // A return value of 1 marks the log as caught; any other value lets it
                            // through.
                            boolean isFiltered = (1 == filter.apply(new LogData(log)));
                            if (isFiltered) {
                                filteredLogs.add(log);
                            }
                        }
                        if (filteredLogs.size() > 0) {
                            // Caught logs leave the batch before the next filter runs, so each log
                            // is reported under one filter only. For example, if the first filter
                            // catches one of three logs, the second filter sees the remaining two.
                            deliver.removeAll(filteredLogs);
                            deliverFiltered(filteredLogs, filter);
                        }
                    }

                    if (deliver.size() > 0) {
                        deliver(deliver);
                    }
                    // During this pause between batches, newly offered logs gather into the next
                    // batch.
                    sleep(10L);
                } catch (InterruptedException exception) {
                    currentThread().interrupt();
                }
            }
        }

        private List takeBatch() throws InterruptedException {
            List batch = new ArrayList();
            do {
                // Blocks until the first log arrives, then adds whatever else is already queued
                // without waiting.
                batch.add(queue.take());
            } while (!queue.isEmpty());
            return batch;
        }
    }

    interface BatchListener {
        void onBatch(List list);

        void onFiltered(List list, LogFilter filter);
    }
}
