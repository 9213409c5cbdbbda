/*
 * Executes one blocking HTTP request with HttpURLConnection and fills a response object of a
 * caller-chosen class. execute connects using the request's timeouts, method and headers, writes
 * the body if there is one, then reads the status, the message and, for status 200 only, the body.
 * It disconnects at the end in every case. Failures in each phase are wrapped in their own
 * IOException subtype, so callers can tell connecting, sending and reading apart.
 */
package com.cynovio.android.http;

import util.Preconditions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public abstract class LoggingHttpClient {
    /**
     * Wraps an IOException from opening or connecting the connection in openConnectionFor.
     */
    public static class ConnectionException extends IOException {
        private static final long serialVersionUID = 7289528758219985652L;

        public ConnectionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Wraps an IOException from writing the request body in sendRequest.
     */
    public static class TransmissionException extends IOException {
        private static final long serialVersionUID = 5332300265208390959L;

        public TransmissionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Wraps an IOException from reading the status, message or body in createResponse.
     */
    public static class ResponseException extends IOException {
        private static final long serialVersionUID = 2412252602649771719L;

        public ResponseException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    private static HttpURLConnection openConnection(URL url, int connectionTimeout, int socketTimeout, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(socketTimeout);
        urlConnection.setConnectTimeout(connectionTimeout);
        urlConnection.setRequestMethod(method);
        urlConnection.setDoInput(true);
        // Output is enabled for the methods that carry a body (POST, and PUT for token updates).
        if ("POST".equals(method) || "PUT".equals(method)) {
            urlConnection.setDoOutput(true);
        }

        // Null headers are allowed and add no properties; properties must be set before connect,
        // after which setRequestProperty throws IllegalStateException.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        urlConnection.connect();
        return urlConnection;
    }

    private static HttpURLConnection openConnectionFor(HttpRequest request) throws ConnectionException {
        try {
            return openConnection(
                    request.getUrl(),
                    request.getConnectTimeout(),
                    request.getReadTimeout(),
                    request.getMethod(),
                    request.getHeaders());
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    private static HttpResponse createResponse(HttpURLConnection connection, Class<? extends HttpResponse> response) throws ResponseException {
        HttpResponse httpResponse;
        try {
            // The response class needs an accessible no-argument constructor; any reflection
            // failure becomes an unchecked IllegalStateException, not a ResponseException.
            httpResponse = response.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        try {
            readResponse(connection, httpResponse);
        } catch (IOException e) {
            throw new ResponseException(e);
        }

        return httpResponse;
    }

    /**
     * Close errors are printed and swallowed, so cleanup in finally blocks cannot replace an
     * exception already being thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeBody(HttpURLConnection connection, String body) throws IOException {
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            outputStream = connection.getOutputStream();
            if (outputStream != null) {
                outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                bufferedWriter = new BufferedWriter(outputStreamWriter);
                bufferedWriter.write(body);
                bufferedWriter.flush();
            }
        } finally {
            closeQuietly(bufferedWriter);
            closeQuietly(outputStreamWriter);
            closeQuietly(outputStream);
        }
    }

    private static void sendRequest(HttpURLConnection connection, HttpRequest request) throws TransmissionException {
        String body = request.getBody();
        // A null body writes nothing; a non-null body with a method other than POST or PUT fails
        // in getOutputStream because doOutput is false, and surfaces as TransmissionException.
        if (body != null) {
            try {
                writeBody(connection, body);
            } catch (IOException e) {
                throw new TransmissionException(e);
            }
        }
    }

    private static void readResponse(HttpURLConnection connection, HttpResponse httpResponse) throws IOException {
        int statusCode = connection.getResponseCode();
        String message = connection.getResponseMessage();
        String response = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Only status 200 reads a body; for any other code, such as 201 or 404, the body stays
            // null while code and message are still set.
            if (statusCode == 200) {
                inputStream = connection.getInputStream();
                if (inputStream != null) {
                    // Uses the platform default charset, and readLine drops line terminators, so a
                    // body of "a\nb" arrives as "ab".
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    response = responseBuilder.toString();
                }
            }
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(inputStreamReader);
            closeQuietly(inputStream);
        }

        httpResponse.setCode(statusCode);
        httpResponse.setMessage(message);
        httpResponse.setBody(response);
    }

    public static HttpResponse execute(HttpRequest request, Class<? extends HttpResponse> response) throws ConnectionException, ResponseException, TransmissionException {
        // The precondition rejects the main thread because the call blocks on network I/O; a null
        // request fails here before any connection opens.
        Preconditions.checkNotMainThread(HttpClient.class.getCanonicalName() + "#execute(HttpRequest, Class<T>) method should be called from the worker thread");
        Preconditions.checkNotNull(request, "request cannot be null");

        HttpURLConnection connection = null;
        try {
            connection = openConnectionFor(request);
            sendRequest(connection, request);
            return createResponse(connection, response);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
