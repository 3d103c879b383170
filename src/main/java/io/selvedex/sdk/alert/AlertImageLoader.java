/*
 * Picks one image URL for an alert, the localized alert's before the default alert's, and fetches
 * it in a single attempt through HttpConnectionUtils.
 */
package io.selvedex.sdk.alert;

import android.graphics.Bitmap;

import io.selvedex.sdk.utils.HttpConnectionUtils;

import org.json.JSONObject;

public final class AlertImageLoader {
    private AlertImageLoader() {
    }

    /**
     * The localized alert's image_url, else the default alert's; null when neither loads.
     */
    public static Bitmap loadBitmap(JSONObject alert, JSONObject localizedAlert) {
        // optString gives "" for a missing key, so an empty url falls through to the default
        // alert.
        String url = localizedAlert != null ? localizedAlert.optString("image_url") : "";
        if (url.isEmpty() && alert != null) {
            url = alert.optString("image_url");
        }
        // With retryCount 0, only one try is made.
        return HttpConnectionUtils.getBitmapFromURL(url, 0);
    }
}
