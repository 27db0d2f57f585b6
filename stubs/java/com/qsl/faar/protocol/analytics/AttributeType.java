/*
 * Stand-in for the outside protocol type of the same name (no registry serves it): the attribute
 * names of analytics events, grouped by event family.
 */
package com.qsl.faar.protocol.analytics;

public interface AttributeType {
    enum CONTENT { CONTENT_ID, TRIGGER_ID, TRIGGER_TYPE, PLACE_EVENT_TYPE }

    enum V2_EVENTS { VISIT_ID }
}
