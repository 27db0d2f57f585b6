/*
 * Stand-in for the outside protocol class of the same name (no registry serves it): the body that
 * content search receives for a place event. Only the members this project uses.
 */
package com.qsl.faar.protocol;

public class OrganizationPlaceEvent {
    private String organizationId;
    private String placeUuid;
    private String eventType;

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getPlaceUuid() {
        return placeUuid;
    }

    public void setPlaceUuid(String placeUuid) {
        this.placeUuid = placeUuid;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
