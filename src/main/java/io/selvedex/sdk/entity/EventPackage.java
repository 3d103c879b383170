package io.selvedex.sdk.entity;

import io.selvedex.sdk.domain.model.EventRecord;

import java.util.Queue;

/**
 * The events sent together in one request.
 */
public class EventPackage {
    public final Queue<EventRecord> events;

    public EventPackage(Queue<EventRecord> events) {
        this.events = events;
    }
}
