/*
 * Keeps a strongly held listener list without duplicates. It reports the change from no listeners
 * to some through onActive and from some back to none through onIdle, and subclasses override
 * these hooks.
 */
package com.ralrelix.internal.persistance;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners held strongly. onActive runs after the first listener is added, onIdle after the last
 * one is removed.
 */
public class ListenerList<T> implements Iterable<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<T>();

    public void add(T listener) {
        boolean first;
        synchronized (this) {
            // Null and already-present listeners are ignored, so adding the same listener twice
            // never fires onActive twice.
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            first = listeners.size() == 1;
        }
        // The hook runs after the lock is released, so a subclass may call back into the list from
        // onActive. Example: adding A fires onActive, adding B does not, removing A does not, and
        // removing B fires onIdle.
        if (first) {
            onActive();
        }
    }

    public void remove(T listener) {
        boolean last;
        synchronized (this) {
            // Removing a listener that is not in the list returns without calling onIdle.
            if (!listeners.remove(listener)) {
                return;
            }
            last = listeners.isEmpty();
        }
        if (last) {
            onIdle();
        }
    }

    public int size() {
        return listeners.size();
    }

    @Override
    public Iterator<T> iterator() {
        // Iterates a snapshot, so adds and removes made during iteration do not affect it.
        return listeners.iterator();
    }

    protected void onActive() {
    }

    protected void onIdle() {
    }
}
