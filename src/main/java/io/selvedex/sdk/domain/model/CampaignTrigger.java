/*
 * Holds one campaign trigger and decides whether an event's property JSON satisfies the trigger's
 * conditions. The constructor parses the condition list from a JSON string into evtProperties.
 * matches walks that list and uses hasProperty to require the named property. For keys under the
 * item prefix, isItemProperty and stripItemPrefix let it read values from each entry of the
 * event's "abx:items" array. matchesAny or matchesValue then tests each extracted value, and the
 * operator predicates decide which test applies and whether one condition's values combine as
 * any-of or all-of.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignTrigger {

    /**
     * Constant names are matched case-sensitively against a condition's "condition" string through
     * valueOf, so stored data must spell them exactly, e.g. "greaterThanEqual"; renaming a
     * constant changes which stored conditions parse.
     */
    public enum Operator {
        greater,
        greaterThanEqual,
        less,
        lessThanEqual,
        between,
        contains,
        notContains,
        notEqual,
        equal,
        startWith,
        notBetween
    }

    /**
     * Only NUMBER, LONG and DOUBLE lead to numeric comparisons in matchesValue; the other types
     * make every non-string operator fail.
     */
    public enum ValueType {
        TEXT,
        NUMBER,
        BOOLEAN,
        DATETIME,
        ENUM,
        LONG,
        DOUBLE
    }

    /**
     * campaignId, type, eventName, priority and lastUpdatedTime are stored and printed by toString
     * but never consulted by matches.
     */
    public String campaignId;
    public String type;
    public String eventName;
    public int priority;
    /**
     * Array of condition objects, each read for "property", "condition", "value_type" and
     * "values"; left null when the constructor's string cannot be parsed.
     */
    public JSONArray evtProperties;
    public Long lastUpdatedTime;

    public CampaignTrigger(final String campaignId,
                           final String type,
                           final String eventName,
                           final int priority,
                           final String evtProperties,
                           final Long lastUpdatedTime) {
        this.campaignId = campaignId;
        this.type = type;
        this.eventName = eventName;
        this.priority = priority;
        // Any exception while parsing, such as a string that is not a JSON array, leaves
        // evtProperties null instead of failing construction.
        try {
            this.evtProperties = new JSONArray(evtProperties);
        } catch (Exception e) {
            AbxLog.w("evt_properties is null", true);
            this.evtProperties = null;
        }
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Returns true when there are no conditions. Otherwise conditions combine with AND. A
     * condition is skipped, leaving result untouched, if it is malformed, has an unknown operator
     * or value type, has no non-empty values, or names a property the event lacks. result starts
     * false, the first condition that is not skipped assigns it directly, and later ones AND into
     * it. So when every condition is skipped, the trigger does not match.
     */
    public boolean matches(JSONObject evtPropsJson) {
        boolean result = false;
        boolean evaluated = false;

        // Conditions are checked before the event JSON, so a trigger without conditions matches
        // even an event that has no properties.
        if (CommonUtils.isNullOrEmpty(evtProperties)) {
            return true;
        } else if (CommonUtils.isNullOrEmpty(evtPropsJson)) {
            return false;
        }

        for (int i = 0; i < evtProperties.length(); i++) {
            // optJSONObject yields null for entries that are not JSON objects, and those entries
            // are skipped.
            JSONObject property = evtProperties.optJSONObject(i);
            // partResult starts false, so a condition that reaches the combining step without any
            // value passing counts as failed rather than skipped.
            boolean partResult = false;
            if (CommonUtils.isNullOrEmpty(property)) {
                continue;
            }

            // condition이 matching point 이기 때문에 target event에 필요한 property 가 있는지 검사
            String propertyName = property.optString("property");
            // For item properties hasProperty succeeds when at least one entry of "abx:items" has
            // the stripped key; a missing property skips the condition instead of failing it.
            if (!hasProperty(evtPropsJson, propertyName)) {
                continue;
            }

            // operator
            String operatorString = property.optString("condition");
            Operator operator = null;
            // valueOf throws IllegalArgumentException for a name outside the enum; the empty catch
            // turns that into a null operator and therefore a skipped condition.
            try {
                if (!CommonUtils.isNullOrEmpty(operatorString)) {
                    operator = Operator.valueOf(operatorString);
                }
            } catch (Exception e) {
            }
            if (CommonUtils.isNull(operator)) {
                continue;
            }

            // value type
            String valueTypeString = property.optString("value_type");
            ValueType valueType = null;
            try {
                if (!CommonUtils.isNullOrEmpty(valueTypeString)) {
                    // Unlike the operator, the type name is upper-cased first, so "double" and
                    // "Double" both resolve to DOUBLE.
                    valueType = ValueType.valueOf(valueTypeString.toUpperCase());
                }
            } catch (Exception e) {
            }
            if (CommonUtils.isNull(valueType)) {
                continue;
            }

            // values
            ArrayList<String> conditionValues = new ArrayList<>();
            // The empty array is replaced by optJSONArray's result, which is null when "values" is
            // missing or is not an array.
            JSONArray values = new JSONArray();

            try {
                values = property.optJSONArray("values");
            } catch (Exception e) {
                continue;
            }
            if (CommonUtils.isNullOrEmpty(values)) {
                continue;
            } else {
                // Blank entries are dropped, so ["", "10"] becomes ["10"]; the range operators'
                // two-value check later counts only the entries that survive this filter.
                for (int j = 0; j < values.length(); j++) {
                    if (!CommonUtils.isNullOrEmpty(values.optString(j))) {
                        conditionValues.add(values.optString(j));
                    }
                }
            }
            if (CommonUtils.isNullOrEmpty(conditionValues)) {
                continue;
            }


            // matching logic
            ArrayList<String> matchingValues = new ArrayList<>();

            // abx:item 인 경우
            if (isItemProperty(propertyName)) {
                // Values are collected from every item carrying the stripped key, e.g.
                // "abx:item_category" over two items yields two candidate values, each tested
                // below.
                if (evtPropsJson.has("abx:items")) {
                    JSONArray valueJson = new JSONArray();
                    try {
                        valueJson = evtPropsJson.optJSONArray("abx:items");
                        if (CommonUtils.isNullOrEmpty(valueJson)) {
                            continue;
                        }
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                    }

                    String itemPropertyName = stripItemPrefix(propertyName);
                    for (int idx = 0; idx < valueJson.length(); idx++) {
                        JSONObject eachItem = valueJson.optJSONObject(idx);
                        // An item without the key contributes nothing, but other items in the
                        // array may still supply values.
                        if (CommonUtils.isNullOrEmpty(eachItem) || !eachItem.has(itemPropertyName)) {
                            continue;
                        }

                        String value = eachItem.optString(itemPropertyName);
                        if (!CommonUtils.isNullOrEmpty(value)) {
                            // Only the second ":"-separated segment is compared: "abx:shoes"
                            // becomes "shoes", "a:b:c" becomes "b" and "abx:" becomes "". The
                            // same applies to plain properties below.
                            if (value.contains(":")) {
                                value = value.split(":", -1)[1];
                            }
                            matchingValues.add(value);
                        }
                    }
                } else {
                    continue;
                }
            } else {
                // A plain property yields at most one candidate value, read from the event's top
                // level.
                String value = evtPropsJson.optString(propertyName);
                if (!CommonUtils.isNullOrEmpty(value)) {
                    if (value.contains(":")) {
                        value = value.split(":", -1)[1];
                    }
                    matchingValues.add(value);
                }
            }

            // A property that is present but blank leaves nothing to compare, so the condition is
            // skipped.
            if (CommonUtils.isNullOrEmpty(matchingValues)) {
                continue;
            }

            // For contains, equal and startWith one passing value is enough; for notContains and
            // notEqual every value must pass. Example: items "shoes" and "hats" with notEqual
            // ["shoes"] give false and true, which AND to false.
            if (isStringOperator(operator)) {
                for (int valueIdx = 0; valueIdx < matchingValues.size(); valueIdx++) {
                    boolean valueResult = matchesAny(operator, conditionValues, matchingValues.get(valueIdx));
                    if (isNegativeOperator(operator)) {
                        if (valueIdx == 0) {
                            partResult = valueResult;
                        } else {
                            partResult &= valueResult;
                        }
                    } else if (valueResult) {
                        partResult = true;
                        break;
                    }
                }
            } else {
                for (int valueIdx=0; valueIdx < matchingValues.size(); valueIdx++) {
                    // values 개수가 비교 연산 종류와 다를 때 false 처리
                    if (isRangeOperator(operator) && conditionValues.size() != 2) {
                        // continue skips only this value, so partResult keeps false and the whole
                        // condition fails rather than being skipped.
                        continue;
                    }

                    // The bounds are the filtered strings and are parsed again on each call, so a
                    // non-numeric bound makes every value fail.
                    boolean valueResult = matchesValue(operator, conditionValues, matchingValues.get(valueIdx), valueType);
                    // notBetween needs every value outside the range, while the other numeric
                    // operators need just one. Example: item prices 5 and 50 with between ["10",
                    // "100"] pass through 50; with notBetween, 5 passes but 50 fails, so the
                    // condition fails.
                    if (isNotBetween(operator)) {
                        if (valueIdx == 0) {
                            partResult = valueResult;
                        } else {
                            partResult &= valueResult;
                        }
                    } else if (valueResult) {
                        partResult = true;
                        break;
                    }
                }
            }

            // evaluated, not result, marks the first assignment, because starting from false and
            // ANDing every condition into it would make every trigger fail.
            if (!evaluated) {
                result = partResult;
                evaluated = true;
            } else {
                result &= partResult;
            }
        }
        return result;
    }

    /**
     * These five operators go to matchesAny; the other six (greater, greaterThanEqual, less,
     * lessThanEqual, between, notBetween) go to matchesValue.
     */
    public final boolean isStringOperator(Operator operator) {
        switch (operator) {
            case contains:
            case notContains:
            case equal:
            case notEqual:
            case startWith:
                return true;
            default:
                return false;
        }
    }

    /**
     * Operators that need exactly two condition values, a lower bound followed by an upper bound.
     */
    public final boolean isRangeOperator(Operator operator) {
        switch (operator) {
            case between:
            case notBetween:
                return true;
            default:
                return false;
        }
    }

    /**
     * Operators whose per-value results are ANDed in matches instead of stopping at the first
     * success; notBetween gets the same treatment through isNotBetween.
     */
    public final boolean isNegativeOperator(Operator operator) {
        switch (operator) {
            case notContains:
            case notEqual:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keys such as "abx:item_price" are read from each entry of "abx:items" instead of the event's
     * top level.
     */
    public final boolean isItemProperty(final String key) {
        if (key.startsWith("abx:item_")) {
            return true;
        }
        return false;
    }

    /**
     * Returns "price" for "abx:item_price"; null, empty or short keys come back unchanged. It does
     * not check that the prefix is present, so callers use it only after isItemProperty.
     */
    public final String stripItemPrefix(final String key) {
        String itemProperty;
        // 9 is the length of the "abx:item_" prefix
        if (CommonUtils.isNullOrEmpty(key)) {
            itemProperty = key;
        } else if (key.length() < 9) {
            itemProperty = key;
        } else {
            itemProperty = key.substring(9, key.length());
        }
        return itemProperty;
    }

    public final boolean isNotBetween(Operator operator) {
        // Comparing ordinals gives the same answer as comparing the enum constants directly.
        if (Operator.notBetween.ordinal() == operator.ordinal()) {
            return true;
        }
        return false;
    }

    /**
     * Only checks that the key exists; a present key with a blank value passes here and is dropped
     * later in matches.
     */
    public final boolean hasProperty(JSONObject evtPropsJson, String propertyKey) {
        if (isItemProperty(propertyKey)) {
            if (!evtPropsJson.has("abx:items")) {
                return false;
            }
            String itemPropertyName = stripItemPrefix(propertyKey);
            JSONArray valueJson = new JSONArray();
            try {
                valueJson = evtPropsJson.optJSONArray("abx:items");
            } catch (Exception e) {
                AbxLog.w(e, true);
            }
            if (CommonUtils.isNullOrEmpty(valueJson)) {
                return false;
            }
            for (int idx = 0; idx < valueJson.length(); idx++) {
                JSONObject eachItem = valueJson.optJSONObject(idx);
                if (CommonUtils.isNullOrEmpty(eachItem)) {
                    continue;
                }
                if (eachItem.has(itemPropertyName)) {
                    return true;
                }
            }
            return false;
        } else if (evtPropsJson.has(propertyKey)) {
            return true;
        }
        return false;
    }

    /**
     * Tests one event value against all condition values. contains, equal and startWith return
     * true on the first hit; notContains and notEqual scan every value and return true only when
     * none hits. Example: "shoes" with ["sh", "x"] is true for contains and false for notContains.
     */
    public final boolean matchesAny(Operator operator, List<String> values, String matchingValue) {
        switch (operator) {
            case contains:
                for (String value : values) {
                    if (matchingValue.contains(value)) {
                        return true;
                    }
                }
                break;
            case notContains:
                boolean notContainsResult = false;
                for (String value : values) {
                    if (matchingValue.contains(value)) {
                        notContainsResult = true;
                    }
                }
                return !notContainsResult;
            case equal:
                for (String value : values) {
                    if (matchingValue.equals(value)) {
                        return true;
                    }
                }
                break;
            case notEqual:
                boolean notEqualResult = false;
                for (String value : values) {
                    if (matchingValue.equals(value)) {
                        notEqualResult = true;
                    }
                }
                return !notEqualResult;
            case startWith:
                for (String value : values) {
                    if (matchingValue.startsWith(value)) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }



    /**
     * Parses the event value and the first bound with the parser chosen by valueType. The second
     * bound is read only for between and notBetween, and further values are ignored, so greater
     * with ["10", "20"] compares against 10 only. Both range checks exclude the bounds: 5 with
     * ["1", "5"] fails between and passes notBetween.
     */
    public final boolean matchesValue(Operator operator, List<String> values, String matchingValue, ValueType valueType) {
        try {
            switch (valueType) {
                // These types have no comparison here, so numeric operators on them never match.
                case TEXT:
                case ENUM:
                case BOOLEAN:
                case DATETIME:
                    return false;
                case NUMBER:
                    // parseInt rejects decimals and values beyond the int range, such as "1.5" or
                    // "3000000000"; they end in the catch below as no match, while LONG or DOUBLE
                    // would accept them.
                    Integer matchedIntValue = Integer.parseInt(matchingValue);
                    Integer valueInt = Integer.parseInt(values.get(0));
                    switch (operator) {
                        case greater:
                            if (matchedIntValue > valueInt) {
                                return true;
                            }
                            break;
                        case greaterThanEqual:
                            if (matchedIntValue >= valueInt) {
                                return true;
                            }
                            break;
                        case less:
                            if (matchedIntValue < valueInt) {
                                return true;
                            }
                            break;
                        case lessThanEqual:
                            if (matchedIntValue <= valueInt) {
                                return true;
                            }
                            break;
                        case between:
                            Integer toInt = Integer.parseInt(values.get(1));
                            if (matchedIntValue > valueInt && matchedIntValue < toInt) {
                                return true;
                            }
                            break;
                        case notBetween:
                            Integer toInt2 = Integer.parseInt(values.get(1));
                            if (!(matchedIntValue > valueInt && matchedIntValue < toInt2)) {
                                return true;
                            }
                            break;
                    }
                    break;

                case LONG:
                    Long matchedLongValue = Long.parseLong(matchingValue);
                    Long valueLong = Long.parseLong(values.get(0));
                    switch (operator) {
                        case greater:
                            if (matchedLongValue > valueLong) {
                                return true;
                            }
                            break;
                        case greaterThanEqual:
                            if (matchedLongValue >= valueLong) {
                                return true;
                            }
                            break;
                        case less:
                            if (matchedLongValue < valueLong) {
                                return true;
                            }
                            break;
                        case lessThanEqual:
                            if (matchedLongValue <= valueLong) {
                                return true;
                            }
                            break;
                        case between:
                            Long toLong = Long.parseLong(values.get(1));
                            if (matchedLongValue > valueLong && matchedLongValue < toLong) {
                                return true;
                            }
                            break;
                        case notBetween:
                            Long toLong2 = Long.parseLong(values.get(1));
                            if (!(matchedLongValue > valueLong && matchedLongValue < toLong2)) {
                                return true;
                            }
                            break;
                    }
                    break;

                case DOUBLE:
                    Double matchedDoubleValue = Double.parseDouble(matchingValue);
                    Double valueDouble = Double.parseDouble(values.get(0));
                    switch (operator) {
                        case greater:
                            if (matchedDoubleValue > valueDouble) {
                                return true;
                            }
                            break;
                        case greaterThanEqual:
                            if (matchedDoubleValue >= valueDouble) {
                                return true;
                            }
                            break;
                        case less:
                            if (matchedDoubleValue < valueDouble) {
                                return true;
                            }
                            break;
                        case lessThanEqual:
                            if (matchedDoubleValue <= valueDouble) {
                                return true;
                            }
                            break;
                        case between:
                            Double toDouble = Double.parseDouble(values.get(1));
                            if (matchedDoubleValue > valueDouble && matchedDoubleValue < toDouble) {
                                return true;
                            }
                            break;
                        case notBetween:
                            Double toDouble2 = Double.parseDouble(values.get(1));
                            if (matchedDoubleValue <= valueDouble || matchedDoubleValue >= toDouble2) {
                                return true;
                            }
                            break;
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            // An unparsable number on either side makes this one value fail instead of propagating
            // out of matches.
            AbxLog.w(e, true);
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Triggers{" +
                "CampaignId='" + campaignId + '\'' +
                ", Type='" + type + '\'' +
                ", EventName='" + eventName + '\'' +
                ", Priority=" + priority +
                ", evt_properties=" + evtProperties +
                ", LastUpdatedTime=" + lastUpdatedTime +
                '}';
    }
}
