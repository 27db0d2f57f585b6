/*
 * Timed job that fires delayed place events once their time arrives. It pulls due events out of
 * the store and keeps only those whose place still lists the recorded transmitter as currently in.
 * It then hands those events to the location service held by the scheduler. It reports the
 * earliest stored scheduled time as its next run time and allows no extra delay.
 */
package com.ralrelix.internal.place;

import com.ralrelix.android.jobs.TimedJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelayedPlaceEventJob extends TimedJob  {

    private static final Logger LOG = LoggerFactory.getLogger(DelayedPlaceEventJob.class.getName());
    private DelayPlaceEventStore store;
    private DelayPlaceEventScheduler delayer;

    public DelayedPlaceEventJob(PreferencesStore prefs, Clock clock, DelayPlaceEventStore store, DelayPlaceEventScheduler delayer) {
            super(prefs, clock, "DELAYED_PLACE_EVENT_JOB", 5000L);
            this.store = store;
            this.delayer = delayer;
    }

    @Override
    public final void execute() throws Exception {
        List<DelayPlaceEvent> toBeFired = new ArrayList<DelayPlaceEvent>();

        Iterator<DelayPlaceEvent> iterator = store.iterator();
        while (iterator.hasNext()) {
            DelayPlaceEvent nextEvent = iterator.next();
            // Uses <= so an event scheduled for now fires here, unlike the store's strict due
            // test; each due event is removed whether or not it ends up fired.
            if (nextEvent.getScheduledTime() <= currentTime()) {
                toBeFired.add(nextEvent);
                store.remove(nextEvent.getId());
            }
        }

        if (toBeFired.size() > 0) {
            List<DelayPlaceEvent> eventsAtBeacon = DelayPlaceEventScheduler.filterCurrentlyAtBeacon(toBeFired);
            if (!eventsAtBeacon.isEmpty()) {
                delayer.locationService.handlePlaceEvents(eventsAtBeacon);
            }
        }
    }

    @Override
    protected final long getNextRunTime() {
        // With no stored events, this far-future value, half of Long.MAX_VALUE, is what gets
        // returned.
        long nextTime = Long.MAX_VALUE >> 1;
        try {
            Iterator<DelayPlaceEvent> iterator = store.iterator();
            while (iterator.hasNext()) {
                DelayPlaceEvent event = iterator.next();
                nextTime = Math.min(nextTime, event.getScheduledTime());
            }
        } catch (IOException e) {
            // the earliest time found so far is used
        }
        return nextTime;
    }

    @Override
    protected final long getMaxDelay() {
        return 0;
    }
}
