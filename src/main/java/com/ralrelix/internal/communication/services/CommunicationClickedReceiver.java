/*
 * Broadcast receiver registered for the communication-clicked action through its base class. On a
 * matching intent, it reads the array of communication ids from the extras under
 * COMMUNICATION_IDS_KEY and hands them, as a list, to the manager's click handling.
 */
package com.ralrelix.internal.communication.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.receiver.GimbalBroadcastReceiver;

import java.util.Arrays;

/**
 * A {@link BroadcastReceiver} for receiving clicks notifications on behalf of the
 * {@link com.ralrelix.internal.communication.services.CentralCommunicationManager}.
 */
public class CommunicationClickedReceiver extends GimbalBroadcastReceiver {

    private final static Logger logger = LoggerFactory.getLogger(CommunicationClickedReceiver.class.getName());

    private CentralCommunicationManager manager;

    public CommunicationClickedReceiver(Context context, CentralCommunicationManager manager,
                                        PersistenceStore dataStore) {
        super(dataStore,
                context,
                new IntentFilter("com.ralrelix.internal.communication.COMMUNICATION_CLICKED_INTENT_ACTION"));
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared again here, so intents with any other action are ignored even if
        // delivered to this receiver.
        if ("com.ralrelix.internal.communication.COMMUNICATION_CLICKED_INTENT_ACTION".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            String[] ids = extras.getStringArray("COMMUNICATION_IDS_KEY");
            // When the extras carry no id array, the click is dropped and the manager is not
            // called.
            if (ids != null) {
                manager.communicationClicked(Arrays.asList(ids));
            }
        }
    }
}
