/*
 * Persists delayed place events in shared preferences through the generic object store, keyed by
 * each event's id, and decides whether an event's scheduled time has passed.
 */
package com.ralrelix.internal.place;

import android.content.SharedPreferences;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.ObjectStore;

public class DelayPlaceEventStore extends ObjectStore<DelayPlaceEvent> {

    static final Logger LOG = LoggerFactory.getLogger(DelayPlaceEventStore.class.getName());

    @Override
    protected final Object getKey(DelayPlaceEvent event) {
        return event.getId();
    }
    public DelayPlaceEventStore(SharedPreferences preferences) {
        super(preferences, DelayPlaceEvent.class);
    }

    /**
     * The test is strict, so an event scheduled for exactly the current millisecond is not yet
     * due.
     */
    static boolean isDue(DelayPlaceEvent dpe) {
        return dpe.getScheduledTime() < System.currentTimeMillis();
    }


}
