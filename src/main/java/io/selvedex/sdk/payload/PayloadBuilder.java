/*
 * Builds a Payload from three sources: the stored adid, the model, OS version and package from
 * DeviceInfo, and the device's current first-locale language, with the build time in extras.
 */
package io.selvedex.sdk.payload;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.domain.model.Payload;
import io.selvedex.sdk.repository.KeyValueStore;
import io.selvedex.sdk.storage.StoreKey;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
    private final KeyValueStore store;
    private final Context context;
    private final DeviceInfo deviceInfo;

    public PayloadBuilder(KeyValueStore store, Context context, DeviceInfo deviceInfo) {
        this.store = store;
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    // The extras carry the time the request was built.
    public Payload build() {
        JSONObject extras = new JSONObject();
        try {
            // put declares JSONException; if it is thrown, the error is logged under the internal
            // tag and extras stays empty.
            extras.put("request_time", System.currentTimeMillis());
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }
        // The language is read again on each build, so a locale change shows in the next payload.
        // The adid defaults to null, so a store with no adid yields a Payload whose adid is null.
        return new Payload(store.get(StoreKey.STRING_ADID, null), deviceInfo.model, deviceInfo.osVersion,
                deviceInfo.appPackage, CommonUtils.getLanguage(context), extras);
    }
}
