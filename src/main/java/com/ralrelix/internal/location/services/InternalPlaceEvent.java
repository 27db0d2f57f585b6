/*
 * Carries one place arrival or departure: the place, the event type, the arrival and departure
 * times, and the coordinates. Fields are only set in the constructors, and the getters derive the
 * type name, place id and place uuid from the stored place and enum.
 */
package com.ralrelix.internal.location.services;

import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.proguard.Keep;

/**
 * An arrival at or a departure from a place, with the time and position it happened at. It is kept
 * in the DelayPlaceEventStore while its entry is delayed.
 */
public class InternalPlaceEvent implements Keep {

    public enum InternalPlaceEventType {
        ARRIVE_EVENT, DEPART_EVENT
    }

    private InternalPlace internalPlace;
    private InternalPlaceEventType eventType;
    private long arrivalTimeMillis;
    private long departureTimeMillis;
    private double latitude;
    private double longitude;

    /**
     * Private, so code elsewhere cannot build an empty event; reflection-based readers can still
     * use it to create an instance and fill in its fields.
     */
    private InternalPlaceEvent() {
    }

    public InternalPlaceEvent(InternalPlace internalPlace, InternalPlaceEventType eventType, long arrivalTimeMillis,
                              long departureTimeMillis, double latitude, double longitude) {
        this.internalPlace = internalPlace;
        this.eventType = eventType;
        this.arrivalTimeMillis = arrivalTimeMillis;
        this.departureTimeMillis = departureTimeMillis;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public InternalPlace getInternalPlace() {
        return internalPlace;
    }

    public InternalPlaceEventType getEventType() {
        return eventType;
    }

    public String getEventTypeAsString() {
        // Gives "ARRIVE_EVENT" or "DEPART_EVENT"; a null event type throws NullPointerException
        // here.
        return eventType.name();
    }

    public long getArrivalTimeMillis() {
        return arrivalTimeMillis;
    }

    public long getDepartureTimeMillis() {
        return departureTimeMillis;
    }

    public double getlatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Long getPlaceId() {
        // Reads through to the place, so an event built without one throws NullPointerException
        // here and in getPlaceUuid.
        return internalPlace.getId();
    }

    /**
     * The uuid of the event's place; a delayed entry is stored under it.
     */
    public String getPlaceUuid() {
        return internalPlace.getUuid();
    }
}
