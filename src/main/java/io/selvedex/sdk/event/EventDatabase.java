package io.selvedex.sdk.event;

/**
 * The events' database. UnsentEventManager only holds it; unsent events live in the store.
 */
public class EventDatabase {
}
