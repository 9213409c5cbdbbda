/*
 * Builds the JSON POST body for the log gathering server from a LoggingRequest's list of maps,
 * once at construction. Each map becomes one JSON object in a top-level array. A map-valued entry
 * whose key starts with '_' is flattened into its parent object. A fixed method, a JSON content
 * type and 5000 connect and read timeouts complete the HttpRequest contract.
 */
package com.cynovio.android.logger.api;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import http.HttpRequest;

/**
 * Represents the HTTP request sending to the log gathering server.
 */
class LoggingHttpRequest implements HttpRequest {

    private final URL url;
    private final String body;

    LoggingHttpRequest(LoggingRequest loggingRequest) throws JSONException {

        this.url = loggingRequest.getUrl();
        this.body = buildBody(loggingRequest.getData());
    }

    private static String escapeKey(String key) {
        // Only spaces are replaced; callers trim first, so " app version " becomes "app_version".
        return key.replace(' ', '_');
    }

    private String buildBody(List<Map<String, ?>> data) throws JSONException {
        // Creates a POST request body
        JSONArray jsonArray = new JSONArray();
        for (Map<String, ?> map : data) {
            jsonArray.put(toJsonObject(map));
        }
        return jsonArray.toString();
    }

    private JSONObject toJsonObject(Map<String, ?> data) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        String key;
        Object value;

        List<Map<String, ?>> nestedDataList = new ArrayList<>();

        for (String s : data.keySet()) {
            key = s;
            value = data.get(key);

            // A map stored under a key such as "_extra" is not written under that key. Its entries
            // are merged only after all plain keys, so collisions are checked against the finished
            // first level. An empty key never qualifies, because of the length check.
            if (value instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
                // reserved log data
                nestedDataList.add((Map<String, ?>) value);
            }
            else {
                // normal log data
                jsonObject.put(escapeKey(key.trim()), value);
            }
        }

        // append log data inside reserved log data to log data first level
        for (Map<String, ?> nestedData : nestedDataList) {
            for (String s : nestedData.keySet()) {
                key = escapeKey(s.trim());
                // A colliding nested key gets the "reserved_" prefix; for example, a nested "body"
                // next to a top-level "body" is written as "reserved_body".
                if (jsonObject.has(key)) {
                    key = "reserved_" + key;
                }
                jsonObject.put(key, nestedData.get(s));
            }
        }

        return jsonObject;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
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
        return body;
    }

    @Override
    public String toString() {
        try {
            // The stored body string is parsed back into a JSONArray only so the logged form is
            // indented. On a JSON error, the method falls back to Object.toString.
            JSONObject json = new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONArray(body));
            return json.toString(2);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
