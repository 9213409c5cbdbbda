package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between org.json values and plain maps and lists, nested values included.
 */
public class JsonConverter {
    private final Object value;

    public JsonConverter(Object value) {
        this.value = value;
    }

    /**
     * The wrapped JSON object as a map; nested objects become maps, arrays lists, and JSON null
     * becomes null.
     */
    public Map<String, Object> toMap() throws JSONException {
        if (value instanceof Map) {
            return new HashMap<String, Object>((Map<String, Object>) value);
        }
        return toMap(asJsonObject(value));
    }

    /**
     * The wrapped collection (or JSON array) as a JSON array; maps become objects and lists
     * arrays.
     */
    public JSONArray toJsonArray() throws JSONException {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof Collection) {
            return toJsonArray((Collection<?>) value);
        }
        throw new JSONException("Value is not a collection: " + value);
    }

    public JSONObject toJsonObject() throws JSONException {
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        return asJsonObject(value);
    }

    private static JSONObject asJsonObject(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return new JSONObject((String) value);
        }
        throw new JSONException("Value is not a JSON object: " + value);
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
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

    private static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
        }
        return json;
    }

    private static JSONArray toJsonArray(Collection<?> collection) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : collection) {
            array.put(toJson(item));
        }
        return array;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            return toJsonArray((Collection<?>) value);
        }
        return value;
    }
}
