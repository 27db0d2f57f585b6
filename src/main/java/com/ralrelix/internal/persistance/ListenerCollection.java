package com.ralrelix.internal.persistance;

import com.ralrelix.android.util.PublicWeakRefList;

/**
 * A weakly held listener list, iterated over a copy.
 */
public class ListenerCollection<T> extends PublicWeakRefList<T> {
}
