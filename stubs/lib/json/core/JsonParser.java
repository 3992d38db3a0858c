// Replacement for the lib.json.core library that the code names: parsing and printing are handed on to
// the org.json that Android itself holds.
package lib.json.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {
    final Object json;

    JsonParser(Object json) {
        this.json = json;
    }

    /** The object in the text, or null where the text is blank. */
    public static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String serialize(Object value) {
        Object json = value instanceof JsonParser ? ((JsonParser) value).json : JSONObject.wrap(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    public String toJsonString() {
        return json.toString();
    }

    static Object unwrap(Object value) {
        return value instanceof JsonParser ? ((JsonParser) value).json : value;
    }

    static JsonParser wrap(Object json) {
        if (json instanceof JSONObject) {
            return new JsonObject((JSONObject) json);
        }
        return json instanceof JSONArray ? new JsonArray((JSONArray) json) : null;
    }
}
