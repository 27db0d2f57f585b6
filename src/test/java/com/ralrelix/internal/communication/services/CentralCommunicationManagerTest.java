/*
 * Checks the central communication manager through place events and notification clicks. A place
 * arrival or departure delivers its communications to the registered listeners and records
 * CONTENT_DELIVERED analytics, unless communication is switched off in the persistence
 * preferences. A click broadcast records CONTENT_CLICKED, tells the listeners, and opens a link at
 * most once. With no listener and no link, a click starts the app's launcher activity.
 * Notification creation returns the builder that a listener supplies through onNotify.
 */
package com.ralrelix.internal.communication.services;

import static com.ralrelix.internal.location.services.InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT;
import static com.ralrelix.internal.location.services.InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT;
import static com.ralrelix.android.SdkFixture.await;
import static com.ralrelix.locator.SdkStart.event;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.qsl.faar.protocol.analytics.ClientEvent;
import com.ralrelix.internal.AppSettings;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.locator.SdkStart;
import com.ralrelix.locator.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CentralCommunicationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceLocator sdk;
    /**
     * Listener callbacks are recorded in thread-safe lists, because await polls them while
     * deliveries arrive.
     */
    private final List<PlaceEventInfo> arrivals = new CopyOnWriteArrayList<PlaceEventInfo>();
    private final List<PlaceEventInfo> departures = new CopyOnWriteArrayList<PlaceEventInfo>();
    private final List<List<InternalCommunication>> clicks = new CopyOnWriteArrayList<List<InternalCommunication>>();
    /**
     * The one builder the listener hands back from onNotify, so the test can check identity later.
     */
    private final Notification.Builder builder = new Notification.Builder(app);
    /**
     * Records arrivals, departures and clicks. onNotify fills the AtomicReference out-parameter
     * with the shared builder.
     */
    private final CommunicationListener listener = new CommunicationListener() {
        @Override
        public void onArrive(PlaceEventInfo info, List<InternalCommunication> delivery) {
            arrivals.add(info);
        }

        @Override
        public void onDepart(PlaceEventInfo info, List<InternalCommunication> delivery) {
            departures.add(info);
        }

        @Override
        public void onClicked(List<InternalCommunication> communications) {
            clicks.add(communications);
        }

        @Override
        public void onNotify(InternalCommunication c, PlaceEventInfo info, int drawable, AtomicReference<Notification.Builder> b) {
            b.set(builder);
        }
    };

    @Before
    public void setUp() throws Exception {
        sdk = SdkStart.start();
    }

    @After
    public void tearDown() {
        SdkStart.server.stop();
    }

    /**
     * Collects the CONTENT_ID attribute of every recorded analytics event of one type, in
     * recording order.
     */
    private List<String> contentIds(String type) {
        List<String> ids = new ArrayList<String>();
        for (ClientEvent event : sdk.analytics.recorder.events) {
            if (event.getType().equals(type)) {
                ids.add(event.getAttributes().get("CONTENT_ID"));
            }
        }
        return ids;
    }

    private static List<String> ids(List<InternalCommunication> communications) {
        List<String> ids = new ArrayList<String>();
        for (InternalCommunication communication : communications) {
            ids.add(communication.getIdentifier());
        }
        return ids;
    }

    /**
     * Simulates tapping a notification by broadcasting the click action with the communication
     * ids. Idling the main looper runs the receiver before the test asserts.
     */
    private void click(String... ids) {
        app.sendBroadcast(new Intent("com.ralrelix.internal.communication.COMMUNICATION_CLICKED_INTENT_ACTION")
                .putExtra("COMMUNICATION_IDS_KEY", ids));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placeEventsDeliverTheirCommunicationsToTheListeners() throws Exception {
        sdk.communicationManager.listeners.register(listener);

        // The arrival is handled asynchronously, so the test waits for the listener.
        sdk.locationService.handlePlaceEvent(event("lobby", ARRIVE_EVENT, 0, "T1"), "T1");
        await(() -> arrivals.size() == 1);
        assertEquals("lobby", arrivals.get(0).place.getUuid());
        // Both the listener and the analytics see lobby-welcome before lobby-offer.
        assertEquals(Arrays.asList("lobby-welcome", "lobby-offer"), ids(arrivals.get(0).communications));
        assertEquals(Arrays.asList("lobby-welcome", "lobby-offer"), contentIds("CONTENT_DELIVERED"));
        // The first recorded event carries the trigger attributes: the place id, the PLACE trigger
        // type and the visit id.
        ClientEvent delivered = sdk.analytics.recorder.events.get(0);
        assertEquals("lobby", delivered.getAttributes().get("TRIGGER_ID"));
        assertEquals("PLACE", delivered.getAttributes().get("TRIGGER_TYPE"));
        assertEquals("visit-1", delivered.getAttributes().get("VISIT_ID"));

        sdk.locationService.handlePlaceEvent(event("lobby", DEPART_EVENT, 0, null), "T1");
        await(() -> departures.size() == 1);
        assertEquals(Arrays.asList("lobby-goodbye"), ids(departures.get(0).communications));
        // The departure info carries its departure time, 2000 ms.
        assertEquals(2000, departures.get(0).departureTimeMillis);

        // Turning off the Communication_Enabled flag in the persistence preferences stops
        // delivery. Another arrival must record no analytics and call no listener.
        app.getSharedPreferences("com.ralrelix.persistence", 0).edit().putBoolean("Communication_Enabled", false).commit();
        sdk.locationService.handlePlaceEvent(event("lobby", ARRIVE_EVENT, 0, "T1"), "T1");
        // Still three events: the arrival's two deliveries plus the departure's one.
        assertEquals(3, sdk.analytics.recorder.events.size());
        assertEquals(1, arrivals.size());
    }

    @Test
    public void clickIsRecordedAndToldToTheListenersAndOpensASharedLinkOnce() throws Exception {
        sdk.communicationManager.listeners.register(listener);
        sdk.locationService.handlePlaceEvent(event("lobby", ARRIVE_EVENT, 0, "T1"), "T1");
        await(() -> arrivals.size() == 1);

        // Clicks both arrival communications in a single broadcast.
        click("lobby-welcome", "lobby-offer");

        assertEquals(Arrays.asList("lobby-welcome", "lobby-offer"), contentIds("CONTENT_CLICKED"));
        assertEquals(Arrays.asList("lobby-welcome", "lobby-offer"), ids(clicks.get(0)));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only lobby-welcome's content link is opened.
        assertEquals("http://localhost:18080/content/lobby-welcome", opened.getDataString());
        // No second activity starts, so the link is opened once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickWithNoListenerAndNoLinkStartsTheApp() throws Exception {
        // No listener is registered. The test waits until the departure's communication is in the
        // store, so the click below can find it.
        sdk.locationService.handlePlaceEvent(event("lobby", DEPART_EVENT, 0, null), "T1");
        await(() -> AppSettings.getInstance().communicationStore.get("lobby-goodbye") != null);

        // Registers a main/launcher activity, so the package manager can resolve the app's launch
        // intent.
        ComponentName launcher = new ComponentName(app, "com.ralrelix.beaconmanager.ui.activities.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        click("lobby-goodbye");

        // With no listener and no link, the click starts the launcher activity.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void notificationsCarryTheBuilderTheListenersFilled() {
        sdk.communicationManager.listeners.register(listener);
        InternalCommunication first = new InternalCommunication();
        first.setIdentifier("a");
        InternalCommunication second = new InternalCommunication();
        second.setIdentifier("b");
        List<InternalCommunication> communications = Arrays.asList(first, second);

        List<NotificationEntry> entries = sdk.communicationManager.createNotifications(communications, event("lobby", ARRIVE_EVENT, 0, "T1"), 0);

        // The entries keep the communications' order.
        assertArrayEquals(new String[] {"a", "b"}, NotificationHelper.getIdentifiers(entries));
        // The entries carry the very builder the listener set in onNotify.
        assertSame(builder, entries.get(1).builder);
        assertFalse(NotificationHelper.hasNoBuilders(entries));
        assertEquals(Arrays.asList("a", "b"), contentIds("CONTENT_NOTIFIED"));
        // without a place event, only the listeners' onNotify without place info is called
        assertTrue(NotificationHelper.hasNoBuilders(sdk.communicationManager.createNotifications(communications, null, 0)));
    }
}
