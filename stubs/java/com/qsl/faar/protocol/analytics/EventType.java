/*
 * Stand-in for the outside protocol type of the same name (no registry serves it): the analytics
 * event types, grouped by event family.
 */
package com.qsl.faar.protocol.analytics;

public interface EventType {
    enum CONTENT { CONTENT_DELIVERED, CONTENT_CLICKED, CONTENT_NOTIFIED }
}
