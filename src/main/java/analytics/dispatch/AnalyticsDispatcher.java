/*
 * Queues analytics events in a file-backed queue and sends them from a background thread while the
 * network is up. enqueue hands each supported event to an executor that writes it into the
 * LockedSerializedQueue. SenderThread takes the head, sends it with AnalyticsEventSender and
 * removes it only once send() returns true. A network listener registered in the constructor
 * starts the thread on connect and interrupts it on disconnect, and the sendThread field is
 * guarded by the instance monitor.
 */
package analytics.dispatch;

import app.network.NetworkChangeReceiver;
import app.network.NetworkMonitor;
import app.push.executor.NamedExecutorBuilder;

import common.InternalLogger;

import android.content.Context;
import android.net.NetworkInfo;

import com.cynovio.android.push.analytics.AnalyticsEvent;

import queue.file.FileQueue;
import queue.file.LockedSerializedQueue;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class AnalyticsDispatcher {
    private static final String TAG = "nnckc";

    private static AnalyticsDispatcher instance;

    private final Executor executor = new NamedExecutorBuilder("push-analytics").build();

    private final LockedSerializedQueue queue;

    private SenderThread sendThread;

    private AnalyticsDispatcher(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "cynovio/push/analytics-queue");
        // 20 * 1024 gives 20480 bytes, the 16-byte header included; true lets FileQueue drop the
        // oldest entries when an offer does not fit, though put() first waits for room.
        FileQueue fileQueue = new FileQueue(file, 20 * 1024, true);
        queue = new LockedSerializedQueue(fileQueue, new EventSerializer());

        Context appContext = context.getApplicationContext();

        if (NetworkMonitor.isNetworkAvailable(appContext)) {
            startSendThread(appContext);
        }

        NetworkMonitor.addListener(appContext, new NetworkChangeReceiver() {
            @Override
            public void onNetworkChanged(NetworkInfo info) {
                if (info != null && info.isConnected()) {
                    startSendThread(appContext);
                } else {
                    stopSendThread();
                }
            }
        });
    }

    /**
     * Creation is serialized on the class lock, so only one dispatcher and one handle on the queue
     * file exist; the Context passed on later calls is ignored.
     */
    public synchronized static AnalyticsDispatcher getInstance(Context context) throws IOException {
        if (instance == null) {
            instance = new AnalyticsDispatcher(context);
        }
        return instance;
    }

    /**
     * Interrupting ends the thread's loop at its next check or wakes it from a blocking take() or
     * sleep; the field is cleared so the next connect creates a fresh thread.
     */
    private void stopSendThread() {
        synchronized (AnalyticsDispatcher.this) {
            if (sendThread != null) {
                sendThread.requestStop();
                sendThread = null;
            }
        }
    }

    private void startSendThread(Context context) {
        synchronized (AnalyticsDispatcher.this) {
            // An interrupted thread that has not exited yet counts as stopped, so a new thread is
            // started in its place.
            if (sendThread == null || !sendThread.isRunning()) {
                sendThread = new SenderThread(context);
                sendThread.start();
            }
        }
    }

    public void enqueue(final AnalyticsEvent event) {
        // Events whose push type does not support analytics are never queued.
        if (!event.hasSupportedPushType()) {
            return;
        }
        // The write runs off the caller's thread because put() can block until the queue has room
        // for the serialized event.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    InternalLogger.error(TAG, "Failed to put event", e);
                }
            }
        });
    }

    private class SenderThread extends Thread {
        private final Context context;

        SenderThread(Context context) {
            this.context = context;
        }

        void requestStop() {
            interrupt();
        }

        boolean isRunning() {
            return isAlive() && !isInterrupted();
        }

        @Override
        public void run() {
            // take() returns the head without removing it, so an event whose send fails stays at
            // the head and is tried again on the next pass, 10 ms later.
            while (isRunning()) {
                try {
                    AnalyticsEvent event = (AnalyticsEvent) queue.take();
                    if (event != null && event.hasSupportedPushType()) {
                        AnalyticsEventSender sender = new AnalyticsEventSender(context, event);
                        if (sender.send()) {
                            queue.removeHead();
                        } else {
                            InternalLogger.warn(TAG, "Failed to send analytics event. remaining event count is " + queue.size());
                        }
                    }
                    sleep(10);
                } catch (InterruptedException e) {
                    // Restoring the flag makes isRunning() false, so the loop exits after
                    // requestStop().
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
