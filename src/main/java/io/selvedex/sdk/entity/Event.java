package io.selvedex.sdk.entity;

import java.util.Map;

/**
 * An event as the app logs it: its group, its name and its parameters.
 */
public class Event {
    public final String group;
    public final String eventName;
    public final Map<String, Object> param;

    public Event(String group, String eventName, Map<String, Object> param) {
        this.group = group;
        this.eventName = eventName;
        this.param = param;
    }
}
