/*
 * Wraps the HTTP response of a logging call. parseResult turns the body into a LogResult. A
 * missing body throws JSONException, which LoggingClient reports as code 9.
 */
package com.cynovio.android.logger.api;

import org.json.JSONException;
import org.json.JSONObject;
import http.HttpResponseBase;

public class LoggingHttpResponse extends HttpResponseBase {

    LogResult parseResult() throws JSONException {
        String body = getBody();
        if (body == null) {
            throw new JSONException("JSON string is null");
        }
        return new LogResult(body);
    }

    @Override
    public String toString() {
        try {
            String body = getBody();
            JSONObject json = new JSONObject()
                    .putOpt("code", getStatusCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", (body != null) ? new JSONObject(getBody()) : null);
            return json.toString(2);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
