/*
 * Mutable holder with public fields and no constructor logic; each field is null or zero until its
 * creator fills it.
 */
package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.places.InternalPlace;

import java.util.List;

/**
 * The place event and its communications as the listeners hear of them.
 */
public class PlaceEventInfo {
    public List<InternalCommunication> communications;
    public InternalPlace place;
    public long arrivalTimeMillis;
    public long departureTimeMillis;
}
