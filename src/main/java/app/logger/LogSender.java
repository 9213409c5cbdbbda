/*
 * Uploads log batches on one background thread and falls back to local storage when a send fails
 * with certain result codes. Batches arrive in a bounded pending queue, and the thread sends each
 * one. Depending on the outcome it reports per-log results, reports failure, or writes the batch
 * and everything still pending to storage. After most outcomes one stored batch is loaded back
 * into the queue. A network-connected event queues an empty batch that wakes the thread, so stored
 * logs get taken up again.
 */
package app.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.api.LogResult;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingManager;
import com.cynovio.android.logger.api.LoggingRequest;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.logger.storage.LogStorageManager;

import app.network.NetworkChangeReceiver;
import app.network.NetworkMonitor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class LogSender {
    private final BlockingQueue pendingQueue;
    private final Context context;
    private final URL url;
    private final String projectKey;
    private UploadThread uploadThread;
    private SendListener listener;
    private NetworkChangeReceiver networkReceiver;

    LogSender(final Context context, final URL url, final String projectKey) {
        // Only the application context is kept, so the sender holds no reference to the caller's
        // own context.
        this.context = context.getApplicationContext();
        this.url = url;
        this.projectKey = projectKey;
        // The pending queue holds at most 2048 batches.
        this.pendingQueue = new LinkedBlockingDeque(2048);
    }

    void start() {
        startThread();
        registerNetworkReceiver();
    }

    void setListener(SendListener listener) {
        this.listener = listener;
    }

    void enqueue(List list) throws InterruptedException {
        // put blocks while the pending queue is full.
        pendingQueue.put(new LogBatch(list));
    }

    void requestFlush() {
        // An empty batch is queued only when nothing is pending. It is never sent; it only wakes
        // the upload thread so that a stored batch is loaded.
        if (!pendingQueue.isEmpty()) return;
        pendingQueue.offer(new LogBatch());
    }

    private void startThread() {
        synchronized (this) {
            if (uploadThread == null) {
                uploadThread = new UploadThread();
                uploadThread.start();
            }
        }
    }

    /**
     * Reports a stored batch through onPersisted.
     */
    private void notifySent(List logs) {
        if (listener != null) {
            listener.onPersisted(logs);
        }
    }

    /**
     * Reports uploaded logs through onSent.
     */
    private void notifyPersisted(List logs) {
        if (listener != null) {
            listener.onSent(logs);
        }
    }

    private void notifyFailed(List logs, Exception exception) {
        if (listener != null) {
            listener.onFailed(logs, exception);
        }
    }

    /**
     * Returns null when storage fails, so nothing is queued.
     */
    private LogBatch loadBatch() throws InterruptedException {
        try {
            return LogStorageManager.getInstance().takeLog(context, projectKey);
        } catch (LogStorageException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private void saveBatch(LogBatch logs) throws InterruptedException {
        try {
            // Removes the given batch from local storage. Storage errors are printed and otherwise
            // ignored.
            LogStorageManager.getInstance().removeLog(context, projectKey, logs);
        } catch (LogStorageException exception) {
            exception.printStackTrace();
        }
    }

    private void loadStoredBatch() throws InterruptedException {
        LogBatch batch = loadBatch();
        if (batch != null) {
            // offer does not block, so a loaded batch is not queued when the pending queue is
            // full.
            pendingQueue.offer(batch);
        }
    }

    private void persistBatch(LogBatch batch) throws InterruptedException {
        // Empty batches are never written or reported.
        if (batch.isEmpty()) return;
        try {
            // A successful write reports the batch as persisted; a failed write reports every log
            // as failed with the storage exception.
            LogStorageManager.getInstance().addLog(context, projectKey, batch);
            notifySent(batch);
        } catch (LogStorageException exception) {
            notifyFailed(batch, exception);
        }
    }

    private LogResult sendBatch(LogBatch batch)
            throws LoggingException, InterruptedException {
        // The send time is stamped on the batch each time it is sent.
        batch.setSendTime(System.currentTimeMillis());

        LoggingRequest request =
                LoggingRequest.create(url).addData((List) batch).build();
        return LoggingManager.getInstance().send(request);
    }

    /**
     * Both comparisons are case-sensitive and exact: log.getLogType() must be "CRASH" and the "SymMethod"
     * field must be "breakpad".
     */
    private static boolean isBreakpadCrash(LogData log) {
        String type = log.getLogType();
        Object symMethod = log.get("SymMethod");
        return (type != null) && (symMethod != null) && type.equals("CRASH") && symMethod.equals("breakpad");
    }

    private static boolean containsBreakpadCrash(LogBatch batch) {
        Iterator itr = batch.iterator();
        while (itr.hasNext()) {
            LogData log = (LogData) itr.next();
            if (isBreakpadCrash(log)) {
                return true;
            }
        }
        return false;
    }

    private void flushPending() throws InterruptedException {
        // Writes every batch still pending to storage, using poll so it never blocks.
        while (!pendingQueue.isEmpty()) {
            LogBatch batch = (LogBatch) pendingQueue.poll();
            if (batch != null) {
                persistBatch(batch);
            }
        }
    }

    private void registerNetworkReceiver() {
        synchronized (this) {
            networkReceiver =
                    new NetworkChangeReceiver() {
                        @Override
                        public void onNetworkChanged(NetworkInfo networkInfo) {
                            // Disconnects and null network infos are ignored.
                            if ((networkInfo != null) && networkInfo.isConnected()) {
                                requestFlush();
                            }
                        }
                    };
            NetworkMonitor.register(context, networkReceiver);
        }
    }

    interface SendListener {
        void onPersisted(List list);

        void onSent(List list);

        void onFailed(List list, Exception exception);
    }

    private class UploadThread extends Thread {
        private final Object lock;

        private UploadThread() {
            lock = new Object();
        }

        public void run() {
            try {
                do {
                    boolean shouldFinish = false;
                    boolean containsBreakpadCrash = false;

                    // Blocks until a batch arrives; an interrupt here ends the thread.
                    LogBatch batch =
                            (LogBatch) pendingQueue.take();
                    LogResult result = null;
                    LoggingException exception = null;
                    try {
                        if (!batch.isEmpty()) {
                            result = sendBatch(batch);
                        }

                    } catch (LoggingException e) {
                        int code = e.getResult().getCode();

                        // Codes 1, 2 and 3 always move the batch to storage. Code 4 does so only
                        // when the batch contains no breakpad crash.
                        shouldFinish =
                                (code == 1)
                                        || (code == 2)
                                        || (code == 3)
                                        || (code == 4 && !containsBreakpadCrash(batch));

                        // This is true only for code 4 on a batch that does contain a breakpad
                        // crash.
                        containsBreakpadCrash = (code == 4) && !shouldFinish;
                        exception = e;
                    }
                    if (shouldFinish) {
                        // The batch and all pending batches are stored. The loop then goes
                        // straight back to take() without loading a stored batch.
                        persistBatch(batch);
                        flushPending();
                        continue;
                    }
                    // Every outcome that reaches this point removes the batch from storage. That
                    // includes success, a failure with another code, the code-4 breakpad case and
                    // an empty wake-up batch.
                    saveBatch(batch);

                    if (containsBreakpadCrash) {
                        // Splits the batch. Breakpad crash logs are reported as failed and not
                        // stored, while the other logs are stored along with every pending batch.
                        LogBatch breakpadBatch = new LogBatch();
                        LogBatch underlineBatch = new LogBatch();
                        for (Iterator itr = batch.iterator(); itr.hasNext(); ) {
                            LogData log = (LogData) itr.next();
                            if (isBreakpadCrash(log)) {
                                breakpadBatch.addLog(log);
                            } else {
                                underlineBatch.addLog(log);
                            }
                        }

                        persistBatch(underlineBatch);
                        flushPending();

                        if (!breakpadBatch.isEmpty()) {
                            notifyFailed(breakpadBatch, exception);
                        }
                        continue;
                    } else {
                        // result is null for an empty batch or when sending threw.
                        if (result != null) {
                            handleResponse(result, batch);
                        }

                        if (exception != null) {
                            notifyFailed(batch, exception);
                        }
                    }

                    // Loads one stored batch back into the queue. For an empty wake-up batch, this
                    // and the storage removal are the only effects.
                    loadStoredBatch();

                    synchronized (lock) {
                        // Nothing notifies this private lock, so the wait acts as a 10 ms pause.
                        lock.wait(10L);
                    }

                } while (true);
            } catch (InterruptedException e) {
                // Exit!
            }
        }

        /**
         * On overall success, per-log results are matched to logs by transaction id. Logs whose id
         * is not in the results get no report, and a null result list reports nothing at all.
         */
        private void handleResponse(
                LogResult result, LogBatch batch) {
            if (result.isSuccessful()) {
                Map logs = new HashMap();
                for (Iterator iter = batch.iterator(); iter.hasNext(); ) {
                    LogData log = (LogData) iter.next();
                    // Logs that share a transaction id collapse to the last one in the batch.
                    logs.put(log.getTransactionId(), log);
                }

                List results = result.getResults();
                if (results == null) {
                    return;
                }

                List successLogs = new ArrayList();
                for (Iterator iter = results.iterator(); iter.hasNext(); ) {
                    LoggingResult responseResult =
                            (LoggingResult) iter.next();
                    String transactionId = responseResult.getStringExtra("transactionID");
                    if (TextUtils.isEmpty(transactionId)) {
                        continue;
                    }
                    LogData log = (LogData) logs.get(transactionId);
                    if (log == null) {
                        continue;
                    }
                    if (responseResult.isSuccessful()) {
                        successLogs.add(log);
                    } else {
                        // Each failed log is reported on its own, with that result's code and
                        // message.
                        List failedLogs = Collections.singletonList(log);
                        LoggingException exception =
                                new LoggingException(
                                        responseResult.getCode(), responseResult.getMessage());
                        notifyFailed(failedLogs, exception);
                    }
                }
                // Successful logs are reported together, even when the list is empty.
                notifyPersisted(successLogs);
            } else {
                // A failed overall result fails the whole batch with the response's code and
                // message.
                notifyFailed(
                        batch,
                        new LoggingException(result.getResultCode(), result.getResultMessage()));
            }
        }
    }
}
