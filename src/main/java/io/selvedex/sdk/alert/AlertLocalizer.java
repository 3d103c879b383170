package io.selvedex.sdk.alert;

import org.json.JSONObject;

public final class AlertLocalizer {
    private AlertLocalizer() {
    }

    /**
     * The custom alert for the language when the push has one, else the push's own alert.
     */
    public static JSONObject getLocalizedAlert(String language, JSONObject customAlert, JSONObject push) {
        if (customAlert != null && customAlert.optJSONObject(language) != null) {
            return customAlert.optJSONObject(language);
        }
        return push.optJSONObject("alert");
    }

    public static boolean hasValue(JSONObject alert, String key) {
        return alert.has(key) && !alert.isNull(key);
    }
}
