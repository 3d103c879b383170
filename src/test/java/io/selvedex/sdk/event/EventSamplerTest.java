/*
 * Checks that EventSampler reads its sampling config and the ADID from the KeyValueStore on each
 * call, picking up later puts without being rebuilt. An event is blocked only when the config's
 * id_type is ADID, an ADID is stored and the event's probability rules out the ADID's bucket, and
 * a config that does not parse leaves the previous one in force. It also checks how the sampled
 * name is built from group, name and open type.
 */
package io.selvedex.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.entity.Event;
import io.selvedex.sdk.repository.KeyValueStore;
import io.selvedex.sdk.storage.StoreEntry;
import io.selvedex.sdk.storage.StoreKey;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventSamplerTest {

    private static void put(KeyValueStore store, StoreKey key, String value) {
        // Each put replaces the stored entry under the key, which is how the tests change the
        // config mid-way.
        store.put(new StoreEntry(key, value, 5, "test", true));
    }

    private static String config(int probability) {
        // purchase gets the given probability; login is listed with 0.
        return "{\"id_type\":\"ADID\",\"probabilities\":{\"abx:purchase\":" + probability + ",\"abx:login\":0}}";
    }

    @Test
    public void samplingFollowsTheStoredConfigAndTheAdidBucket() {
        KeyValueStore store = new KeyValueStore();
        put(store, StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, config(0));
        EventSampler sampler = new EventSampler(store);
        // Without a stored ADID nothing is blocked, even at probability 0.
        assertFalse("no ADID yet", sampler.isBlocked("abx:purchase"));

        // Probability 0 rules out every bucket and 100 keeps every one, so the particular ADID
        // value does not change these results.
        put(store, StoreKey.STRING_ADID, "3f2a9c1e-ad1d");
        assertTrue(sampler.isBlocked("abx:purchase"));
        // login is listed at 0 yet passes, so it is exempt from sampling; view is not listed at
        // all and also passes.
        assertFalse("exempt", sampler.isBlocked("abx:login"));
        assertFalse("not sampled", sampler.isBlocked("abx:view"));

        put(store, StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, config(100));
        assertFalse("refreshed config keeps every bucket", sampler.isBlocked("abx:purchase"));

        put(store, StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "{\"probabilities\":{\"abx:purchase\":0}}");
        // Without id_type ADID the same probability of 0 blocks nothing.
        assertFalse("only ADID sampling blocks", sampler.isBlocked("abx:purchase"));
    }

    @Test
    public void unreadableConfigChangeKeepsThePreviousOne() {
        KeyValueStore store = new KeyValueStore();
        put(store, StoreKey.STRING_ADID, "3f2a9c1e-ad1d");
        EventSampler sampler = new EventSampler(store);
        assertFalse(sampler.isBlocked("abx:purchase"));
        // The valid config is stored first, so when the unparsable one replaces it, the
        // probability of 0 still applies and purchase is blocked.
        put(store, StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, config(0));
        put(store, StoreKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "not json");
        assertTrue(sampler.isBlocked("abx:purchase"));
    }

    @Test
    public void sampledNameJoinsGroupAndNameOrOpenType() {
        // The names are built as group:name, except start_session, which takes the open type with
        // its string: prefix dropped, and gives an empty name when there is no param.
        EventSampler sampler = new EventSampler(new KeyValueStore());
        assertEquals("abx:purchase", sampler.buildEventName(new Event("abx", "purchase", null)));
        assertEquals("abx:organic", sampler.buildEventName(new Event("abx", "start_session",
                Collections.singletonMap("abx:open_type", "string:organic"))));
        assertEquals("", sampler.buildEventName(new Event("abx", "start_session", null)));
    }
}
