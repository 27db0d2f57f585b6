/*
 * Abstract base with empty bodies, so a subclass overrides only the events it needs. Both onNotify
 * forms take the same AtomicReference that every listener shares, so each listener sees and may
 * replace the builder set before it.
 */
package com.ralrelix.internal.communication.services;

import android.app.Notification;

import com.ralrelix.internal.communication.InternalCommunication;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hears of the communications the CentralCommunicationManager delivers; each method does nothing
 * unless overridden. The delivery passed along lists the communications of that delivery.
 */
public abstract class CommunicationListener {

    public void onArrive(PlaceEventInfo placeEventInfo, List<InternalCommunication> delivery) {
    }

    public void onDepart(PlaceEventInfo placeEventInfo, List<InternalCommunication> delivery) {
    }

    public void onDelivered(List<InternalCommunication> communications, List<InternalCommunication> delivery) {
    }

    /**
     * Gets only the clicked communications, with no delivery list.
     */
    public void onClicked(List<InternalCommunication> communications) {
    }

    /**
     * Sets the builder, or changes the one an earlier listener set, to have a notification shown.
     */
    public void onNotify(InternalCommunication communication, PlaceEventInfo placeEventInfo, int drawable,
                         AtomicReference<Notification.Builder> builder) {
    }

    /**
     * Same as the form above, but with no place event info.
     */
    public void onNotify(InternalCommunication communication, int drawable,
                         AtomicReference<Notification.Builder> builder) {
    }
}
