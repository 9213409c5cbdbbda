package com.cynovio.android.logger.api;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.JsonConverter;
import util.Preconditions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information required for sending logging data to the server.
 *
 * <p>
 *     A {@code LoggingRequest} uses {@link Builder} as build helper.
 *     Use {@link #create(URL)} to create a builder.
 * </p>
 */
public class LoggingRequest {

    private final URL url;
    /**
     * Each entry is one log as a key/value map, in the order it was added.
     */
    private final List<Map<String,?>> data;

    /**
     * Creates a builder to build a {@link LoggingRequest}.
     * @param url the url of log gathering server
     * @return {@code LoggingRequest.Builder}
     */
    public static Builder create(URL url) {
        return new Builder(url);
    }

    List<Map<String,?>> getData() {
        return data;
    }
    URL getUrl() {
        return url;
    }

    private LoggingRequest(URL url, List<Map<String,?>> data) {
        this.url = url;
        // The list is not copied, so it is the same list the builder holds. Data added to the
        // builder after build() also shows up in the request.
        this.data = data;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject()
                    .putOpt("url", url)
                    .putOpt("data", new JsonConverter(data).toJsonArray());
            return json.toString(2);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * Builds a {@link LoggingRequest}.
     */
    public static class Builder {
        private final URL url;
        private final List<Map<String,?>> data = new ArrayList<>();

        private Builder(URL url) {
            this.url = url;
        }

        /**
         * Adds a list of log data.
         *
         * @param logData the log data
         * @return builder
         */
        public Builder addData(List<Map<String,?>> logData) {
            // Appends in order. Calling it more than once accumulates entries. A null list throws.
            this.data.addAll(logData);
            return this;
        }

        /**
         * Builds a {@link LoggingRequest} that sends logging HTTP requests.
         *
         * @return LoggingRequest
         */
        public LoggingRequest build() {
            Preconditions.checkNotNull(this.url, "URL cannot be null.");
            Preconditions.checkNotNull(this.data, "Data cannot be null.");
            // A request must carry at least one log. An empty builder throws here, not at send
            // time.
            if (this.data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }
            return new LoggingRequest(this.url, this.data);
        }
    }
}
