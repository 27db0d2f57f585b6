/*
 * Wraps an ObjectStore of breadcrumb fixes kept in the given preferences, keyed by each fix's id,
 * so storing a fix whose id is already present takes over that entry.
 */
package com.ralrelix.breadcrumbs;

import android.content.SharedPreferences;

import com.ralrelix.internal.persistance.ObjectStore;
import com.ralrelix.protocol.BCFix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The breadcrumbs waiting for upload, one per id.
 */
public class BreadcrumbStore {
    final ObjectStore<BCFix> storage;

    public BreadcrumbStore(SharedPreferences preferences) {
        this.storage = new ObjectStore<BCFix>(preferences, BCFix.class) {
            @Override
            protected Object getKey(BCFix item) {
                return item.getId();
            }
        };
    }

    /**
     * A copy of the stored breadcrumbs; one that cannot be read gives an empty list.
     */
    public List<BCFix> getAll() {
        // A new list is built, so callers can change it without touching the store.
        List<BCFix> all = new ArrayList<BCFix>();
        try {
            // Only storage.iterator() can throw the checked IOException, so a failure happens
            // before any item is read and the list stays empty.
            for (Iterator<BCFix> it = storage.iterator(); it.hasNext(); ) {
                all.add(it.next());
            }
        } catch (IOException e) {
            // nothing is uploaded this run
        }
        return all;
    }
}
