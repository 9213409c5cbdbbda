package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the SDK's data classes: a value object is read from and written to JSON through its
 * fields.
 */
public abstract class ValueObject {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY_GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    /**
     * Parses json into an instance of clazz. A null or empty json gives null; text that is not
     * valid JSON for clazz throws com.google.gson.JsonParseException.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    public String toPrettyJsonString() {
        return PRETTY_GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
