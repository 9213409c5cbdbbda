/*
 * Describes the GET request that fetches logger settings from a given URL, with no headers, no
 * body and 5000 connect and read timeouts. SettingsApi executes it through HttpClient and logs its
 * toString form.
 */
package com.cynovio.android.logger.api;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import http.HttpRequest;

/**
 * Represents {@link HttpRequest} for getting logger settings.
 */
class SettingsRequest implements HttpRequest {

    private final URL url;

    SettingsRequest(URL url) {
        this.url = url;
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns null rather than an empty map, so nothing beyond the client's defaults is added.
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }

    @Override
    public String getBody() {
        // Settings request DO NOT require POST DATA.
        return null;
    }

    @Override
    public String toString() {
        // Shows only the URL, as indented JSON, and falls back to Object.toString if JSON building
        // fails.
        try {
            JSONObject json = new JSONObject()
                    .putOpt("url", url);
            return json.toString(2);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
