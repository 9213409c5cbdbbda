package util;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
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
     * The wrapped JSON object (or its text) as a map; nested objects become maps, arrays lists,
     * and JSON null becomes null.
     */
    public Map<String, Object> toMap() throws JSONException {
        if (value instanceof Map) {
            return new HashMap<String, Object>((Map<String, Object>) value);
        }
        if (value instanceof JSONObject) {
            return JsonUtil.toMap((JSONObject) value);
        }
        if (value instanceof String) {
            return JsonUtil.toMap((String) value);
        }
        throw new JSONException("Value is not a JSON object: " + value);
    }

    /**
     * The wrapped collection (or JSON array) as a JSON array; maps become objects and lists
     * arrays.
     */
    public JSONArray toJsonArray() throws JSONException {
        if (value instanceof JSONArray || value instanceof Collection) {
            return (JSONArray) JsonUtil.toJSONObject(value);
        }
        throw new JSONException("Value is not a collection: " + value);
    }
}
