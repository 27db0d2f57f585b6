/*
 * start blocks until registration properties are stored, so callers can use registration-dependent
 * URLs and services at once. The server is kept in a static field; tests stop it in tear-down and
 * may replace it with a new one. event builds place events with an optional beacon in range, which
 * lets scheduler tests choose whether a delayed entry fires.
 */
package com.ralrelix.locator;

import static com.ralrelix.android.SdkFixture.await;

import com.ralrelix.android.Gimbal;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the stand-in server and the SDK with every base URL at the server, and waits until the
 * SDK has registered; builds place events.
 */
public final class SdkStart {
    /**
     * Shared by the tests and their fixtures; each test's tear-down stops whichever server is here
     * at the time.
     */
    public static StandInServer server;

    public static ServiceLocator start() throws Exception {
        server = StandInServer.start();
        Map<String, String> urls = new HashMap<String, String>();
        // Every listed base URL points at the one local server.
        for (String key : new String[] {"Registration_Base_Url", "Context_Base_Url", "Communicate_Search_Base_Url", "Analytics_Base_Url"}) {
            urls.put(key, "http://localhost:" + server.port + "/");
        }
        // The server accepts the first API key it lists, so registration succeeds.
        Gimbal.setApiKeyWithOptions(RuntimeEnvironment.getApplication(),
                server.registry.getAsJsonArray("sdkApiKeys").get(0).getAsString(), urls);
        final ServiceLocator sdk = ServiceLocator.getInstance();
        // Registration runs asynchronously, so this polls until its properties are stored.
        await(() -> sdk.persistenceStore.getRegistrationProperties() != null);
        return sdk;
    }

    /** An event at the place, with the beacon in range unless it is null. */
    public static InternalPlaceEvent event(String placeUuid, InternalPlaceEvent.InternalPlaceEventType type,
                                           int entryDelaySeconds, String beaconInRange) {
        InternalPlace place = new InternalPlace();
        place.setUuid(placeUuid);
        place.setVisitID("visit-1");
        place.setEntryDelayInSeconds(entryDelaySeconds);
        // A null beacon leaves the place with no beacon in range, so a delayed entry for it is
        // dropped when due.
        if (beaconInRange != null) {
            place.addBeaconIdCurrentlyIn(beaconInRange);
        }
        return new InternalPlaceEvent(place, type, 1000, 2000, 32.7, -117.1);
    }
}
