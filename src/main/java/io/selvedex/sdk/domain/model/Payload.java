/*
 * Holds the identity, device, app and language fields sent with an events request and serializes
 * them with snake_case keys such as os_version and app_package.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.data.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every events request carries beside its events: the device and app, and the extras sent
 * alongside.
 */
public class Payload implements IDataModel {
    public final String adid;
    public final String model;
    public final String osVersion;
    public final String appPackage;
    public final String language;
    public final JSONObject extras;

    public Payload(String adid, String model, String osVersion, String appPackage, String language, JSONObject extras) {
        this.adid = adid;
        this.model = model;
        this.osVersion = osVersion;
        this.appPackage = appPackage;
        this.language = language;
        this.extras = extras;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // Through JsonBuilder, a null field is still written as JSON null and is not dropped. For
        // example, PayloadBuilder passes a null adid when none is stored, and the output then has
        // "adid": null.
        JsonBuilder json = new JsonBuilder();
        json.put("adid", adid);
        json.put("model", model);
        json.put("os_version", osVersion);
        json.put("app_package", appPackage);
        json.put("language", language);
        return json;
    }
}
