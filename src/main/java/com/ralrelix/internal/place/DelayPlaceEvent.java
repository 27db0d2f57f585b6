/*
 * Wraps a delayed arrival with an id, a due time and the identifier of the transmitter that
 * triggered it. The id is fixed at construction, while the other fields are filled in through
 * setters after the object is created.
 */
package com.ralrelix.internal.place;

import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.proguard.Keep;

/**
 * An arrival held back for its place's entry delay, with the time it is due and the transmitter
 * that triggered it.
 */
public class DelayPlaceEvent implements Keep {
    private String id;
    private InternalPlaceEvent placeEvent;
    private long scheduledTime;
    private String transmitterIdentifier;

    /**
     * Private, so other classes must supply an id; reflection-based readers can still create an
     * empty instance.
     */
    private DelayPlaceEvent() {
    }

    public DelayPlaceEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public InternalPlaceEvent getPlaceEvent() {
        // Null until setPlaceEvent is called; LocationService.handlePlaceEvents fires whatever
        // this returns.
        return placeEvent;
    }

    public void setPlaceEvent(InternalPlaceEvent placeEvent) {
        this.placeEvent = placeEvent;
    }

    public long getScheduledTime() {
        // Zero until setScheduledTime is called.
        return scheduledTime;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getTransmitterIdentifier() {
        return transmitterIdentifier;
    }

    public void setTransmitterIdentifier(String transmitterIdentifier) {
        this.transmitterIdentifier = transmitterIdentifier;
    }
}
