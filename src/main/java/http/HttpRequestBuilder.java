/*
 * Collects request settings in a mutable Builder and turns them into an immutable BuiltRequest:
 * build parses the URL text, copies the header map and wraps the copy read-only, so the request
 * stays fixed while the builder can keep changing. The method starts as GET and the body as null
 * unless set.
 */
package http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an {@link HttpRequest}: method, URL, headers, optional body and timeouts (10 s each
 * unless set).
 */
public final class HttpRequestBuilder {
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private HttpRequestBuilder() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String method = "GET";
        private String url;
        /**
         * LinkedHashMap keeps headers in the order they were added; adding the same name again
         * replaces its value but keeps its first position.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private int connectTimeout = DEFAULT_TIMEOUT_MS;
        private int readTimeout = DEFAULT_TIMEOUT_MS;

        Builder() {
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Both timeouts are stored as given; no range check happens here.
         */
        public Builder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        /**
         * Throws MalformedURLException for a missing or malformed URL.
         */
        public HttpRequest build() throws MalformedURLException {
            if (url == null) {
                throw new MalformedURLException("url is null");
            }
            // new URL throws MalformedURLException for text it cannot parse, such as one without a
            // protocol; the header map is copied so headers added to the builder after build never
            // reach this request.
            return new BuiltRequest(new URL(url), method, new LinkedHashMap<>(headers), body, connectTimeout, readTimeout);
        }
    }

    private static final class BuiltRequest implements HttpRequest {
        private final URL url;
        private final String method;
        private final Map<String, String> headers;
        private final String body;
        private final int connectTimeout;
        private final int readTimeout;

        BuiltRequest(URL url, String method, Map<String, String> headers, String body, int connectTimeout, int readTimeout) {
            this.url = url;
            this.method = method;
            // Read-only view over the private copy made in build, so callers of getHeaders cannot
            // change this request's headers.
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        @Override
        public URL getUrl() {
            return url;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public int getConnectTimeout() {
            return connectTimeout;
        }

        @Override
        public int getReadTimeout() {
            return readTimeout;
        }

        @Override
        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            // Just the method and URL, for example POST followed by the URL; headers and body are
            // left out of the text.
            return method + " " + url;
        }
    }
}
