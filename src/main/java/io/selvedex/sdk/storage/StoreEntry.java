package io.selvedex.sdk.storage;

/**
 * One value of the key-value store, with the priority and the writer it was put with. An entry
 * put with notify false does not reach the key's observers.
 */
public class StoreEntry {
    public final StoreKey key;
    public final Object value;
    public final int priority;
    public final String writer;
    public final boolean notify;

    public StoreEntry(StoreKey key, Object value, int priority, String writer, boolean notify) {
        this.key = key;
        this.value = value;
        this.priority = priority;
        this.writer = writer;
        this.notify = notify;
    }

    /**
     * The value as text; an entry that holds another type throws.
     */
    public String value() throws StoreException {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw new StoreException(key + " holds " + value.getClass().getSimpleName() + ", not text");
    }

    public static class StoreException extends Exception {
        public StoreException(String message) {
            super(message);
        }
    }
}
