/*
 * Base of the typed stores. It holds the SharedPreferences, the item class and a JsonMapper, and
 * reads one item back by key; subclasses supply getKey and the writes.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonMapper;

/**
 * Items of one type kept in their own SharedPreferences, one JSON entry per item under the key
 * that getKey gives.
 */
public abstract class AbstractPersistenceStore<T> {
    /**
     * Turns on the stores' debug output.
     */
    public static final DebugMode debugMode = new DebugMode();

    protected final SharedPreferences store;
    protected final Class<T> type;
    protected final JsonMapper mapper = new JsonMapper();

    protected AbstractPersistenceStore(SharedPreferences prefs, Class<T> type) {
        this.store = prefs;
        this.type = type;
    }

    protected abstract Object getKey(T item);

    /**
     * Returns the item stored under the key, or null when there is none.
     */
    public T get(String key) {
        // Reads through getAll, so a value under the key that is not a String yields null instead
        // of a ClassCastException; malformed JSON still throws from Gson.
        Object json = store.getAll().get(key);
        return json instanceof String ? mapper.readValue((String) json, type) : null;
    }

    public static final class DebugMode {
        /**
         * Static and shared by every store; being package-private, it can only be written by
         * classes in this package.
         */
        volatile boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
