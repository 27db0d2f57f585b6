/*
 * Base for broadcast receivers that register themselves with the given context for a fixed filter,
 * at most once per instance. Subclasses get the store and the context to use when they handle
 * broadcasts.
 */
package com.ralrelix.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ralrelix.internal.persistance.PersistenceStore;

/**
 * A receiver that registers itself with the context for its own filter.
 */
public abstract class GimbalBroadcastReceiver extends BroadcastReceiver {
    protected final PersistenceStore store;
    protected final Context context;
    private final IntentFilter filter;
    private boolean registered;

    protected GimbalBroadcastReceiver(PersistenceStore store, Context context, IntentFilter filter) {
        this.store = store;
        this.context = context;
        this.filter = filter;
    }

    /**
     * Registers once; later calls do nothing.
     */
    public final synchronized void register() {
        // The flag, checked inside a synchronized method, makes repeated or concurrent calls
        // register the receiver only once.
        if (!registered) {
            context.registerReceiver(this, filter);
            registered = true;
        }
    }
}
