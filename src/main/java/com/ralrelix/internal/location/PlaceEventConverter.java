/*
 * Builds the OrganizationPlaceEvent body for content search from a place event. The body holds the
 * given organization id, the place's uuid and the name of the event type's enum constant.
 */
package com.ralrelix.internal.location;

import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.qsl.faar.protocol.OrganizationPlaceEvent;

/**
 * Turns a place event into the body that content search receives.
 */
public final class PlaceEventConverter {
    private PlaceEventConverter() {
    }

    public static OrganizationPlaceEvent convert(InternalPlaceEvent placeEvent, String organizationId) {
        OrganizationPlaceEvent event = new OrganizationPlaceEvent();
        event.setOrganizationId(organizationId);
        event.setPlaceUuid(placeEvent.getPlaceUuid());
        // Sends the enum constant's name, such as "ARRIVE_EVENT", so renaming a constant changes
        // what the server receives.
        event.setEventType(placeEvent.getEventTypeAsString());
        return event;
    }
}
