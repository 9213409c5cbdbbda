package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's error: the domain (the class or service that raised it), a code, a message, an
 * optional cause and extra values. Code 0 means success.
 */
public class GamebaseException extends Exception {

    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_EXTRAS = "extras";
    private static final String KEY_CAUSE = "error";

    private final String domain;
    private final int code;
    private final Map<String, Object> extras = new HashMap<>();
    // Tells one occurrence from another in reports.
    private final String exceptionId = java.util.UUID.randomUUID().toString();

    public GamebaseException(String domain, int code, String message) {
        // Built without a cause so that initCause can still link one later.
        super(message);
        this.domain = domain;
        this.code = code;
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message);
        this.domain = domain;
        this.code = code;
        if (cause != null) {
            initCause(cause);
        }
    }

    public GamebaseException(String domain, int code, Throwable cause) {
        this(domain, code, cause != null ? cause.getMessage() : null, cause);
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String getExceptionId() {
        return exceptionId;
    }

    /**
     * The code of the cause when the cause is a GamebaseException, else this exception's code.
     */
    public int getDetailCode() {
        Throwable cause = getCause();
        if (cause instanceof GamebaseException) {
            return ((GamebaseException) cause).getCode();
        }
        return code;
    }

    /**
     * The message of the cause when there is one, else this exception's message.
     */
    public String getDetailMessage() {
        Throwable cause = getCause();
        if (cause != null) {
            return cause.getMessage();
        }
        return getMessage();
    }

    public void putExtra(String key, Object value) {
        if (key != null) {
            extras.put(key, value);
        }
    }

    public void putExtras(Map<?, ?> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getKey() != null) {
                extras.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    /**
     * The extra as text (null when absent).
     */
    public String getExtraString(String key) {
        Object value = extras.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * The first non-empty extra under key along the error and its causes; null when none has one.
     */
    public static String findExtraString(Throwable error, String key) {
        java.util.Set<Throwable> seen = new java.util.HashSet<>();
        for (Throwable current = error; current != null && seen.add(current); current = current.getCause()) {
            if (current instanceof GamebaseException) {
                String value = ((GamebaseException) current).getExtraString(key);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
        }
        return null;
    }

    public Map<String, Object> getExtras() {
        return new HashMap<>(extras);
    }

    /**
     * {"domain", "code", "message", "extras", "error": the cause in the same form}; a cause that
     * is no GamebaseException gives its class as domain and code -1.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(KEY_DOMAIN, domain);
            json.put(KEY_CODE, code);
            json.putOpt(KEY_MESSAGE, getMessage());
            if (!extras.isEmpty()) {
                json.put(KEY_EXTRAS, JsonUtil.toJSONObject(extras));
            }
            Throwable cause = getCause();
            if (cause instanceof GamebaseException) {
                json.put(KEY_CAUSE, ((GamebaseException) cause).toJson());
            } else if (cause != null) {
                JSONObject causeJson = new JSONObject();
                causeJson.put(KEY_DOMAIN, cause.getClass().toString());
                causeJson.put(KEY_CODE, -1);
                causeJson.putOpt(KEY_MESSAGE, cause.getMessage());
                json.put(KEY_CAUSE, causeJson);
            }
        } catch (JSONException ignored) {
            // Only plain values go in, so put does not fail.
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        try {
            return toJson().toString(4);
        } catch (JSONException e) {
            return toJsonString();
        }
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    /**
     * Rebuilds an exception from the text of toJsonString, cause chain and extras included.
     * Null, empty or unparsable text gives null.
     */
    public static GamebaseException from(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return from(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static GamebaseException from(JSONObject json) {
        String domain = json.optString(KEY_DOMAIN, null);
        int code = json.optInt(KEY_CODE, 0);
        String message = json.optString(KEY_MESSAGE, null);
        JSONObject causeJson = json.optJSONObject(KEY_CAUSE);
        GamebaseException exception = causeJson != null
                ? new GamebaseException(domain, code, message, from(causeJson))
                : new GamebaseException(domain, code, message);
        JSONObject extrasJson = json.optJSONObject(KEY_EXTRAS);
        if (extrasJson != null) {
            Iterator<String> keys = extrasJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = extrasJson.opt(key);
                exception.putExtra(key, value == JSONObject.NULL ? null : value);
            }
        }
        return exception;
    }
}
