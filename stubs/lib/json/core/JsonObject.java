// Replacement for the lib.json.core library that the code names, over Android's org.json.
package lib.json.core;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject extends JsonParser {
    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject json) {
        super(json);
    }

    private JSONObject object() {
        return (JSONObject) json;
    }

    public void put(String key, Object value) {
        try {
            object().put(key, unwrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void remove(String key) {
        object().remove(key);
    }

    public boolean containsKey(String key) {
        return object().has(key);
    }

    public String getString(String key) {
        return object().optString(key, null);
    }

    public long getLongValue(String key) {
        return object().optLong(key, 0);
    }

    /** The object or array stored under the key. */
    public JsonParser getJson(String key) {
        return wrap(object().opt(key));
    }
}
