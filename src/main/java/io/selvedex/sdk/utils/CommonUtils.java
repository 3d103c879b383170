/*
 * Null and empty checks for strings, JSON values and collections, plus small conversions: the text
 * "null" to Java null, a JSONObject to a HashMap, the language of the first locale, and a close
 * that swallows errors.
 */
package io.selvedex.sdk.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(JSONObject value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(JSONArray value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean notNull(Object value) {
        return value != null;
    }

    // JSON null read back by optString arrives as the text "null".
    public static String convertNullStringToNull(String value) {
        // Only the exact lowercase text "null" maps to null; "NULL" or "" come back unchanged.
        return "null".equals(value) ? null : value;
    }

    public static Map<String, Object> getMapFromJSONObject(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // Only top-level keys are copied; a nested JSONObject or JSONArray goes into the map as it
        // is, without conversion.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // JSONObject.NULL becomes Java null, so callers see a plain null rather than the
            // sentinel object.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    public static String getLanguage(Context context) {
        // The language of the first entry in the configuration's locale list, as a code such as
        // "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // A null is skipped and an IOException from close is swallowed, so this can be called in a
        // finally block without replacing an exception already in flight.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
