/*
 * Keeps one StoreEntry per StoreKey and lets callers register observers per key. put replaces the
 * entry and, when the entry asks for it, gives that key's observers the old and new entries. The
 * typed getters convert the stored value through its text form and fall back to the default when
 * the key or its value is missing.
 */
package io.selvedex.sdk.repository;

import io.selvedex.sdk.storage.StoreEntry;
import io.selvedex.sdk.storage.StoreKey;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings and state, kept in memory for as long as the caller keeps the store.
 */
public class KeyValueStore {

    public interface Observer {
        void onChange(StoreEntry oldEntry, StoreEntry newEntry);
    }

    /**
     * Both maps are read and written only while holding this object's lock.
     */
    private final Map<StoreKey, StoreEntry> entries = new EnumMap<>(StoreKey.class);
    private final Map<StoreKey, List<Observer>> observers = new EnumMap<>(StoreKey.class);

    public synchronized String get(StoreKey key, String defaultValue) {
        StoreEntry entry = entries.get(key);
        if (entry == null || entry.value == null) {
            return defaultValue;
        }
        // Any non-null value comes back as its toString, so a stored Boolean true reads as "true".
        return String.valueOf(entry.value);
    }

    public synchronized boolean get(StoreKey key, boolean defaultValue) {
        StoreEntry entry = entries.get(key);
        if (entry == null || entry.value == null) {
            return defaultValue;
        }
        // parseBoolean is true only for "true" in any letter case; any other non-null value, such
        // as "yes" or 1, reads as false, not as the default.
        return Boolean.parseBoolean(String.valueOf(entry.value));
    }

    public void put(StoreEntry entry) {
        StoreEntry old;
        List<Observer> toTell;
        // The replace and the copy of the observer list happen under the lock, but observers are
        // called after it is released, and an observe made meanwhile does not change the list
        // being walked.
        synchronized (this) {
            // old is null the first time a key is written.
            old = entries.put(entry.key, entry);
            toTell = new ArrayList<>(observers.getOrDefault(entry.key, new ArrayList<>()));
        }
        if (entry.notify) {
            for (Observer observer : toTell) {
                observer.onChange(old, entry);
            }
        }
    }

    public synchronized void observe(StoreKey key, Observer observer) {
        // Registering the same observer twice adds it twice, so it is told twice for each change.
        observers.computeIfAbsent(key, k -> new ArrayList<>()).add(observer);
    }
}
