package io.selvedex.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose put keeps a key with a null value, as JSON null.
 */
public class JsonBuilder extends JSONObject {
    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        return super.put(name, value == null ? JSONObject.NULL : value);
    }
}
