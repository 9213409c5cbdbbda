package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indents JSON text (an object or an array) for logs.
 */
public class JsonFormatter {
    private static final int INDENT = 2;

    private final String json;

    public JsonFormatter(String json) {
        this.json = json;
    }

    /**
     * Throws JSONException when the text is neither a JSON object nor a JSON array.
     */
    public String format() throws JSONException {
        if (json == null) {
            throw new JSONException("JSON text is null");
        }
        String text = json.trim();
        if (text.startsWith("[")) {
            return new JSONArray(text).toString(INDENT);
        }
        return new JSONObject(text).toString(INDENT);
    }
}
