/*
 * Holds the payload, event array and extras of one request and serializes them under the keys
 * payload, events and extras.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.data.JsonBuilder;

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
        // JsonBuilder writes a null part as JSON null, so all three keys appear even when a part
        // is absent; a plain JSONObject put would drop the key instead.
        JsonBuilder json = new JsonBuilder();
        json.put("payload", payload);
        json.put("events", events);
        json.put("extras", extras);
        return json;
    }
}
