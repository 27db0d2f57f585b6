/*
 * Routes place events to the registered listeners. Arrivals that the DelayPlaceEventScheduler
 * accepts are held back and fire later through handlePlaceEvents. It also writes communications
 * into the app-wide communication store, and guards delivery with a one-permit semaphore that
 * callers take with beginDelivery and return with endDelivery.
 */
package com.ralrelix.internal.location.services;

import com.ralrelix.internal.AppSettings;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.place.DelayPlaceEvent;
import com.ralrelix.internal.place.DelayPlaceEventScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The place engine: hands place events to its listeners, holds back arrivals at places with an
 * entry delay until the DelayedPlaceEventJob fires them, and lets one delivery of communications
 * run at a time.
 */
public class LocationService {

    /**
     * Copy-on-write, so a listener added while an event fires is not called for that event, and
     * iterating needs no lock.
     */
    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<PlaceEventListener>();
    /**
     * One permit, so at most one delivery holds it between beginDelivery and endDelivery.
     */
    private final Semaphore delivery = new Semaphore(1);
    /**
     * Public and may be null; while it is null, every arrival fires at once.
     */
    public DelayPlaceEventScheduler scheduler;

    /**
     * Only adds the listener; it is first called with the next event.
     */
    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    /**
     * An arrival at a place with an entry delay is stored by the scheduler for later firing;
     * every other event reaches the listeners at once.
     */
    public void handlePlaceEvent(InternalPlaceEvent event, String transmitterIdentifier) {
        // Departures never reach the scheduler. An arrival fires now when there is no scheduler or
        // when scheduleEntry returns false.
        if (event.getEventType() == InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT
                && scheduler != null && scheduler.scheduleEntry(event, transmitterIdentifier)) {
            return;
        }
        fire(event);
    }

    /**
     * Fires delayed entries that are due.
     */
    public void handlePlaceEvents(List<DelayPlaceEvent> events) {
        for (DelayPlaceEvent event : events) {
            // Each delayed entry fires its stored event with the same routing as a direct one, so
            // a stored departure would still go to onDeparture.
            fire(event.getPlaceEvent());
        }
    }

    private void fire(InternalPlaceEvent event) {
        for (PlaceEventListener listener : listeners) {
            // Only onArrival and onDeparture are called here; any type other than ARRIVE_EVENT is
            // treated as a departure.
            if (event.getEventType() == InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT) {
                listener.onArrival(event);
            } else {
                listener.onDeparture(event);
            }
        }
    }

    /**
     * Keeps the communications in the app-wide store, where clicks look them up.
     */
    public void registerCommunications(List<InternalCommunication> communications) {
        for (InternalCommunication communication : communications) {
            AppSettings.getInstance().communicationStore.put(communication);
        }
    }

    /**
     * Waits at most 10 s for the delivery running now to end.
     */
    public void beginDelivery() throws InterruptedException, TimeoutException {
        // tryAcquire returns false after 10 s without a permit, which becomes a TimeoutException;
        // an interrupt while waiting throws InterruptedException instead.
        if (!delivery.tryAcquire(10, TimeUnit.SECONDS)) {
            throw new TimeoutException("another delivery is running");
        }
    }

    public void endDelivery() {
        // Call only after a successful beginDelivery, for example in a finally block; each extra
        // release adds a permit and would let two deliveries overlap.
        delivery.release();
    }
}
