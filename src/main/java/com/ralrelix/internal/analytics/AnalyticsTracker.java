/*
 * Turns a communication into a ClientEvent whose attributes carry its content id and, when it has
 * a type, a trigger type. It also keeps recorded events in an in-memory list. createEvent only
 * builds an event; nothing is kept until the caller passes it to recorder.record.
 */
package com.ralrelix.internal.analytics;

import com.ralrelix.internal.communication.InternalCommunication;
import com.qsl.faar.protocol.UserContextEventType;
import com.qsl.faar.protocol.analytics.AttributeType;
import com.qsl.faar.protocol.analytics.ClientEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the analytics events of communications and records them.
 */
public class AnalyticsTracker {
    public final Recorder recorder = new Recorder();

    /**
     * Keeps the recorded events in the order they were recorded.
     */
    public static class Recorder {
        /**
         * Copy-on-write, so readers can iterate while other threads record; each iteration sees a
         * snapshot.
         */
        public final List<ClientEvent> events = new CopyOnWriteArrayList<ClientEvent>();

        public void record(ClientEvent event) {
            events.add(event);
        }
    }

    /**
     * An event of the given type with the communication's identifier and trigger type.
     */
    public ClientEvent createEvent(InternalCommunication communication, String eventType) {
        ClientEvent event = new ClientEvent();
        event.setType(eventType);
        Map<String, String> attributes = new HashMap<String, String>();
        // The attribute keys are the enum constant names, so the map holds "CONTENT_ID" and, when
        // present, "TRIGGER_TYPE".
        attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), communication.getIdentifier());
        UserContextEventType triggerType = toUserContextEventType(communication.getType());
        // A communication with no type gets no TRIGGER_TYPE key at all, rather than a null value.
        if (triggerType != null) {
            attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), triggerType.name());
        }
        event.setAttributes(attributes);
        return event;
    }

    /**
     * Pushes are PUSH, time-triggered communications TIME, place communications PLACE; null gives
     * null.
     */
    public static UserContextEventType toUserContextEventType(InternalCommunication.CommunicationType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case INSTANT_PUSH:
                return UserContextEventType.PUSH;
            case TIME_TRIGGERED:
                return UserContextEventType.TIME;
            // Both place types land here, as would any constant added later; for example,
            // PLACE_DEPARTURE gives PLACE.
            default:
                return UserContextEventType.PLACE;
        }
    }
}
