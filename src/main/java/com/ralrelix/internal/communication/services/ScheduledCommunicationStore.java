/*
 * Persists scheduled communications as JSON entries in the given SharedPreferences. Each entry is
 * keyed by the communication's id and is written, removed and listed through the inherited
 * ObjectStore methods.
 */
package com.ralrelix.internal.communication.services;

import android.content.SharedPreferences;

import com.ralrelix.internal.persistance.ObjectStore;

import java.io.IOException;
import java.util.Iterator;

/**
 * The scheduled communications, one per communication identifier.
 */
public class ScheduledCommunicationStore extends ObjectStore<ScheduledCommunication> {

    public ScheduledCommunicationStore(SharedPreferences preferences) {
        super(preferences, ScheduledCommunication.class);
    }

    @Override
    protected final Object getKey(ScheduledCommunication item) {
        // The id becomes the preference key through String.valueOf, so a second put with the same
        // id replaces the earlier entry.
        return item.getId();
    }

    public Iterator<ScheduledCommunication> getScheduledCommunications() throws IOException {
        // Returns a snapshot, so entries removed during iteration still appear in it.
        return iterator();
    }
}
