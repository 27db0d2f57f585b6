/*
 * Callback for changes to one key of the PersistenceStore.
 */
package com.ralrelix.internal.persistance;

public interface PersistenceListener {
    /**
     * Called with the key's new value, or null when the key was removed.
     */
    void onStoreChanged(String key, Object newValue);
}
