/*
 * Callback for place events, with a separate method for arrivals, departures, dwells and plain
 * location changes.
 */
package com.ralrelix.internal.location.services;

/**
 * Hears the place and location events of the LocationService.
 */
public interface PlaceEventListener {
    void onArrival(InternalPlaceEvent arrival);

    void onDeparture(InternalPlaceEvent departure);

    void onDwell(InternalPlaceEvent dwell);

    void onLocationEvent(LocationEvent locationEvent);
}
