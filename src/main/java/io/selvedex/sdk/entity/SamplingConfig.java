package io.selvedex.sdk.entity;

import io.selvedex.sdk.domain.model.IdType;

import org.json.JSONObject;

/**
 * Event sampling: per event name, the percentage of users (0-100) whose events are kept, and the
 * id users are bucketed by. Stored as {"id_type": "ADID", "probabilities": {"name": 30}}.
 */
public class SamplingConfig {
    public final JSONObject probabilities;
    public final IdType idType;

    public SamplingConfig(JSONObject probabilities, IdType idType) {
        this.probabilities = probabilities;
        this.idType = idType;
    }

    // A missing or unknown id type leaves idType null; missing probabilities are empty.
    public static SamplingConfig fromJson(JSONObject json) {
        JSONObject probabilities = json.optJSONObject("probabilities");
        IdType idType = null;
        for (IdType type : IdType.values()) {
            if (type.name().equals(json.optString("id_type"))) {
                idType = type;
            }
        }
        return new SamplingConfig(probabilities != null ? probabilities : new JSONObject(), idType);
    }
}
