/*
 * Checks that PublicWeakRefList iteration skips entries whose referent was garbage collected,
 * using a separate WeakReference to learn when collection has happened.
 */
package com.ralrelix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class WeakRefListTest {

    @Test
    public void dropsCollectedListeners() throws Exception {
        PublicWeakRefList<Object> list = new PublicWeakRefList<Object>();
        Object kept = new Object();
        Object dropped = new Object();
        list.register(dropped);
        list.register(kept);
        WeakReference<Object> probe = new WeakReference<Object>(dropped);
        dropped = null;
        // System.gc is only a hint, so it is retried up to 100 times with short sleeps until the
        // probe clears.
        for (int i = 0; i < 100 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        Iterator<Object> it = list.iterator();
        assertSame(kept, it.next());
        assertEquals(false, it.hasNext());
        // refs holds one entry after iterating, which shows the dead entry was removed and not
        // only skipped.
        assertEquals(1, list.refs.size());
    }
}
