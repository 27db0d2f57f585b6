/*
 * Drives the proximity sighting processor end to end. Advertised payloads are queued on the
 * analytics executor, with repeats of a recently sighted payload throttled. Each sighting is
 * uploaded to the server once and then removed. While the server is stopped, a failed upload keeps
 * its sighting, and it is sent with the next upload after a new server starts. A session-delete
 * broadcast empties the queue, and a repeated payload whose cached sighting has no date is still
 * queued.
 */
package com.ralrelix.proximity.core.sighting;

import static com.ralrelix.android.SdkFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.ralrelix.android.SdkFixture;
import com.ralrelix.locator.SdkStart;
import com.ralrelix.locator.ServiceLocator;
import com.ralrelix.proximity.ResultCallback;
import com.ralrelix.standin.AdvertisingBeacon;
import com.ralrelix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SightingProcessorImplTest {
    /**
     * Set at the start of the test and also used by send.
     */
    private SightingProcessorImpl processor;

    @After
    public void tearDown() {
        SdkStart.server.stop();
    }

    @Test
    public void queuesOnePayloadPer10SecondsUploadsEachOnceKeepsOnFailureForTheNextAndSessionDeleteEmpties() throws Exception {
        SdkFixture.startListening();
        processor = ServiceLocator.getInstance().sightingProcessor;
        JsonArray uploaded = SdkStart.server.registry.getAsJsonArray("sightings");
        // two beacons in range, queued back to back: each sighting reaches the server once
        CountDownLatch queueing = new CountDownLatch(1);
        processor.analyticsExecutor.submit(() -> {
            queueing.await();
            return null;
        });
        AdvertisingBeacon first = AdvertisingBeacon.proximity("C0:FF:EE:00:00:03", "00000000000000A1", 3, 60);
        first.advertise(-60);
        AdvertisingBeacon.proximity("C0:FF:EE:00:00:05", "00000000000000A3", 3, 60).advertise(-70);
        queueing.countDown();
        // Waits for a no-op task so that work submitted earlier on the executor has finished.
        processor.analyticsExecutor.submit(() -> null).get();
        await(() -> processor.getQueueSize() == 0 && uploaded.size() >= 2);
        Thread.sleep(300); // time for a repeated upload to arrive
        assertEquals(2, uploaded.size());
        // The expected payload is 01, then the beacon id, then 03 and 3C, which are the arguments
        // 3 and 60 written in hex.
        assertEquals("0100000000000000A1033C", uploaded.get(0).getAsJsonObject().get("payload").getAsString());
        assertEquals("0100000000000000A3033C", uploaded.get(1).getAsJsonObject().get("payload").getAsString());

        SdkStart.server.stop();
        // Of these two advertisements only one sighting is queued, because first's payload was
        // just sighted.
        first.advertise(-60);
        AdvertisingBeacon.proximity("C0:FF:EE:00:00:04", "00000000000000A2", 3, 60).advertise(-66);
        processor.analyticsExecutor.submit(() -> null).get();
        assertEquals(1, processor.getQueueSize());
        // With no server the upload fails with status 0, and the sighting stays queued.
        assertEquals("failure 0", send());
        assertEquals(1, processor.getQueueSize());

        // the failed upload's sighting goes with the next one
        SdkStart.server = StandInServer.start();
        AdvertisingBeacon.proximity("C0:FF:EE:00:00:06", "00000000000000A4", 3, 60).advertise(-70);
        await(() -> processor.getQueueSize() == 0);
        // The new server receives two sightings: the one kept from the failed upload and the one
        // from the A4 beacon.
        assertEquals(2, SdkStart.server.registry.getAsJsonArray("sightings").size());

        SdkStart.server.stop();
        AdvertisingBeacon.proximity("C0:FF:EE:00:00:07", "00000000000000A5", 3, 60).advertise(-70);
        processor.analyticsExecutor.submit(() -> null).get();
        assertEquals(1, processor.getQueueSize());
        // Idling the main looper runs the broadcast receiver, so the queue is empty by the next
        // assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, processor.getQueueSize());

        // a repeat of a payload whose cached sighting has no date is queued
        processor.process(StandInServer.GSON.fromJson("{\"payload\":\"00000000000000B1\"}", Sighting.class));
        processor.process(new Sighting("00000000000000B1", -70, 3, "01", "3C"));
        processor.analyticsExecutor.submit(() -> null).get();
        assertEquals(2, processor.getQueueSize());
    }

    /** Uploads the queue and tells how the upload ended. */
    private String send() throws InterruptedException {
        // Capacity 1 suffices because the upload ends in exactly one callback.
        final BlockingQueue<String> result = new ArrayBlockingQueue<String>(1);
        processor.sendSightings(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                result.add("success");
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                result.add("failure " + statusCode);
            }
        });
        // Returns null if no callback arrives within 5 seconds, which fails the caller's
        // assertion.
        return result.poll(5, TimeUnit.SECONDS);
    }
}
