/*
 * Wraps a begin and end pair on the location service: the constructor calls beginDelivery and
 * release calls endDelivery. Every context that was built must therefore be released, normally in
 * a finally block, or the delivery stays open.
 */
package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.LocationService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Holds the location service's delivery from its creation until release, so listeners hear of one
 * delivery at a time. The place event is null for deliveries outside a place event.
 */
final class DeliveryContext {
    private final LocationService locationService;
    private final List<InternalCommunication> communications;

    DeliveryContext(LocationService locationService, List<InternalCommunication> communications,
                    InternalPlaceEvent placeEvent) throws InterruptedException, TimeoutException {
        // Begun first: if it times out or is interrupted, the constructor throws, no context
        // exists, and there is nothing to release.
        locationService.beginDelivery();
        this.locationService = locationService;
        // Listeners get a read-only view; changes to the passed list still show through it.
        this.communications = Collections.unmodifiableList(communications);
    }

    List<InternalCommunication> getDeliveryInfo() {
        return communications;
    }

    void release() {
        locationService.endDelivery();
    }
}
