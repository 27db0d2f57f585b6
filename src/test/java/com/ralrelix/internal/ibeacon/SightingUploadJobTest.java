/*
 * Drives iBeacon sightings end to end. Advertisements from a beacon are parsed and throttled into
 * the sighting manager's queue on its executor. The upload job is then due one upload delay after
 * the first queued entry. Running the job posts the queue to the server and empties it. The last
 * part wraps the upload service so that a sighting is queued while a request is in flight, showing
 * that the job removes only what it sent.
 */
package com.ralrelix.internal.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrelix.android.SdkFixture;
import com.ralrelix.locator.SdkStart;
import com.ralrelix.locator.ServiceLocator;
import com.ralrelix.proximity.core.service.protocol.ProtocolSender;
import com.ralrelix.standin.AdvertisingBeacon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SightingUploadJobTest {

    /**
     * SdkStart.server is static and is left running by the start, so each test stops it here.
     */
    @After
    public void tearDown() {
        SdkStart.server.stop();
    }

    @Test
    public void iBeaconAdvertisementIsParsedThrottledQueuedAndUploadedByTheJob() throws Exception {
        SdkFixture.startListening();
        SightingManager manager = ServiceLocator.getInstance().iBeaconSightingManager;
        manager.uploadJob.execute(); // with nothing queued it ends at once
        AdvertisingBeacon beacon = AdvertisingBeacon.iBeacon("C0:FF:EE:00:00:06",
                UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e"), 258, 7, 0xC5);
        // Two advertisements from one beacon give one queued sighting, as asserted below, so the
        // second is throttled.
        beacon.advertise(-70);
        beacon.advertise(-71);
        // Waits for a no-op task on the manager's executor; the assertions rely on it finishing
        // after the parsing work submitted before it.
        manager.executor.submit(() -> null).get();
        assertEquals(1, manager.sightingQueue.size());
        SightingiBeacon sighting = manager.sightingQueue.getAll().get(0);
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", sighting.getUuid());
        assertEquals(258, sighting.getMajor());
        assertEquals(7, sighting.getMinor());
        // the job is due one upload delay after the sighting was queued, and the jobs' alarm is set for it
        long due = manager.sightingQueue.getFirstEntryTime() + manager.store.getUploadDelay();
        assertEquals(due, manager.uploadJob.getNextRunTime());
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Compared with <= rather than == because the next scheduled alarm can belong to another
        // job that is due earlier.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime <= due);

        manager.uploadJob.execute();
        assertEquals(0, manager.sightingQueue.size());
        JsonArray uploaded = SdkStart.server.registry.getAsJsonArray("ibeaconSightings");
        assertEquals(1, uploaded.size());
        JsonObject body = uploaded.get(0).getAsJsonObject();
        assertEquals(258, body.get("major").getAsInt());
        // The measured power was advertised as 0xC5, which is 197 unsigned and 197 - 256 = -59 as
        // a signed byte.
        assertEquals(-59, body.get("measured_power").getAsInt());

        // a sighting queued while an upload is in flight stays for the next upload
        final ProtocolSender sender = manager.uploadService;
        final SightingiBeacon later = new SightingiBeacon("later", 1, 2, -59, -70);
        // The wrapper adds later before delegating, so later is already queued when the request is
        // sent. Afterwards only later remains, so the job removes just the sightings in its
        // request instead of clearing the queue.
        manager.uploadService = (request, callback) -> {
            manager.sightingQueue.add(later);
            sender.send(request, callback);
        };
        manager.sightingQueue.add(sighting);
        manager.uploadJob.execute();
        assertEquals(Arrays.asList(later), manager.sightingQueue.getAll());
    }
}
