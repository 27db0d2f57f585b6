package com.ralrelix.android.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds listeners only weakly, so an entry disappears once its listener is otherwise unreachable.
 */
public class WeakRefList<T> implements Iterable<T> {
	// Synchronized, as iterators prune it outside this list's lock.
	protected List<WeakReference<T>> refs = Collections.synchronizedList(new ArrayList());

	protected final synchronized void add(T listener) {
		// Null listeners are dropped silently.
		if(listener == null) {
			return;
		}

		this.refs.add(new WeakReference(listener));
	}

	public synchronized Iterator<T> iterator() {
		return new WeakRefIterator<T>(this.refs);
	}
}
