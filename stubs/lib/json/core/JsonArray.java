// Replacement for the lib.json.core library that the code names, over Android's org.json.
package lib.json.core;

import org.json.JSONArray;

public class JsonArray extends JsonParser {
    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray json) {
        super(json);
    }

    public void add(Object value) {
        ((JSONArray) json).put(unwrap(value));
    }
}
