/*
 * Holds items and their add times in two index-aligned lists, all guarded by the instance lock.
 * peekAll snapshots the queue into lastPeeked, and removeSent later deletes exactly that snapshot
 * by identity. Items added between the two calls therefore stay queued.
 */
package com.ralrelix.proximity.core.queue;

import com.ralrelix.android.util.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * Sightings waiting for upload, each timed by the clock when it is added. Reading leaves them
 * queued: removeSent drops those the last peekAll returned, clear drops all. Thread safe.
 */
public class SightingQueue<T> {
    private final Clock clock;
    /**
     * items and times always have equal length and share indices, because every add, remove and
     * clear touches both.
     */
    private final List<T> items = new ArrayList<T>();
    private final List<Long> times = new ArrayList<Long>();
    private List<T> lastPeeked = new ArrayList<T>();

    public SightingQueue(Clock clock) {
        this.clock = clock;
    }

    public synchronized void add(T item) {
        items.add(item);
        times.add(clock.now());
    }

    public synchronized int size() {
        return items.size();
    }

    public long count() {
        return size();
    }

    public synchronized List<T> peekAll() {
        // lastPeeked is a separate copy, so a caller changing the returned list does not change
        // what removeSent removes.
        lastPeeked = new ArrayList<T>(items);
        return new ArrayList<T>(lastPeeked);
    }

    public List<T> getAll() {
        return peekAll();
    }

    /** Removes the items the last peekAll returned that are still queued; later ones stay. */
    public synchronized void removeSent() {
        for (T sent : lastPeeked) {
            for (int i = 0; i < items.size(); i++) {
                // Matches by reference, not equals, so an equal but distinct object added later is
                // kept; each snapshot entry removes at most one queued occurrence.
                if (items.get(i) == sent) {
                    items.remove(i);
                    times.remove(i);
                    break;
                }
            }
        }
        // Emptying the snapshot means a second removeSent without a new peekAll removes nothing.
        lastPeeked = new ArrayList<T>();
    }

    /**
     * lastPeeked is left as it is, so a removeSent after clear removes nothing unless those same
     * objects were added again.
     */
    public synchronized void clear() {
        items.clear();
        times.clear();
    }

    /** The time the oldest queued item was added, or Long.MAX_VALUE / 2 (effectively never) when empty. */
    public synchronized long getFirstEntryTime() {
        // times.get(0) is the oldest entry, because add only appends and removals keep the order
        // of the rest.
        return times.isEmpty() ? Long.MAX_VALUE / 2 : times.get(0);
    }
}
