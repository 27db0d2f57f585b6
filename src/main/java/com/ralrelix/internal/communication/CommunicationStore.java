/*
 * Stores communications in Android SharedPreferences through the generic persistence store base
 * class, keyed by their identifier, and decides when a stored communication counts as expired.
 * Each put serialises the whole communication to a string with the inherited mapper and writes it
 * with apply.
 */
package com.ralrelix.internal.communication;

import android.content.SharedPreferences;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.AbstractPersistenceStore;

public class CommunicationStore extends AbstractPersistenceStore<InternalCommunication> {

    public static final Logger logger = LoggerFactory.getLogger(CommunicationStore.class.getName());

    /**
     * The communication identifier is the storage key, and put turns it into a string, so two
     * communications with the same identifier overwrite each other.
     */
    @Override
    protected final Object getKey(InternalCommunication item) {
        return item.getIdentifier();
    }

    public CommunicationStore(SharedPreferences preferences) {
        super(preferences, InternalCommunication.class);

        if (AbstractPersistenceStore.debugMode.isEnabled()) {
            logItems();
        }
    }

    public void put(InternalCommunication communication) {
        store.edit().putString(String.valueOf(getKey(communication)), mapper.writeValueAsString(communication)).apply();
    }

    private void logItems() {
        CommunicationStore.this.getClass().getSimpleName();
        for (Object item : store.getAll().values()) {
        }
    }

    /**
     * A communication is expired if more than ten days (864,000,000 ms) have passed since a
     * non-zero expiry time, or more than sixty days (5,184,000,000 ms) have passed since delivery.
     * An expiry time of 0 skips the first check but not the second.
     */
    public static boolean isExpired(InternalCommunication communication) {
        // 10 days past its expiry time
        return (communication.getExpiryTimeInMillis() != 0 && System.currentTimeMillis() - communication.getExpiryTimeInMillis() > 10L * 24L * 3600000L)

        // 60 days after it has been delivered
                || System.currentTimeMillis() - communication.getDeliveryDate() > 60L * 24L * 3600000L;

    }
}
