/*
 * Decides whether an analytics event is dropped before sending, using per-event percentages from a
 * sampling config kept in the key-value store. The constructor reads that config once and
 * registers an observer so later writes to the same key replace it, and isBlocked reads whichever
 * config is current. A fixed set of lifecycle events is exempt. For other events, the stored ADID
 * is hashed into a bucket, so a device gets the same answer for a given event on every call.
 */
package io.selvedex.sdk.event;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.IdType;
import io.selvedex.sdk.entity.Event;
import io.selvedex.sdk.entity.SamplingConfig;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.repository.KeyValueStore;
import io.selvedex.sdk.storage.StoreEntry;
import io.selvedex.sdk.storage.StoreKey;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSampler {
    public final KeyValueStore store;
    /**
     * Replaced by the store observer whenever the stored sampling JSON changes, so isBlocked can
     * see a different config from one call to the next.
     */
    public SamplingConfig samplingConfig;

    public final HashSet<String> exemptEvents;

    public EventSampler(final KeyValueStore store) {
        this.store = store;

        String json = store.get(StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "");
        JSONObject samplingJson;
        // A missing key gives an empty string, which fails to parse. That case and any malformed
        // JSON fall back to an empty object.
        try {
            samplingJson = new JSONObject(json);
        } catch (JSONException e) {
            samplingJson = new JSONObject();
        }
        this.samplingConfig = SamplingConfig.fromJson(samplingJson);

        store.observe(StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, (oldValue, newValue) -> {
            try {
                String oldJson = oldValue != null ? oldValue.value() : "";
                String newJson = newValue.value();

                // An unchanged value is ignored. A parse failure is logged and the previous config
                // stays in effect.
                if (newJson != null && !newJson.equals(oldJson)) {
                    samplingConfig = SamplingConfig.fromJson(new JSONObject(newJson));
                }
            } catch (StoreEntry.StoreException | JSONException e) {
                AbxLog.e(e, true);
            }
        });

        exemptEvents = new HashSet<>();
        exemptEvents.add("abx:first_open");
        exemptEvents.add("abx:deeplink_open");
        exemptEvents.add("abx:daily_first_open");
        exemptEvents.add("abx:set_push");
        exemptEvents.add("abx:login");
        exemptEvents.add("abx:user_property_changed");
    }

    public boolean isBlocked(String eventName) {
        if (exemptEvents.contains(eventName)) {
            AbxLog.d(eventName + " should not be blocked by sampling filter!", true);
            return false;
        }

        // -1 marks an event with no configured probability, which is never blocked. Only the ADID
        // id type is handled below, so any other id type also lets the event through.
        int probability = samplingConfig.probabilities.optInt(eventName, -1);
        if (probability == -1) {
            return false;
        } else {
            IdType idType = samplingConfig.idType;
            if (idType == IdType.ADID) {
                String adid = store.get(StoreKey.STRING_ADID, null);
                if (adid == null) {
                    // do not block if ADID is not initialized
                    return false;
                } else {
                    int remainder = -1;
                    if (!adid.isEmpty()) {
                        try {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            digest.update(adid.getBytes(Charset.forName("UTF-8")));
                            byte[] sha = digest.digest();
                            // The first four digest bytes are combined little-endian and reduced
                            // modulo 10^7, then modulo 100 below. For example, 41234567 gives
                            // 1234567 and then 67, so probability 50 blocks the event and 80 lets
                            // it pass.
                            remainder = (int)((SdkHelper.toUnsigned(sha[0]) | SdkHelper.toUnsigned(sha[1]) << 8 | SdkHelper.toUnsigned(sha[2]) << 16 | SdkHelper.toUnsigned(sha[3]) << 24) % Math.pow(10, 7));
                        } catch (NoSuchAlgorithmException e) {
                            AbxLog.e(e, true);
                        }
                    }
                    // An empty ADID or a failed digest leaves remainder at -1, which Java keeps as
                    // -1 here. A non-negative probability then never blocks.
                    remainder %= 100;

                    if (probability <= remainder) {
                        AbxLog.d(String.format(Locale.US, "%s is blocked by sampling filter! (remainder = %d%%, probability = %d%%)", eventName, remainder, probability), true);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * For start_session the name joins the group to the abx:open_type parameter with its "string:"
     * prefix removed, so group g and value string:push give g:push. If that chain yields no value,
     * the name stays empty.
     */
    public final String buildEventName(Event event) {
        String name = "";
        if ("start_session".equals(event.eventName)) {
            Option<String> openType = Option.of(event.param)
                    .map(param -> (String) param.get("abx:open_type"))
                    .map(clean -> clean.replace("string:", ""))
                    .map(value -> event.group + ":" + value);

            if (openType.isPresent()) {
                name = openType.value;
            }
        } else {
            name = event.group + ":" + event.eventName;
        }

        return name;
    }
}
