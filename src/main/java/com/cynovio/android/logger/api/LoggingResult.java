package com.cynovio.android.logger.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of logging
 */
public class LoggingResult {

    private final int code;
    private final String message;
    private final Map<?,?> extras;

    LoggingResult(int code, String message) {
        this(code, message, null);
    }

    LoggingResult(int code, String message, Map<?,?> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    /**
     * Returns a result code.
     *
     * @return result code
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns extra data identified by a Map key.
     * @return extra data
     */
    public Map<?, ?> getExtras() {
        return extras;
    }

    /**
     * Returns a result message.
     *
     * @return result message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns a string extra data associated with key, or null if key is invalid or data is not string type.
     * @param key a key of extra data
     * @return a string value (null if not exist)
     */
    public String getStringExtra(String key) {
        // No extras gives null for every key.
        if (extras == null) {
            return null;
        }

        Object data = extras.get(key);
        // A value that is present but not a String also gives null rather than its string form.
        return data instanceof String ? (String) data : null;
    }

    /**
     * Returns whether logging is successful.
     *
     * @return whether logging is successful
     */
    public boolean isSuccessful() {
        // Only code 0 means success. LoggingClient reports failures with codes 1, 2, 3, 4 and 9.
        return code == 0;
    }

    @Override
    public String toString() {
        try {
            // putOpt leaves out a null message or null extras, so they are absent from the output
            // rather than shown as null.
            JSONObject json = new JSONObject().put("code", code)
                    .putOpt("message", message).putOpt("extras", (extras == null) ? null : new JSONObject(extras));
            return json.toString(2);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, falls back to Object's default string.
            return super.toString();
        }
    }
}
