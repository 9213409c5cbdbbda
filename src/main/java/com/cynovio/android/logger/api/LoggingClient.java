/*
 * Sends a logging request over HTTP and turns the outcome into either a LogResult or a
 * LoggingException. send wraps the request in a LoggingHttpRequest, executes it through
 * LoggingHttpClient and rejects non-2xx statuses. It then parses the JSON body, and each kind of
 * failure maps to its own result code.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.LoggingHttpClient;

import app.logger.LogWrapper;
import http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;

class LoggingClient implements LoggingService {

    private static final String TAG = "LoggingClient";

    LoggingClient() {
    }

    private LoggingHttpResponse sendRequest(LoggingHttpRequest request)
            throws LoggingHttpClient.ConnectionException, LoggingHttpClient.ResponseException, LoggingHttpClient.TransmissionException {
        return (LoggingHttpResponse) LoggingHttpClient.execute(request, LoggingHttpResponse.class);
    }

    private static boolean isSuccessStatus(HttpResponse response) {
        int statusCode = response.getStatusCode();
        // Only 2xx passes: 204 is accepted, while 199 and 300 are rejected.
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public LogResult send(LoggingRequest request) throws LoggingException {
        try {
            LoggingHttpRequest httpRequest = new LoggingHttpRequest(request);
            LogWrapper.log(TAG, "Logging request: " + httpRequest);

            LoggingHttpResponse response = sendRequest(httpRequest);
            LogWrapper.log(TAG, "Logging response: " + response);

            // A non-2xx response becomes code 1, with a message built from the response message
            // and status, for example "Not Found (404)".
            if (!isSuccessStatus(response)) {
                String message = String.format(Locale.getDefault(), "%s (%d)", response.getMessage(), response.getStatusCode());
                throw new LoggingException(1, message);
            }

            return response.parseResult();
        }
        catch (JSONException e) {
            throw new LoggingException(9, e.getMessage(), e);
        }
        catch (LoggingHttpClient.ConnectionException e) {
            throw new LoggingException(2, e.getMessage(), e);
        }
        catch (LoggingHttpClient.TransmissionException e) {
            throw new LoggingException(3, e.getMessage(), e);
        }
        catch (LoggingHttpClient.ResponseException e) {
            throw new LoggingException(4, e.getMessage(), e);
        }
    }
}
