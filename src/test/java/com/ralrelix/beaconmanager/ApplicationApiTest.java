package com.ralrelix.beaconmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrelix.beaconmanager.model.Application;
import com.ralrelix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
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
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.registry.getAsJsonObject("tokens").addProperty("demo-token", "demo@acme.example");
        server.registry.getAsJsonObject("tokens").addProperty("new-token", "new@acme.example");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsCreatesAndGetsApplicationsWithTheirApiKeys() throws Exception {
        Result<ArrayList<Application>> list = new Result<>();
        ApplicationApi.listApplications(activity, "demo-token", list);
        Application existing = list.await().get(0);
        assertEquals("com.ralrelix.beaconmanager", existing.getIdentifier());
        assertEquals("Android", existing.getPlatform());

        Result<String> key = new Result<>();
        ApplicationApi.getApiKey(activity, "demo-token", existing.getId(), key);
        assertEquals("3f9a61c07b2e4d58a1c6e0b94d7f2a15", key.await());

        // A user without an application creates one; its key is then the one listed and fetched.
        ApplicationApi.listApplications(activity, "new-token", list);
        assertTrue(list.await().isEmpty());
        Result<String> created = new Result<>();
        ApplicationApi.createApplication(activity, "new-token", created);
        String createdKey = created.await();
        ApplicationApi.listApplications(activity, "new-token", list);
        Application application = list.await().get(0);
        assertEquals("com.ralrelix.beaconmanager", application.getIdentifier());
        ApplicationApi.getApiKey(activity, "new-token", application.getId(), key);
        assertEquals(createdKey, key.await());
    }

    @Test
    public void anUnauthorizedListArrivesAsNull() throws Exception {
        Result<ArrayList<Application>> list = new Result<>();
        ApplicationApi.listApplications(activity, "expired-token", list);
        assertNull(list.await());
    }

    /** Callbacks arrive on OkHttp's threads; await takes the next result or fails. */
    private static final class Result<T> implements ApplicationApi.ApplicationCallback<T> {
        private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);

        @Override
        public void onSuccess(T result) {
            results.add(new Object[]{result});
        }

        @Override
        public void onFailure(Exception exception) {
            results.add(new Object[]{exception});
        }

        @SuppressWarnings("unchecked")
        T await() throws InterruptedException {
            Object[] result = results.poll(10, TimeUnit.SECONDS);
            assertTrue("no result", result != null && !(result[0] instanceof Exception));
            return (T) result[0];
        }
    }
}
