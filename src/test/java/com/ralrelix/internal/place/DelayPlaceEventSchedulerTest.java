/*
 * Tests entry delays on place arrivals. An arrival with a delay is held in the scheduler's store,
 * together with its beacon and due time, instead of reaching listeners. When the job manager's
 * alarm finds the event due, it is delivered only if that beacon is among the place's beacons in
 * range; otherwise it is dropped. A cleanup job deletes stored events already past due without
 * delivering them. Each test starts the SDK against the local server and records the place ids of
 * delivered arrivals.
 */
package com.ralrelix.internal.place;

import static com.ralrelix.internal.location.services.InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT;
import static com.ralrelix.android.SdkFixture.await;
import static com.ralrelix.locator.SdkStart.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.LocationEvent;
import com.ralrelix.internal.location.services.PlaceEventListener;
import com.ralrelix.locator.SdkStart;
import com.ralrelix.locator.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DelayPlaceEventSchedulerTest {
    private ServiceLocator sdk;
    private DelayPlaceEventStore store;
    /**
     * Filled by the listener and read by the test; the await below shows that delivery can finish
     * after the triggering call returns.
     */
    private final List<String> arrivals = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        sdk = SdkStart.start();
        store = sdk.delayPlaceEventScheduler.store;
        sdk.locationService.addListener(new PlaceEventListener() {
            public void onArrival(InternalPlaceEvent arrival) {
                arrivals.add(arrival.getPlaceUuid());
            }

            public void onDeparture(InternalPlaceEvent departure) {
            }

            public void onDwell(InternalPlaceEvent dwell) {
            }

            public void onLocationEvent(LocationEvent locationEvent) {
            }
        });
    }

    @After
    public void tearDown() {
        SdkStart.server.stop();
    }

    /**
     * Rewrites a stored event's due time so that a test can make it due without waiting. The event
     * must already be in the store, or get returns nothing to update.
     */
    private void makeDue(String id, long scheduledTime) throws Exception {
        DelayPlaceEvent event = store.get(id);
        event.setScheduledTime(scheduledTime);
        store.put(event);
    }

    @Test
    public void delayedEntryFiresWhenDueOnlyWhileItsBeaconIsInRange() throws Exception {
        // With a zero delay scheduleEntry returns false and stores nothing, so the arrival is not
        // held.
        assertFalse(sdk.delayPlaceEventScheduler.scheduleEntry(event("hall", ARRIVE_EVENT, 0, "T1"), "T1"));
        assertNull(store.get("hall"));

        // Both arrivals have a 30-second delay. lobby has T1 in range and is reported with T1;
        // garden has no beacon in range and is reported with T2.
        sdk.locationService.handlePlaceEvent(event("lobby", ARRIVE_EVENT, 30, "T1"), "T1");
        sdk.locationService.handlePlaceEvent(event("garden", ARRIVE_EVENT, 30, null), "T2");
        DelayPlaceEvent stored = store.get("lobby");
        assertEquals("T1", stored.getTransmitterIdentifier());
        // The due time is about 30 s times 1000 = 30000 ms ahead, allowing 1000 ms for the time
        // taken to get here.
        assertEquals(30000, stored.getScheduledTime() - System.currentTimeMillis(), 1000);
        assertEquals(0, arrivals.size());

        // A due time of 0 is in the past, so both events are due when the alarm fires.
        makeDue("lobby", 0);
        makeDue("garden", 0);
        sdk.jobManager.onAlarm();

        // lobby is delivered because T1 is in its range. garden leaves the store with no arrival
        // because T2 is not among its beacons.
        await(() -> arrivals.size() == 1 && store.get("garden") == null);
        assertEquals("lobby", arrivals.get(0));
        assertNull(store.get("lobby"));
    }

    @Test
    public void cleanupDeletesPastDueEvents() throws Exception {
        sdk.delayPlaceEventScheduler.scheduleEntry(event("lobby", ARRIVE_EVENT, 30, "T1"), "T1");
        sdk.delayPlaceEventScheduler.scheduleEntry(event("garden", ARRIVE_EVENT, 30, "T1"), "T1");
        // A due time of 1 is long past, while lobby stays about 30 s ahead, so cleanup must tell
        // them apart.
        makeDue("garden", 1);

        // The job gets its own preferences store but shares the SDK's clock and the scheduler's
        // store.
        new DelayedPlaceEventCleanupJob(new PreferencesStore(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0)),
                sdk.clock, store).execute();

        assertNull(store.get("garden"));
        assertNotNull(store.get("lobby"));
        assertEquals(0, arrivals.size());
    }
}
