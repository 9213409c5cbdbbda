/*
 * Holds the HTTP response of the settings API. toSettingsResult passes the raw body to
 * SettingsResult for JSON parsing. toString renders the status code, message and parsed body as
 * indented JSON for logging.
 */
package com.cynovio.android.logger.api;

import org.json.JSONException;
import org.json.JSONObject;
import http.HttpResponseBase;

/**
 * Represents the HTTP response of settings API.
 */
public class SettingsResponse extends HttpResponseBase {

    SettingsResult toSettingsResult() throws JSONException {
        return new SettingsResult(getBody());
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
