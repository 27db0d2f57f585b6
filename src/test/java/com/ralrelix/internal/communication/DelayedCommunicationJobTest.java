/*
 * Checks the job that delivers time-triggered communications. An alarm on the SDK's job manager
 * delivers only those already due, once, to the registered listeners, removes them from the store,
 * and records analytics with the TIME trigger type. A second case builds the job directly with a
 * dispatcher that throws, and checks that the due communication stays stored when delivery fails.
 */
package com.ralrelix.internal.communication;

import static com.ralrelix.android.SdkFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.android.util.SystemClock;
import com.ralrelix.internal.communication.services.CommunicationListener;
import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.locator.SdkStart;
import com.ralrelix.locator.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DelayedCommunicationJobTest {
    /**
     * A thread-safe list, because await polls it while the listener adds to it.
     */
    private final List<String> delivered = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() {
        // Stops the fake server that SdkStart started for the test.
        SdkStart.server.stop();
    }

    /**
     * Builds a time-triggered communication with the given identifier that falls due at the given
     * time in epoch milliseconds.
     */
    private static ScheduledCommunication scheduled(String id, long time) {
        InternalCommunication communication = new InternalCommunication();
        communication.setIdentifier(id);
        communication.setType(InternalCommunication.CommunicationType.TIME_TRIGGERED);
        return new ScheduledCommunication(communication, time);
    }

    @Test
    public void dueCommunicationsAreDeliveredOnceAndRemoved() throws Exception {
        ServiceLocator sdk = SdkStart.start();
        CommunicationListener listener = new CommunicationListener() {
            @Override
            public void onDelivered(List<InternalCommunication> communications, List<InternalCommunication> delivery) {
                for (InternalCommunication communication : communications) {
                    delivered.add(communication.getIdentifier());
                }
            }
        };
        sdk.communicationManager.listeners.register(listener);
        // "due" fell due one second ago, while "later" is an hour (3600000 ms) ahead, so only
        // "due" qualifies.
        long now = System.currentTimeMillis();
        sdk.scheduledCommunicationStore.put(scheduled("due", now - 1000));
        sdk.scheduledCommunicationStore.put(scheduled("later", now + 3600000));

        // Delivery runs asynchronously after the alarm, so the test waits for the listener.
        sdk.jobManager.onAlarm();
        await(() -> delivered.size() == 1);

        Iterator<ScheduledCommunication> left = sdk.scheduledCommunicationStore.getScheduledCommunications();
        assertEquals("later", left.next().getId());
        assertFalse(left.hasNext());
        assertEquals("due", delivered.get(0));
        // The first analytics event marks the delivery as time-triggered.
        assertEquals("TIME", sdk.analytics.recorder.events.get(0).getAttributes().get("TRIGGER_TYPE"));

        // a failed dispatch leaves the due communication stored for the next run
        sdk.scheduledCommunicationStore.remove("later");
        sdk.scheduledCommunicationStore.put(scheduled("failed", now - 1000));
        try {
            // The job gets a dispatcher lambda that always throws, and execute is expected to pass
            // the IOException on.
            new DelayedCommunicationJob(new PreferencesStore(RuntimeEnvironment.getApplication().getSharedPreferences("jobs", 0)),
                    new SystemClock(), sdk.scheduledCommunicationStore, due -> {
                        throw new IOException("down");
                    }).execute();
            fail();
        } catch (IOException expected) {
        }
        // The failed communication is still stored for the next run.
        assertEquals("failed", sdk.scheduledCommunicationStore.getScheduledCommunications().next().getId());
    }
}
