/*
 * Maps a place event type to the communication type of its content: only DEPART_EVENT gives
 * PLACE_DEPARTURE, and every other value, null included, gives PLACE_ARRIVAL.
 */
package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.communication.InternalCommunication.CommunicationType;
import com.ralrelix.internal.location.services.InternalPlaceEvent.InternalPlaceEventType;

final class EventTypeMapper {
    private EventTypeMapper() {
    }

    static CommunicationType toCommunicationType(InternalPlaceEventType eventType) {
        return eventType == InternalPlaceEventType.DEPART_EVENT
                ? CommunicationType.PLACE_DEPARTURE : CommunicationType.PLACE_ARRIVAL;
    }
}
