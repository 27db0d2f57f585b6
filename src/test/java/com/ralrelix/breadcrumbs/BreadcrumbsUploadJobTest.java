/*
 * Checks the breadcrumb upload job against the fake server that SdkStart starts. Without
 * registration properties, nothing is sent and the stored fix stays. With them, the fix is posted
 * as an event carrying the application instance identifier and is removed from the store. When the
 * server is down, execute throws and the new fix stays stored for a later run.
 */
package com.ralrelix.breadcrumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.internal.persistance.PersistenceSettings;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.internal.rest.context.DefaultPathBuilder;
import com.ralrelix.location.established.Fix;
import com.ralrelix.locator.SdkStart;
import com.ralrelix.locator.ServiceLocator;
import com.ralrelix.protocol.BCFix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BreadcrumbsUploadJobTest {

    @Test
    public void breadcrumbsAreSentEncodedWithTheAppInstanceAndDeletedOnlyOnSuccess() throws Exception {
        ServiceLocator sdk = SdkStart.start();
        BreadcrumbStore store = sdk.breadcrumbStore;
        // The job is built from the started SDK's own stores, clock, path builder and REST
        // invoker, plus a separate preferences store.
        BreadcrumbsUploadJob job = new BreadcrumbsUploadJob(store, new PersistenceSettings(sdk.persistenceStore),
                sdk.persistenceStore, new PreferencesStore(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0)),
                sdk.clock, new DefaultPathBuilder(sdk.persistenceStore), sdk.restInvoker);
        store.storage.put(new BCFix("b1", new Fix(32.7, -117.1, 5000, "UTC")));
        // The fake server records each event it receives in this array.
        JsonArray events = SdkStart.server.registry.getAsJsonArray("events");

        // The registration is kept so it can be put back after the run without it.
        RegistrationProperties registration = sdk.persistenceStore.getRegistrationProperties();
        sdk.persistenceStore.setRegistrationProperties(null);
        job.execute();
        // Nothing is sent and the fix stays stored.
        assertEquals(0, events.size());
        assertEquals(1, store.getAll().size());

        sdk.persistenceStore.setRegistrationProperties(registration);
        job.execute();
        JsonObject event = events.get(0).getAsJsonObject();
        assertEquals(registration.getApplicationInstanceIdentifier(), event.get("appInstance").getAsString());
        // The event carries the fix as stored at 362, with time 5000 and longitude -117.1.
        assertEquals(5000, event.getAsJsonObject("fix").get("time").getAsLong());
        assertEquals(-117.1, event.getAsJsonObject("fix").get("longitude").getAsDouble(), 1e-9);
        assertEquals(0, store.getAll().size());

        store.storage.put(new BCFix("b2", new Fix(32.7, -117.1, 6000, "UTC")));
        // With the server stopped, the upload fails. Any exception is accepted, and the fix must
        // not be deleted.
        SdkStart.server.stop();
        try {
            job.execute();
            fail();
        } catch (Exception expected) {
        }
        assertEquals(1, store.getAll().size());
    }
}
