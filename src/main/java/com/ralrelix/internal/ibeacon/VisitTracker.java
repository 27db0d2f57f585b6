/*
 * Keeps the open iBeacon visits in a VisitStore whose methods share one monitor. Departed visits
 * are forwarded one by one to a single DepartureListener. The background flag and the start flag
 * are fields built for reads across threads.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The open iBeacon visits; the DepartureCheckJob ends those no longer sighted and the listener
 * hears of each departure.
 */
public class VisitTracker {
    static final Logger LOG = LoggerFactory.getLogger(VisitTracker.class.getName());

    final VisitStore visitStore = new VisitStore();
    /**
     * In seconds, for visits that set no interval of their own.
     */
    final long defaultDepartureInterval;
    /**
     * Volatile, so a change made on one thread is seen by other threads without a lock.
     */
    volatile boolean inBackground;
    DepartureListener listener;
    final AtomicBoolean started = new AtomicBoolean();

    public VisitTracker(long defaultDepartureInterval) {
        this.defaultDepartureInterval = defaultDepartureInterval;
    }

    /**
     * Calls the listener once per visit, in list order, on the caller's thread; a listener must be
     * assigned before this runs.
     */
    void notifyDepartures(List<InternalBeaconFenceVisit> departed) {
        for (InternalBeaconFenceVisit visit : departed) {
            listener.onDeparture(visit);
        }
    }

    public interface DepartureListener {
        void onDeparture(InternalBeaconFenceVisit visit);
    }

    /**
     * Callers hold its lock while they read and remove visits.
     */
    static final class VisitStore {
        final List<InternalBeaconFenceVisit> visits = new ArrayList<InternalBeaconFenceVisit>();

        Iterable<InternalBeaconFenceVisit> getVisits() {
            // Returns the live list, not a copy, so callers iterate it inside synchronized on the
            // store, the same monitor that removeVisits and hasVisits take.
            return visits;
        }

        synchronized void removeVisits(List<InternalBeaconFenceVisit> departed) {
            // removeAll matches by equals, so each listed visit and any equal entry leave the
            // list.
            visits.removeAll(departed);
        }

        synchronized boolean hasVisits() {
            return !visits.isEmpty();
        }
    }
}
