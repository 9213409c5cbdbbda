package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between maps and lists, org.json objects and JSON text.
 */
public final class JsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JsonUtil() {
    }

    /**
     * Parses json with Gson into clazz (a plain Map for Map.class). Null or empty json gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    /**
     * Serializes any object (maps, lists, value objects) with Gson.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Maps become JSONObject, collections and arrays JSONArray, value objects the JSONObject of
     * their JSON text; anything else is returned as it is (null stays null).
     */
    public static Object toJSONObject(Object object) throws JSONException {
        if (object == null || object == JSONObject.NULL) {
            return object;
        }
        if (object instanceof JSONObject || object instanceof JSONArray) {
            return object;
        }
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                Object value = entry.getValue();
                json.put(String.valueOf(entry.getKey()), value == null ? JSONObject.NULL : toJSONObject(value));
            }
            return json;
        }
        if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                array.put(item == null ? JSONObject.NULL : toJSONObject(item));
            }
            return array;
        }
        if (object.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                Object item = Array.get(object, i);
                array.put(item == null ? JSONObject.NULL : toJSONObject(item));
            }
            return array;
        }
        if (object instanceof ValueObject) {
            return new JSONObject(((ValueObject) object).toJsonString());
        }
        return object;
    }

    /**
     * JSON text of a map, collection, array or value object; a String is returned as given and
     * null gives null.
     */
    public static String toJSONString(Object object) throws JSONException {
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            return (String) object;
        }
        return String.valueOf(toJSONObject(object));
    }

    /**
     * Map of the JSON object text. Throws JSONException when json is null or not a JSON object.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        return toMap(new JSONObject(json));
    }

    /**
     * Nested objects become maps, arrays lists and JSONObject.NULL becomes null.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(jsonObject.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJsonValue(array.get(i)));
        }
        return list;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
