/*
 * Timed background job that delivers scheduled communications once their time has come. Each run
 * reads every scheduled entry from the store, hands the due ones to the dispatcher in one batch
 * and then removes them by id. The base job learns when to run next from getNextRunTime, which
 * picks the earliest scheduled time still in the store. If dispatch throws, the exception leaves
 * execute before any removal happens.
 */
package com.ralrelix.internal.communication;

import com.ralrelix.android.jobs.TimedJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.communication.services.CommunicationDispatcher;
import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.internal.communication.services.ScheduledCommunicationStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelayedCommunicationJob extends TimedJob {

    private final static Logger logger = LoggerFactory.getLogger(DelayedCommunicationJob.class.getName());

    private ScheduledCommunicationStore store;
    private CommunicationDispatcher dispatcher;

    public DelayedCommunicationJob(PreferencesStore preferences, Clock clock,
                                   ScheduledCommunicationStore store, CommunicationDispatcher dispatcher) {
        super(preferences, clock, "DELAYED_COMMUNICATION_JOB", 5000);
        this.store = store;
        this.dispatcher = dispatcher;
    }


    @Override
    public final void execute() throws Exception {
        List<ScheduledCommunication> communicationsToDeliver = new ArrayList<ScheduledCommunication>();

        // Due communications are collected during the scan and dispatched together in a single
        // call. They are removed from the store once dispatched, so later runs do not deliver
        // them again, and a failed dispatch leaves them for the next run.
        Iterator<ScheduledCommunication> iterator = store.getScheduledCommunications();
        while (iterator.hasNext()) {
            ScheduledCommunication communication = iterator.next();
            // A scheduled time equal to now counts as due. currentTime() is read again for each
            // entry, so the cutoff can move forward during the scan.
            if (communication.getScheduledTime() <= currentTime()) {
                communicationsToDeliver.add(communication);
            }
        }
        // Skipping an empty batch means the dispatcher is only called when at least one
        // communication is due.
        if (communicationsToDeliver.size() > 0) {
            dispatcher.dispatch(communicationsToDeliver);
            for (ScheduledCommunication communication : communicationsToDeliver) {
                store.remove(communication.getId());
            }
        }
    }


    @Override
    protected final long getNextRunTime() {
        // This start value is returned when the store is empty or cannot be read. Any stored time
        // below it wins, so entries at 1000 and 500 give 500.
        long minimum = Long.MAX_VALUE / 2;
        try {
            for (Iterator<ScheduledCommunication> iterator = store.getScheduledCommunications(); iterator.hasNext(); ) {
                ScheduledCommunication scheduled = iterator.next();
                minimum = Math.min(minimum, scheduled.getScheduledTime());
            }
        } catch (IOException e) {
        }
        return minimum;
    }

    @Override
    protected final long getMaxDelay() {
        return 0;
    }
}
