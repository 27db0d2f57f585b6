/*
 * Timed job that deletes each stored delayed place event whose scheduled time has passed, doing
 * all deletions in one store batch, and ends the run quietly when the store cannot be read.
 */
package com.ralrelix.internal.place;

import com.ralrelix.android.jobs.TimedJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.Session;

import java.io.IOException;

public final class DelayedPlaceEventCleanupJob extends TimedJob {
    private final DelayPlaceEventStore store;

    public DelayedPlaceEventCleanupJob(PreferencesStore prefs, Clock clock, DelayPlaceEventStore store) {
        super(prefs, clock, "delayedPlaceEventCleanupJob");
        this.store = store;
    }

    @Override
    public final void execute() throws Exception {
        try {
            // Closing in finally means the batch is closed even when reading a record throws
            // partway through the keys.
            Session.Batch batch = store.beginBatch();
            try {
                for (String key : store.keys()) {
                    DelayPlaceEvent dpe = store.get(key);
                    // Because isDue is strict, an event scheduled for exactly now survives until a
                    // later run.
                    if (DelayPlaceEventStore.isDue(dpe)) {
                        store.delete(batch, key);
                        if (DelayPlaceEventStore.LOG.isDebugEnabled()) {
                            JsonMapper.toString(dpe, 0);
                        }
                    }
                }
            } finally {
                batch.close();
            }
        } catch (IOException e) {
            // records that cannot be read are left for the next run
        }
    }
}
