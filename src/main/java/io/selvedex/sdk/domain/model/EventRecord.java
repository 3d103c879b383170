/*
 * Carries one event's fields and converts them to and from a JSON object with snake_case keys such
 * as "event_name" and "session_id". fromJson reads each key leniently, turning a missing or
 * malformed "location" or "param" into null. getJson writes the fields back, emitting JSON null
 * for a null param or location and an empty object for a null user_properties or ci, so a round
 * trip does not restore every null.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.JsonBuilder;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are final references, but the Map and JSONObject values are stored as passed without
 * copying, so the caller and this record share them.
 */
public final class EventRecord implements IDataModel {

    public final String lastFirstopenId;
    public final String lastDeeplinkId;
    public final String lastOpenId;
    public final String prevId;
    public final String eventDatetime;
    public final String group;
    public final String eventName;
    @Nullable
    public final Map<String, Object> param;
    /**
     * Read with optLong in fromJson, so a missing key becomes 0.
     */
    public final long sessionInterval;
    public final long sessionLength;
    public final String logId;
    public final String sessionId;
    public final Location location;
    public final String userSnapshotId;
    public final JSONObject ci;
    public final JSONObject userProperties;

    public EventRecord(
            final String lastFirstopenId,
            final String lastDeeplinkId,
            final String lastOpenId,
            final String prevId,
            final String eventDatetime,
            final String group,
            final String eventName,
            @Nullable
            final Map<String, Object> param,
            final long sessionInterval,
            final long sessionLength,
            final String logId,
            final String sessionId,
            final Location location,
            final String userSnapshotId,
            final JSONObject userProperties,
            final JSONObject ci) {
        this.lastFirstopenId = lastFirstopenId;
        this.lastDeeplinkId = lastDeeplinkId;
        this.lastOpenId = lastOpenId;
        this.prevId = prevId;
        this.eventDatetime = eventDatetime;
        this.group = group;
        this.eventName = eventName;
        this.param = param;
        this.sessionInterval = sessionInterval;
        this.sessionLength = sessionLength;
        this.logId = logId;
        this.sessionId = sessionId;
        this.location = location;
        this.userSnapshotId = userSnapshotId;
        this.userProperties = userProperties;
        this.ci = ci;
    }

    public static EventRecord fromJson(final JSONObject json) throws JSONException {
        Location location;
        try {
            // json.get throws JSONException for a missing key, so an event without "location"
            // lands in the catch with a null location, as does one whose location object lacks
            // lwid, lat or lng.
            if (json.get("location") instanceof JSONObject) {
                location = new Location(
                        CommonUtils.convertNullStringToNull(json.getJSONObject("location").getString("lwid")),
                        json.getJSONObject("location").getDouble("lat"),
                        json.getJSONObject("location").getDouble("lng"));
            } else {
                location = null;
            }
        } catch (JSONException e) {
            AbxLog.e(e, true);
            location = null;
        }

        Map<String, Object> paramMap;
        try {
            // Same pattern as location: an absent "param" is logged and gives null, and a
            // non-object value gives null silently.
            if (json.get("param") instanceof JSONObject) {
                paramMap = CommonUtils.getMapFromJSONObject(json.getJSONObject("param"));
            } else {
                paramMap = null;
            }
        } catch (JSONException e) {
            AbxLog.e(e, true);
            paramMap = null;
        }
        // optString, optLong and optJSONObject do not throw for missing keys, so only location and
        // param need try blocks; a missing "user_properties" or "ci" arrives as null.
        return new EventRecord(
                CommonUtils.convertNullStringToNull(json.optString("last_firstopen_id")),
                CommonUtils.convertNullStringToNull(json.optString("last_deeplink_id")),
                CommonUtils.convertNullStringToNull(json.optString("last_open_id")),
                CommonUtils.convertNullStringToNull(json.optString("prev_id")),
                CommonUtils.convertNullStringToNull(json.optString("event_datetime")),
                CommonUtils.convertNullStringToNull(json.optString("group")),
                CommonUtils.convertNullStringToNull(json.optString("event_name")),
                paramMap,
                json.optLong("session_interval"),
                json.optLong("session_length"),
                CommonUtils.convertNullStringToNull(json.optString("log_id")),
                CommonUtils.convertNullStringToNull(json.optString("session_id")),
                location,
                CommonUtils.convertNullStringToNull(json.optString("user_snapshot_id")),
                json.optJSONObject("user_properties"),
                json.optJSONObject("ci")
        );
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // JsonBuilder is returned as the JSONObject result, so the JSON object built here is this
        // builder itself.
        JsonBuilder json = new JsonBuilder();
        json.put("last_firstopen_id", lastFirstopenId);
        json.put("last_deeplink_id", lastDeeplinkId);
        json.put("last_open_id", lastOpenId);
        json.put("prev_id", prevId);
        json.put("event_datetime", eventDatetime);
        json.put("group", group);
        json.put("event_name", eventName);
        if (param != null) {
            JSONObject paramJson = new JSONObject();
            Set<String> keySet = param.keySet();
            for (String key : keySet) {
                paramJson.put(key, param.get(key));
            }
            json.put("param", paramJson);
        } else {
            json.put("param", JSONObject.NULL);
        }
        json.put("session_interval", sessionInterval);
        json.put("session_length", sessionLength);
        json.put("log_id", logId);
        json.put("session_id", sessionId);

        if (location != null) {
            JsonBuilder locationJson = new JsonBuilder();
            // A location without lwid is written as JSON null, dropping lat and lng, and fromJson
            // then reads it back as a null location.
            if (location.lwid == null) {
                json.put("location", JSONObject.NULL);
            } else {
                locationJson.put("lwid", location.lwid);
                locationJson.put("lat", location.lat);
                locationJson.put("lng", location.lng);
                json.put("location", locationJson);
            }
        } else {
            json.put("location", JSONObject.NULL);
        }

        json.put("user_snapshot_id", userSnapshotId);

        // Writing {} for null keeps the key present; fromJson then yields an empty object rather
        // than null.
        if (userProperties != null) {
            json.put("user_properties", userProperties);
        } else {
            json.put("user_properties", new JSONObject());
        }

        if (ci != null) {
            json.put("ci", ci);
        } else {
            json.put("ci", new JSONObject());
        }

        return json;
    }

    /**
     * lat and lng are boxed Doubles; fromJson fills them through getDouble, so a non-numeric
     * coordinate discards the whole location.
     */
    public static class Location {
        public final String lwid;
        public final Double lat;
        public final Double lng;

        public Location(
                String lwid,
                Double lat,
                Double lng) {
            this.lwid = lwid;
            this.lat = lat;
            this.lng = lng;
        }
    }

}
