/*
 * Calls ApplicationApi with an expired token and checks how refusals reach the callbacks. A list
 * request yields a success with null, while create and API key requests yield an exception reading
 * "Not successful: 401". Result turns each asynchronous callback into a blocking wait.
 */
package com.ralrelix.beaconmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrelix.beaconmanager.model.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApplicationApiTest {
    /**
     * ScreenFixture is a JUnit rule, so its setup and teardown wrap each test.
     */
    @Rule
    public final ScreenFixture fixture = new ScreenFixture();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void anUnauthorizedListArrivesAsNull() throws Exception {
        Result<ArrayList<Application>> list = new Result<>();
        ApplicationApi.listApplications(activity, "expired-token", list);
        assertNull(list.await());
    }

    @Test
    public void aRefusedCreateOrKeyFetchArrivesAsAFailure() throws Exception {
        Result<String> created = new Result<>();
        ApplicationApi.createApplication(activity, "expired-token", created);
        // Each Result serves one call only, because await and failure each take a single element.
        assertEquals("Not successful: 401", created.failure().getMessage());
        Result<String> fetched = new Result<>();
        ApplicationApi.getApiKey(activity, "expired-token", "app-1", fetched);
        assertEquals("Not successful: 401", fetched.failure().getMessage());
    }

    /** Callbacks arrive on OkHttp's threads; await takes the next result, failure the next failure, or fails. */
    private static final class Result<T> implements ApplicationApi.ApplicationCallback<T> {
        /**
         * With capacity 1 and add rather than offer, a second callback before the first is taken
         * throws IllegalStateException on the callback thread.
         */
        private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);

        @Override
        public void onSuccess(T result) {
            // Wrapped in an array because ArrayBlockingQueue rejects null elements, and a null
            // result must still be delivered.
            results.add(new Object[]{result});
        }

        @Override
        public void onFailure(Exception exception) {
            results.add(new Object[]{exception});
        }

        @SuppressWarnings("unchecked")
        T await() throws InterruptedException {
            Object[] result = results.poll(10, TimeUnit.SECONDS);
            // A timeout leaves result null and fails with "no result", as does a failure arriving
            // where a success was expected.
            assertTrue("no result", result != null && !(result[0] instanceof Exception));
            return (T) result[0];
        }

        Exception failure() throws InterruptedException {
            Object[] result = results.poll(10, TimeUnit.SECONDS);
            assertTrue("no failure", result != null && result[0] instanceof Exception);
            return (Exception) result[0];
        }
    }
}
