/*
 * Checks CampaignTrigger.matches against event properties given as JSON. Conditions combine with
 * AND; a condition with an unknown operator, unknown value type, empty value or absent property is
 * skipped, and a list in which nothing is checked matches nothing. Ranges are exclusive and need
 * two values, and abx:item_ properties are read from each entry of abx:items, needing one passing
 * item or, for negated operators, every item.
 */
package io.selvedex.sdk.domain.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTriggerTest {

    /**
     * Every case uses the same trigger fields; only the conditions JSON varies, matched against
     * the parsed props.
     */
    private static boolean matches(String conditions, String props) throws Exception {
        return new CampaignTrigger("c1", "event", "purchase", 1, conditions, 0L).matches(new JSONObject(props));
    }

    /**
     * Builds one condition object; values is spliced in raw, so callers pass a JSON array literal.
     */
    private static String condition(String property, String operator, String type, String values) {
        return "{\"property\":\"" + property + "\",\"condition\":\"" + operator + "\",\"value_type\":\""
                + type + "\",\"values\":" + values + "}";
    }

    @Test
    public void conditionsAreAndedOverTheEventsProperties() throws Exception {
        String both = "[" + condition("price", "greater", "number", "[100]") + ","
                + condition("category", "equal", "text", "[\"shoes\",\"bags\"]") + "]";
        // The property value abx:shoes still equals shoes, while a bare abx: equals neither listed
        // value.
        assertTrue(matches(both, "{\"price\":150,\"category\":\"abx:shoes\"}"));
        assertFalse(matches(both, "{\"price\":150,\"category\":\"hats\"}"));
        assertFalse(matches(both, "{\"price\":50,\"category\":\"shoes\"}"));
        assertFalse(matches(both, "{\"price\":150,\"category\":\"abx:\"}"));
        // Uppercase GREATER is skipped here, yet the list still matches because the less condition
        // passes (5 < 10); on its own it leaves no match.
        assertTrue(matches("[" + condition("price", "GREATER", "number", "[1]") + "," + condition("price", "less", "number", "[10]") + "]",
                "{\"price\":5}"));
    }

    @Test
    public void noConditionsMatchEverythingButNoPropertiesMatchNothing() throws Exception {
        // A null condition list matches even an empty property object.
        assertTrue(matches(null, "{}"));
        assertFalse(matches("[" + condition("price", "greater", "number", "[1]") + "]", "{}"));
    }

    @Test
    public void skippedConditionsLeaveNoMatch() throws Exception {
        // Each of these conditions is skipped in turn: uppercase operator, value type money, an
        // empty string value, a property absent from the event.
        assertFalse(matches("[" + condition("price", "GREATER", "number", "[1]") + "]", "{\"price\":5}"));
        assertFalse(matches("[" + condition("price", "greater", "money", "[1]") + "]", "{\"price\":5}"));
        assertFalse(matches("[" + condition("price", "greater", "number", "[\"\"]") + "]", "{\"price\":5}"));
        assertFalse(matches("[" + condition("size", "greater", "number", "[1]") + "]", "{\"price\":5}"));
    }

    @Test
    public void rangesAreExclusiveAndNeedTwoValues() throws Exception {
        // With values 1 and 10, n = 2 lies inside; n = 10 sits on the bound, so between fails and
        // notBetween passes.
        String between = "[" + condition("n", "between", "long", "[1,10]") + "]";
        assertTrue(matches(between, "{\"n\":2}"));
        assertFalse(matches(between, "{\"n\":10}"));
        assertTrue(matches("[" + condition("n", "notBetween", "double", "[1,10]") + "]", "{\"n\":10}"));
        // between with only one value never matches.
        assertFalse(matches("[" + condition("n", "between", "number", "[1]") + "]", "{\"n\":5}"));
        // A fractional property (3.5) fails greater 1 under value type number.
        assertFalse(matches("[" + condition("n", "greater", "number", "[1]") + "]", "{\"n\":3.5}"));
    }

    @Test
    public void itemPropertiesNeedOneItemOrEveryItemWhenNegated() throws Exception {
        // Two items priced 5 and 20, named cap and coat.
        String items = "{\"abx:items\":[{\"price\":5,\"name\":\"cap\"},{\"price\":20,\"name\":\"coat\"}]}";
        // greater 10 passes through the coat alone (20 > 10); greater 30 has no passing item.
        assertTrue(matches("[" + condition("abx:item_price", "greater", "number", "[10]") + "]", items));
        assertFalse(matches("[" + condition("abx:item_price", "greater", "number", "[30]") + "]", items));
        // notContains co must hold for every item, and coat contains co, so it fails; notEqual hat
        // holds for both items.
        assertFalse(matches("[" + condition("abx:item_name", "notContains", "text", "[\"co\"]") + "]", items));
        assertTrue(matches("[" + condition("abx:item_name", "notEqual", "text", "[\"hat\"]") + "]", items));
        assertTrue(matches("[" + condition("abx:item_name", "startWith", "text", "[\"ca\"]") + "]", items));
    }
}
