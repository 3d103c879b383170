package io.selvedex.sdk.domain.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of one events POST.
 */
public class EventRequest implements IDataModel {
    public final JSONObject payload;
    public final JSONArray events;
    public final JSONObject extras;

    public EventRequest(JSONObject payload, JSONArray events, JSONObject extras) {
        this.payload = payload;
        this.events = events;
        this.extras = extras;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("payload", payload == null ? JSONObject.NULL : payload);
        json.put("events", events);
        json.put("extras", extras == null ? JSONObject.NULL : extras);
        return json;
    }
}
