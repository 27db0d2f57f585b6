package com.ralrelix.android.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates over a copy of the list, so adding listeners during iteration does not break it.
 * Cleared references are removed from the backing list as they are found.
 */
public final class WeakRefIterator<TT> implements Iterator<TT> {
	ListIterator<WeakReference<TT>> iterator;
	TT current;
	List<WeakReference<TT>> refs;

	public WeakRefIterator(List<WeakReference<TT>> refs) {
		this.refs = refs;
		this.iterator = (new ArrayList(refs)).listIterator();
		advance();
	}

	/**
	 * Looks ahead to the next live referent and keeps it strongly reachable until next returns it.
	 */
	private void advance() {
		while(this.iterator.hasNext()) {
			WeakReference<TT> ref = this.iterator.next();
			this.current = ref.get();
			if(this.current != null) {
				return;
			}

			this.iterator.remove();
			this.refs.remove(ref);
		}

		this.current = null;
	}

	public final boolean hasNext() {
		// A null current means the live referents are used up.
		return this.current != null;
	}

	public final TT next() {
		TT ret = this.current;
		this.advance();
		return ret;
	}

	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
