/*
 * Checks that a throttle allows two calls and refuses the third, with the quota coming from the
 * registry since the test sets none. The count is kept in the persistence store, as the last line
 * shows.
 */
package com.ralrelix.internal.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrelix.internal.persistance.PersistenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThrottleRegistryTest {

    @Test
    public void allowsQuotaThenBlocksAndIsRestoredFromStore() {
        PersistenceStore store = new PersistenceStore(RuntimeEnvironment.getApplication());
        // The same store is reused below, so anything counted here must be held in it.
        Throttle throttle = new ThrottleRegistry(store).getThrottle("upload");
        assertTrue(throttle.allowed());
        assertTrue(throttle.allowed());
        assertFalse(throttle.allowed());

        // A new registry on the same store restores the count, so the throttle still blocks.
        assertFalse(new ThrottleRegistry(store).getThrottle("upload").allowed());
    }
}
