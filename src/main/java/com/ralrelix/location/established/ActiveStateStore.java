/*
 * Persists the in-progress trip, the in-progress visit and the pending fix queue through a
 * PersistenceStore, each under its own fixed key. Every method is a single load or save for one
 * key, so the methods do not depend on each other and can be called in any order.
 */
package com.ralrelix.location.established;

import com.ralrelix.internal.persistance.PersistenceStore;

import java.io.IOException;
import java.util.List;

/**
 * manages reading and writing ActiveVisit and ActiveTrip
 * into persistence, and writing the queue of Fixes.
 */
public final class ActiveStateStore {

    PersistenceStore store;

    public ActiveStateStore(PersistenceStore store) {
        this.store = store;
    }

    /**
     * Copies the list into an array in list order so the queue is saved as a Fix array. An empty
     * list saves an empty array.
     */
    public final void saveFixQueue(List<Fix> queue) throws IOException {
        Fix[] list = new Fix[queue.size()];
        for (int i = 0; i < queue.size(); i++) {
            list[i] = queue.get(i);
        }
        store.save("QUEUE", list);
    }

    public final ActiveTrip getActiveTrip() {
        return store.load("ACTIVE_TRIP", ActiveTrip.class);
    }

    public final void saveActiveTrip(ActiveTrip activeTrip) throws IOException {
        store.save("ACTIVE_TRIP", activeTrip);
    }

    public final ActiveVisit getActiveVisit() {
        return store.load("ACTIVE_VISIT", ActiveVisit.class);
    }

    public final void saveActiveVisit(ActiveVisit activeVisit) throws IOException {
        store.save("ACTIVE_VISIT", activeVisit);
    }

}
