/*
 * Checks how AppService keys the SDK from the stored app key. With its bundled settings, it writes
 * every base URL to the SDK's preferences pointing at the rule's server, then registers there.
 * ProdAppService hides the assets to force the PROD path, which sets the API key with no base
 * URLs. Without an app key the service stops itself, and destroying it cancels its sightings
 * listener's timer.
 */
package com.ralrelix.beaconmanager.services;

import static com.ralrelix.beaconmanager.ScreenFixture.app;
import static com.ralrelix.beaconmanager.ScreenFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    @Rule
    public final ScreenFixture fixture = new ScreenFixture();

    @Test
    public void keysTheSdkWithEveryBaseUrlOfTheCustomEnvironment() throws Exception {
        PreferenceStore.setAppApiKey(app(), ScreenFixture.APP_KEY);
        // Only create is needed, because the SDK preferences are read right after it.
        Robolectric.buildService(AppService.class).create();
        SharedPreferences sdk = app().getSharedPreferences("com.ralrelix.persistence", 0);
        for (String key : new String[]{"Context_Base_Url", "Proximity_Base_Url", "Beacon_Resolve_Base_Url",
                "Place_Bubble_Base_Url", "Sighting_Base_Url", "Registration_Base_Url", "Communicate_Search_Base_Url",
                "Sdk_Configuration_Base_Url", "Analytics_Base_Url", "Experience_Base_Url", "Sdk_Info_Base_Url"}) {
            // Each URL is the local server's port with a trailing slash; the key is the assertion
            // message, so a failure names it.
            assertEquals(key, "http://localhost:" + fixture.server.port + "/", sdk.getString(key, null));
        }
        // Registration completes asynchronously, so the test polls the server's registry for it.
        waitFor("registration", () -> fixture.server.registry.getAsJsonArray("registrations").size() == 1);
        assertEquals(ScreenFixture.APP_KEY, fixture.server.registry.getAsJsonArray("registrations").get(0)
                .getAsJsonObject().get("apiKey").getAsString());
    }

    // Without the bundled settings the environment is PROD: the SDK is keyed through setApiKey,
    // with no base URL overrides.
    public static class ProdAppService extends AppService {
        /**
         * Null assets leave the service without its bundled settings.
         */
        @Override
        public android.content.res.AssetManager getAssets() {
            return null;
        }
    }

    @Test
    public void keysTheSdkWithoutBaseUrlsInProd() {
        PreferenceStore.setAppApiKey(app(), ScreenFixture.APP_KEY);
        AppService service = Robolectric.buildService(ProdAppService.class).create().get();
        SharedPreferences sdk = app().getSharedPreferences("com.ralrelix.persistence", 0);
        assertNull(sdk.getString("Registration_Base_Url", null));
        assertEquals(ScreenFixture.APP_KEY, sdk.getString("Api_Key", null));
        // The beacon manager is still created on the PROD path.
        assertTrue(service.beaconManager != null);
    }

    @Test
    public void stopsItselfWithoutAnAppKey() {
        // No app key was stored, so create ends by stopping the service and no beacon manager is
        // made.
        AppService service = Robolectric.buildService(AppService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.beaconManager);
    }

    @Test
    public void destroyingTheServiceStopsItsSightingsChecker() {
        PreferenceStore.setAppApiKey(app(), ScreenFixture.APP_KEY);
        // An app key is stored so the sightings listener exists, and destroy runs right after
        // create.
        AppService service = Robolectric.buildService(AppService.class).create().destroy().get();
        // A cancelled timer refuses new tasks.
        assertThrows(IllegalStateException.class, () -> service.sightingListener.timer.schedule(new TimerTask() {
            public void run() {}
        }, 0));
    }
}
