/*
 * Anything that serializes itself to a JSONObject, as Payload and EventRequest do.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface IDataModel {
    JSONObject getJson() throws JSONException;
}
