package json;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON object to a mutable map (nested objects as maps, arrays as lists, JSON null as null), for
 * callers that read an object already parsed.
 */
public final class JsonUtils {
    private JsonUtils() {}

    public static Map<String, Object> toMap(JSONObject jsonObject) {
        try {
            return JsonUtil.toMap(jsonObject);
        } catch (JSONException e) {
            // The keys come from the object itself, so reading them back cannot fail.
            throw new IllegalStateException(e);
        }
    }
}
