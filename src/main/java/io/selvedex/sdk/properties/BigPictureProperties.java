package io.selvedex.sdk.properties;

import org.json.JSONObject;

/**
 * A client push's big picture: a URL, or the id of an app resource (0 for none).
 */
public class BigPictureProperties {
    private String bigPictureUrl;
    private int resourceId;

    public BigPictureProperties setFromJSONObject(JSONObject json) {
        bigPictureUrl = json.optString("bigPictureUrl");
        resourceId = json.optInt("resourceId");
        return this;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public int getResourceId() {
        return resourceId;
    }
}
