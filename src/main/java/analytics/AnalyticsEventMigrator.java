/*
 * Drains a legacy file-backed analytics queue, converts each stored event and resends it through
 * AnalyticsTracker, then deletes the queue file. migrate only checks that the file exists, then
 * hands the work to a background thread, so the caller returns at once. Events that fail to
 * deserialize, convert or send are logged and dropped rather than kept in the queue.
 */
package analytics;

import android.content.Context;

import common.InternalLogger;

import queue.file.FileQueue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

public class AnalyticsEventMigrator {

    public void migrate(Context context) {
        // The path is filesDir/toast/push/analytics-queue; if it is absent there is nothing to
        // migrate and no thread starts.
        File file = new File(context.getFilesDir(), "toast/push/" + "analytics-queue");
        if (!file.exists()) {
            return;
        }

        // The thread keeps the application context rather than the context passed by the caller.
        Context applicationContext = context.getApplicationContext();
        FileQueue eventQueue = new FileQueue(file, 20480, true);

        AnalyticsMigrationThread thread = new AnalyticsMigrationThread(applicationContext, eventQueue);
        thread.start();
    }

    private static class AnalyticsMigrationThread extends Thread {
        private final Context context;
        private final FileQueue eventQueue;

        AnalyticsMigrationThread(Context context, FileQueue eventQueue) {
            this.context = context;
            this.eventQueue = eventQueue;
        }

        @Override
        public void run() {
            // Records that close already ran in the try block, so the finally block does not close
            // the queue a second time.
            boolean closed = false;
            try {
                eventQueue.open();

                // Per-event failures are caught inside the loop, so one bad entry does not stop
                // the drain; the loop ends only when isEmpty reports true.
                while (!eventQueue.isEmpty()) {
                    try {
                        com.pridalio.android.push.analytics.AnalyticsEvent oldEvent = deserializeEventData(eventQueue.poll());
                        com.cynovio.android.push.analytics.AnalyticsEvent newEvent = AnalyticsEventConverter.convert(context, oldEvent);
                        com.cynovio.android.push.analytics.AnalyticsTracker.sendEvent(context, newEvent);
                    } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
                        InternalLogger.warn("AnalyticsEventMigrator", "Failed to send event");
                    }
                }

                // The queue is closed before deleting its backing file.
                eventQueue.close();
                closed = true;

                // A failed delete is only logged, leaving the file for the next migrate call to
                // find.
                if (!eventQueue.getFile().delete()) {
                    InternalLogger.warn("AnalyticsEventMigrator", "Failed to delete toast analytics event queue file.");
                }
            } catch (IOException e) {
                InternalLogger.error("AnalyticsEventMigrator", "An error occurred during analytics event migration.", e);
            } finally {
                if (!closed) {
                    try {
                        eventQueue.close();
                    } catch (Exception e) {
                        InternalLogger.warn("AnalyticsEventMigrator", "Failed to close toast analytics event queue.");
                    }
                }
            }
        }

        /**
         * Reads one Java-serialized object from the polled bytes and casts it. IOException and
         * ClassNotFoundException propagate to the loop's per-event catch.
         */
        private static com.pridalio.android.push.analytics.AnalyticsEvent deserializeEventData(byte[] data)
                throws IOException, ClassNotFoundException {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
            Object object = objectInputStream.readObject();

            return (com.pridalio.android.push.analytics.AnalyticsEvent) object;
        }
    }

}
