package com.ralrelix.internal.place;

import com.ralrelix.android.jobs.JobManager;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.LocationService;
import com.ralrelix.internal.places.InternalPlace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DelayPlaceEventScheduler {
    private static final Logger LOG = LoggerFactory.getLogger(DelayPlaceEventScheduler.class.getName());
    LocationService locationService;
    public DelayPlaceEventStore store;
    public DelayedPlaceEventJob eventJob;
    public JobManager jobManager;

    public DelayPlaceEventScheduler(LocationService locationService, DelayPlaceEventStore store, JobManager jobManager) {
        this.locationService = locationService;
        this.store = store;
        this.jobManager = jobManager;
    }

    /**
     * Stores the event for later firing when its place has a nonzero entry delay. Returns true
     * only then; null events, zero delays and events that cannot be stored return false and are
     * left to the caller.
     */
    public final boolean scheduleEntry(InternalPlaceEvent event, String transmitterIdentifier) {
        InternalPlace place = null;
        boolean delayedEvent = false;
        if (event != null) {
            place = event.getInternalPlace();
            if (place.getEntryDelayInSeconds() != 0) {
                delayedEvent = true;
            }
        }

        if (delayedEvent) {
            DelayPlaceEvent delayPlaceEvent = new DelayPlaceEvent(event.getPlaceUuid());
            delayPlaceEvent.setPlaceEvent(event);
            // Example: a 30 s delay gives now + 30 000 ms. Multiplying by 1000L makes the product
            // long, so large delays in seconds do not overflow int.
            delayPlaceEvent.setScheduledTime(System.currentTimeMillis() + event.getInternalPlace().getEntryDelayInSeconds() * 1000L);
            delayPlaceEvent.setTransmitterIdentifier(transmitterIdentifier);

            try {
                store.put(delayPlaceEvent);
                // Rescheduled after the put so the newly stored time is visible when jobs are
                // rescheduled.
                jobManager.reschedule();
            } catch (IOException e) {
                // an event that cannot be stored is left to the caller, as if it had no delay
                delayedEvent = false;
            }
        }
        return delayedEvent;
    }

    /**
     * Keeps events whose place still lists the transmitter that triggered them as currently in
     * range, in input order; an empty list gives an empty list.
     */
    public static List<DelayPlaceEvent> filterCurrentlyAtBeacon(List<DelayPlaceEvent> events) {
        List<DelayPlaceEvent> eventsToFire = new ArrayList<DelayPlaceEvent>();
        for (DelayPlaceEvent event : events) {
            if (event.getPlaceEvent().getInternalPlace().isCurrentlyAtBeacon(event.getTransmitterIdentifier())) {
                eventsToFire.add(event);
            }
        }
        return eventsToFire;
    }
}
