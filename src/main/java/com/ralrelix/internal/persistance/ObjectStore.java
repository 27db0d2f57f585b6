/*
 * Typed store that writes each item as JSON under String.valueOf(getKey(item)) and commits
 * synchronously. A failed commit or unreadable JSON becomes an IOException. Single writes go
 * through put and remove, while several removals can share one editor through beginBatch, delete
 * and Batch.close.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A store whose reads and writes report failures as IOException. A put replaces the item with the
 * same key; keys and iterator work on a snapshot, so callers may remove while they iterate.
 */
public abstract class ObjectStore<T> extends AbstractPersistenceStore<T> {

    protected ObjectStore(SharedPreferences prefs, Class<T> type) {
        super(prefs, type);
    }

    public void put(T item) throws IOException {
        // Example: items whose keys are 7 and "7" land on the same entry, so the later put wins.
        commit(store.edit().putString(String.valueOf(getKey(item)), mapper.writeValueAsString(item)));
    }

    public void remove(Object key) throws IOException {
        commit(store.edit().remove(String.valueOf(key)));
    }

    public Iterable<String> keys() {
        // Copies the key set, so the caller can remove entries while walking it.
        return new ArrayList<String>(store.getAll().keySet());
    }

    public Iterator<T> iterator() throws IOException {
        List<T> items = new ArrayList<T>();
        try {
            for (String key : keys()) {
                // Entries whose value is not a String come back null and are skipped.
                T item = get(key);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JsonParseException e) {
            // Gson's unchecked parse errors become IOException, so callers handle one failure
            // type; a single bad entry fails the whole read.
            throw new IOException(e);
        }
        return items.iterator();
    }

    public Session.Batch beginBatch() {
        return new Session.Batch(store.edit());
    }

    /**
     * The key is removed when the batch is closed.
     */
    public void delete(Session.Batch batch, String key) {
        // Nothing is written until the caller closes the batch; if the batch is never closed, the
        // removal is dropped.
        batch.editor.remove(key);
    }

    private static void commit(SharedPreferences.Editor editor) throws IOException {
        if (!editor.commit()) {
            throw new IOException("Store not written");
        }
    }
}
