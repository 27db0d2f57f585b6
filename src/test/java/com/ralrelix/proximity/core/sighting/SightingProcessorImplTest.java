package com.ralrelix.proximity.core.sighting;

import static com.ralrelix.android.SdkFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.ralrelix.android.SdkFixture;
import com.ralrelix.locator.ServiceLocator;
import com.ralrelix.proximity.ResultCallback;
import com.ralrelix.standin.AdvertisingBeacon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SightingProcessorImplTest {
    private SightingProcessorImpl processor;

    @After
    public void tearDown() {
        SdkFixture.server.stop();
    }

    @Test
    public void queuesOnePayloadPer10SecondsUploadsOnSuccessKeepsOnFailureAndSessionDeleteEmpties() throws Exception {
        SdkFixture.startListening();
        processor = ServiceLocator.getInstance().sightingProcessor;
        JsonArray uploaded = SdkFixture.server.registry.getAsJsonArray("sightings");
        AdvertisingBeacon first = AdvertisingBeacon.proximity("C0:FF:EE:00:00:03", "00000000000000A1", 3, 60);
        first.advertise(-60);
        processor.analyticsExecutor.submit(() -> null).get();
        await(() -> processor.getQueueSize() == 0);
        assertEquals(1, uploaded.size());
        assertEquals("0100000000000000A1033C", uploaded.get(0).getAsJsonObject().get("payload").getAsString());

        SdkFixture.server.stop();
        first.advertise(-60);
        AdvertisingBeacon.proximity("C0:FF:EE:00:00:04", "00000000000000A2", 3, 60).advertise(-66);
        processor.analyticsExecutor.submit(() -> null).get();
        assertEquals(1, processor.getQueueSize());
        assertEquals("failure 0", send());
        assertEquals(1, processor.getQueueSize());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, processor.getQueueSize());
    }

    /** Uploads the queue and tells how the upload ended. */
    private String send() throws InterruptedException {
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
        return result.poll(5, TimeUnit.SECONDS);
    }
}
