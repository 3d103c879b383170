/*
 * Round-trips EventRecord through getJson and fromJson, checking that ids, name, params, session
 * numbers, location and user properties survive, that null fields read back as null, and that a
 * location without an lwid is not rebuilt.
 */
package io.selvedex.sdk.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRecordTest {

    @Test
    public void jsonRoundTripKeepsValuesAndNulls() throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("abx:open_type", "string:organic");
        param.put("count", 3);
        // Positional constructor; the nulls here become the null ids checked after reading back.
        EventRecord record = new EventRecord("fo1", null, "o1", "p1", "20261216120000", "abx", "purchase", param,
                30L, 120L, "log1", "s1", new EventRecord.Location("w1", 13.7, 100.5), null,
                new JSONObject("{\"tier\":\"gold\"}"), null);

        // The JSON goes through toString and is parsed again, so only what survives text
        // serialization is checked.
        EventRecord back = EventRecord.fromJson(new JSONObject(record.getJson().toString()));

        assertEquals("fo1", back.lastFirstopenId);
        assertNull(back.lastDeeplinkId);
        assertNull(back.userSnapshotId);
        assertEquals("purchase", back.eventName);
        // The map holds a string and an integer, and it still compares equal after parsing.
        assertEquals(param, back.param);
        assertEquals(30L, back.sessionInterval);
        assertEquals(120L, back.sessionLength);
        assertEquals("w1", back.location.lwid);
        // A delta of 0 asks for the exact double back.
        assertEquals(100.5, back.location.lng, 0);
        assertEquals("gold", back.userProperties.getString("tier"));
        // ci reads back empty rather than null, unlike the null ids above.
        assertEquals(0, back.ci.length());
    }

    @Test
    public void absentParamAndLocationReadBackAsNull() throws Exception {
        // The location has coordinates but a null lwid, and is read back as null.
        EventRecord record = new EventRecord(null, null, null, null, null, "abx", "login", null,
                0L, 0L, null, null, new EventRecord.Location(null, 1.0, 2.0), null, null, null);
        EventRecord back = EventRecord.fromJson(record.getJson());
        assertNull(back.param);
        assertNull(back.location);
        // A JSON with no location key at all also gives a null location.
        assertNull(EventRecord.fromJson(new JSONObject("{\"event_name\":\"x\"}")).location);
    }
}
