/*
 * Takes in log records and puts them on a bounded queue. The queue's dispatch thread enriches and
 * filters them in batches, then passes the batches that survive to a sender that uploads or stores
 * them. Results come back through two internal callbacks: the queue callback forwards batches to
 * the sender or reports filtered logs, and the sender callback reports stored, sent or failed
 * logs. Every report is posted again to one single-thread executor, so a registered listener gets
 * per-log events one at a time, in the order they were posted, away from the queue and sender
 * threads. Filters and enrichers added after start() apply only from the next batch the queue
 * takes.
 */
package app.logger;

import android.content.Context;

import com.cynovio.android.logger.LogData;

import app.logger.enricher.LogEnricher;
import app.logger.url.UrlFactory;
import app.logger.filter.LogFilter;
import config.ClientConfig;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreLogger {
    private final ApiVersion versionProvider;
    private final String projectName;
    private final String projectVersion;
    private final LogQueue receiverQueue;
    private final LogSender sender;
    private final ExecutorService executor;

    /**
     * Each executor task reads this when it runs, not when it is posted. While it is null, per-log
     * events are dropped.
     */
    private LogResultListener listener;

    private CoreLogger(
            final ApiVersion versionProvider,
            final String projectName,
            final String projectVersion,
            final LogQueue queue,
            final LogSender sender) {
        this.versionProvider = versionProvider;
        this.projectName = projectName;
        this.projectVersion = projectVersion;

        this.receiverQueue = queue;
        // The callbacks are attached before start(), so the first batch and the first upload
        // result already have somewhere to go.
        this.receiverQueue.setCallback(new ReceiverCallback());
        // This enricher is registered first, so its defaults are merged before any enricher added
        // through addEnricher. It only fills missing fields, so values a caller set are kept.
        this.receiverQueue.addEnricher(new DefaultFieldsProvider());

        this.sender = sender;
        this.sender.setListener(new SenderCallback());
        // A single thread keeps listener calls from all four notify methods in order and never
        // running at the same time.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The dispatch thread starts before the upload thread. Logs offered before this call wait in
     * the queue until then.
     */
    public void start() {
        receiverQueue.start();
        sender.start();
    }

    public void setListener(LogResultListener listener) {
        this.listener = listener;
    }

    public void addFilter(LogFilter filter) {
        receiverQueue.addFilter(filter);
    }

    public void addEnricher(LogEnricher enricher) {
        receiverQueue.addEnricher(enricher);
    }

    /**
     * This call does not block. Once the queue holds 2048 logs the offer fails and the log is
     * dropped, leaving only a diagnostic line.
     */
    public void log(LogData log) {
        if (!receiverQueue.offer(log)) {
            LogWrapper.log("CoreLogger", "Receiver queue is full.");
        }
    }

    /**
     * The URL is built from the environment, client config and API version. A
     * MalformedURLException from UrlFactory is thrown out of the constructor, so no logger is
     * created.
     */
    public CoreLogger(
            final Context context,
            final String cloudEnvironment,
            final ClientConfig clientConfig,
            final ApiVersion versionProvider,
            final String projectName,
            final String projectVersion)
            throws MalformedURLException {
        this(
                versionProvider,
                projectName,
                projectVersion,
                new LogQueue(),
                new LogSender(
                        context,
                        UrlFactory.createUrl(cloudEnvironment, clientConfig, versionProvider),
                        projectName));
    }

    /**
     * This works like the constructor above but uses the UrlFactory overload that takes no client
     * config.
     */
    public CoreLogger(
            final Context context,
            final String cloudEnvironment,
            final ApiVersion versionProvider,
            final String projectName,
            final String projectVersion)
            throws MalformedURLException {
        this(
                versionProvider,
                projectName,
                projectVersion,
                new LogQueue(),
                new LogSender(
                        context,
                        UrlFactory.createUrl(cloudEnvironment, versionProvider),
                        projectName));
    }

    /**
     * The sender calls this after writing a batch to local storage. The listener gets onStored
     * once for each log.
     */
    private void notifyStored(List list) {
        executor.execute(
                new Runnable() {
                    public void run() {
                        List logs = list;
                        Iterator itr = logs.iterator();
                        while (itr.hasNext()) {
                            Object log = itr.next();
                            if (listener != null) {
                                listener.onStored((LogData) log);
                            }
                        }
                    }
                });
    }

    private void notifySent(List list) {
        executor.execute(
                new Runnable() {
                    public void run() {
                        List logs = list;
                        Iterator itr = logs.iterator();
                        while (itr.hasNext()) {
                            Object log = itr.next();
                            if (listener != null) {
                                listener.onSent((LogData) log);
                            }
                        }
                    }
                });
    }

    /**
     * This is used both when the sender reports a failure and when handing a batch to the sender
     * is interrupted. Every log in the list gets the same exception.
     */
    private void notifyFailed(List list, Exception exception) {
        executor.execute(
                new Runnable() {
                    public void run() {
                        List logs = list;
                        Iterator itr = logs.iterator();
                        while (itr.hasNext()) {
                            Object log = itr.next();
                            if (listener != null) {
                                listener.onFailed((LogData) log, exception);
                            }
                        }
                    }
                });
    }

    /**
     * The dispatch thread reports logs here together with the first enabled filter that caught
     * them.
     */
    private void notifyFiltered(List list, LogFilter filter) {
        executor.execute(
                new Runnable() {
                    public void run() {
                        List logs = list;
                        Iterator itr = logs.iterator();
                        while (itr.hasNext()) {
                            Object log = itr.next();
                            if (listener != null) {
                                listener.onFiltered((LogData) log, filter);
                            }
                        }
                    }
                });
    }

    /**
     * These are per-log results. Every method runs on the executor thread.
     */
    interface LogResultListener {
        void onStored(LogData data);

        void onSent(LogData data);

        void onFailed(LogData data, Exception exception);

        void onFiltered(LogData data, LogFilter filter);
    }

    private class ReceiverCallback implements LogQueue.BatchListener {
        @Override
        public void onBatch(List list) {
            try {
                // enqueue blocks while the sender's pending queue is full, and that also holds up
                // the dispatch thread.
                sender.enqueue(list);
            } catch (InterruptedException e) {
                notifyFailed(list, e);
            }
        }

        @Override
        public void onFiltered(List list, LogFilter filter) {
            notifyFiltered(list, filter);
        }
    }

    private class SenderCallback implements LogSender.SendListener {
        @Override
        public void onSent(List list) {
            notifySent(list);
        }

        @Override
        public void onPersisted(List list) {
            // The sender raises onPersisted after storing a batch, so the batch reaches the
            // listener as onStored.
            notifyStored(list);
        }

        @Override
        public void onFailed(List list, Exception exception) {
            notifyFailed(list, exception);
        }
    }

    /**
     * Fills only fields the log lacks: null strings, or a create time of 0, which becomes the
     * current time in milliseconds.
     */
    private class DefaultFieldsProvider implements LogEnricher {
        @Override
        public Map enrich(LogData log) {
            HashMap fields = new HashMap();
            if (log.getProjectName() == null) {
                fields.put("projectName", projectName);
            }
            if (log.getProjectVersion() == null) {
                fields.put("projectVersion", projectVersion);
            }
            if (log.getLogType() == null) {
                fields.put("logType", "DEFAULT");
            }
            if (log.getLogVersion() == null) {
                fields.put("logVersion", versionProvider.getVersion());
            }
            if (log.getLogSource() == null) {
                fields.put("logSource", "cynovio-sdk");
            }
            if (log.getCreateTime() == 0L) {
                fields.put("createTime", System.currentTimeMillis());
            }
            if (log.getTransactionId() == null) {
                // A log with no transaction id gets a random UUID. LogSender matches per-log
                // upload results back to their logs by this id.
                fields.put("transactionID", UUID.randomUUID().toString());
            }
            return fields;
        }
    }
}
