package com.cynovio.android.logger.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.JsonConverter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result information about sending logs.
 */
public class LogResult {

    private final JSONObject json;
    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    private List<LoggingResult> results;

    LogResult(String json) throws JSONException {
        this.json = new JSONObject(json);

        // header, isSuccessful, resultCode and resultMessage are all required. A missing one
        // throws a JSONException.
        JSONObject header = this.json.getJSONObject("header");
        successful = header.getBoolean("isSuccessful");
        resultCode = header.getInt("resultCode");
        resultMessage = header.getString("resultMessage");

        // Per-log results are parsed only when the header reports success. Otherwise results stays
        // null.
        if (successful) {
            results = parseResults(this.json);
        }
    }

    private static List<LoggingResult> parseResults(JSONObject json) throws JSONException {
        // When successful, body.data.resultList must exist. Otherwise the constructor throws.
        JSONArray jsonResults = json.getJSONObject("body").getJSONObject("data").getJSONArray("resultList");

        List<LoggingResult> results = new ArrayList<>();
        JSONObject jsonResult;
        int code;
        String message;
        Map<?, ?> extras;

        for (int i = 0; i < jsonResults.length(); i++) {
            jsonResult = jsonResults.getJSONObject(i);
            code = jsonResult.getInt("resultCode");
            message = jsonResult.getString("resultMessage");
            // The extras are the whole result object, so they also contain resultCode and
            // resultMessage.
            extras = new JsonConverter(jsonResult).toMap();

            results.add(new LoggingResult(code, message, extras));
        }

        return results;
    }

    /**
     * Returns a result code.
     *
     * @return log result code
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Returns a result message.
     *
     * @return log result message
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Returns a list of {@link LoggingResult} instances, one for each log.
     *
     * @return individual logging results (or null if sending the logs was not successful)
     */
    public List<LoggingResult> getResults() {
        return results;
    }

    /**
     * Returns whether logs sending is successful.
     *
     * @return whether logs sending is successful
     */
    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        try {
            return json.toString(2);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Falls back to the compact form if indenting fails.
            return json.toString();
        }
    }
}
