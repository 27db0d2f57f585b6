/*
 * Tests FutureValue. get blocks until another thread sets a value, and a value already set cannot
 * be cancelled. A timed get throws TimeoutException while nothing is set. Once cancelled, a later
 * set is ignored and get throws CancellationException.
 */
package com.ralrelix.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureValueTest {

    @Test
    public void getWaitsForSet() throws Exception {
        final FutureValue<String> value = new FutureValue<String>();
        // The value is set 50 ms later on another thread, so get must block rather than return at
        // once.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                value.set("done");
            }
        }.start();
        assertEquals("done", value.get());
        // cancel returns false once a value is set.
        assertFalse(value.cancel(true));
    }

    @Test
    public void getTimesOutAndCancelWinsBeforeSet() throws Exception {
        FutureValue<String> value = new FutureValue<String>();
        try {
            value.get(20, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
        assertTrue(value.cancel(false));
        // The late set does not replace the cancellation, as the next get shows.
        value.set("late");
        try {
            value.get(20, TimeUnit.MILLISECONDS);
            fail();
        } catch (CancellationException expected) {
        }
    }
}
