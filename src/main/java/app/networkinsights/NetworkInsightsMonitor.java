/*
 * start copies the URLs as strings and hands them to a new thread. That thread measures them in
 * order with measure() and gives each Result to the listener on that same thread. Every start call
 * creates its own thread, so runs can overlap. measure makes one GET with 5-second connect and
 * read timeouts. It times the request from before opening the connection until the status line has
 * been read.
 */
package app.networkinsights;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures how long a request to each configured URL takes and reports one {@link Result} per URL
 * to the listener, on a worker thread.
 */
public class NetworkInsightsMonitor {
    private static final int TIMEOUT_MILLIS = 5000;

    private final Context context;
    private final Listener listener;

    public NetworkInsightsMonitor(Context context, Listener listener) {
        // Keeps the application context so the monitor does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Measures every URL once, one after the other. A null or empty list does nothing.
     */
    public void start(List urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The snapshot is taken on the caller's thread, so later changes to the list do not affect
        // the run; null elements are dropped.
        final List<String> targets = new ArrayList<>();
        for (Object url : urls) {
            if (url != null) {
                targets.add(url.toString());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : targets) {
                    Result result = measure(url);
                    // With no listener the URLs are still measured and the results are discarded.
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            }
        }, "NetworkInsightsMonitor").start();
    }

    /**
     * A request that cannot be made gives status -1 and the error as its message.
     */
    static Result measure(String url) {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request and reads the status, so latency covers connection
            // setup and the wait for headers, not the body. Example: start 1000, end 1250 gives
            // 250.
            int status = connection.getResponseCode();
            String message = connection.getResponseMessage();
            long latency = System.currentTimeMillis() - start;
            return new Result(url, status, message, latency);
        } catch (IOException | RuntimeException e) {
            return new Result(url, -1, String.valueOf(e.getMessage()),
                    System.currentTimeMillis() - start);
        } finally {
            if (connection != null) {
                // Disconnects on success and on failure once the connection exists.
                connection.disconnect();
            }
        }
    }

    public interface Listener {
        void onResult(Result result);
    }

    /**
     * One URL's outcome: an HTTP status, or -1 when the request failed, with the message and the
     * elapsed milliseconds.
     */
    public static class Result {
        private final String url;
        private final int status;
        private final String statusMessage;
        private final long latency;

        Result(String url, int status, String statusMessage, long latency) {
            this.url = url;
            this.status = status;
            this.statusMessage = statusMessage;
            this.latency = latency;
        }

        public String getUrl() {
            return url;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public long getLatency() {
            return latency;
        }
    }
}
