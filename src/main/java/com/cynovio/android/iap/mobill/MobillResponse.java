/*
 * Parses the body once into a root JSON object and reads status from its required header object
 * and errors from an optional result.traceError object. The constructor throws JSONException when
 * the body is not a JSON object or has no header object. After that, the accessors fall back to
 * defaults instead of throwing.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;
import org.json.JSONObject;

abstract class MobillResponse {
    private final String rawJson;
    private final JSONObject header;
    private final JSONObject root;
    private JSONObject traceError;

    MobillResponse(String rawJson) throws JSONException {
        this.rawJson = rawJson;
        this.root = new JSONObject(rawJson);
        this.header = root.getJSONObject("header");
        JSONObject resultJson = root.optJSONObject("result");

        if (resultJson != null) {
            traceError = resultJson.optJSONObject("traceError");
        }
    }

    int getResultCode() {
        // A missing or null resultCode reads as 9, so isSuccessful returns false.
        if (header.isNull("resultCode")) return 9;
        return header.optInt("resultCode", 9);
    }

    public JSONObject getRoot() {
        return root;
    }

    String getResultMessage() {
        if (header.isNull("resultMessage")) return null;
        return header.optString("resultMessage", null);
    }

    int getErrorCode() {
        // Returns 0 when there is no traceError, and -1 when traceError exists but has no usable
        // code.
        if (traceError != null) {
            if (traceError.isNull("code")) return -1;
            else return traceError.optInt("code", -1);
        }

        return 0;
    }

    String getErrorMessage() {
        if (traceError != null) {
            if (traceError.isNull("message")) return null;
            return traceError.optString("message", null);
        }

        return null;
    }

    boolean hasTraceError() {
        return traceError != null;
    }

    boolean isFailed() {
        return !isSuccessful();
    }

    boolean isSuccessful() {
        // resultCode must be 0 and isSuccessful must be true; a missing isSuccessful reads as
        // false.
        return getResultCode() == 0 && header.optBoolean("isSuccessful");
    }

    public String toJsonString(int indentSpaces) {
        try {
            return root.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return rawJson;
    }
}
