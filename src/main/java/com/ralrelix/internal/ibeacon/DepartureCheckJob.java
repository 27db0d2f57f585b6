/*
 * Finds tracked visits that have not been sighted within their departure interval. It marks each
 * one as departed at its last sighting time, removes it from the tracker's visit store and reports
 * it to the tracker. The scan and removal run while holding the visit store's lock, and
 * notification happens after the lock is released. Once the tracker is stopped or holds no visits,
 * the job pushes its next run far into the future.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.android.jobs.TimedJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DepartureCheckJob extends TimedJob
{
	private final VisitTracker tracker;
	private final AtomicBoolean scheduled = new AtomicBoolean();
	
	public DepartureCheckJob(PreferencesStore store, Clock clock, VisitTracker tracker, String name)
	{
		super(store, clock, name, 5000L);
		this.tracker = tracker;
		this.scheduled.set(true);
	}

	@Override
	protected final void onStop()
	{
	}

	@Override
	public final void execute() throws Exception
	{
		VisitTracker.LOG.debug("checking for ibeacon visit depart events");
		List<InternalBeaconFenceVisit> deadVisits = new ArrayList<InternalBeaconFenceVisit>();
		synchronized (tracker.visitStore){
			for (InternalBeaconFenceVisit visit : tracker.visitStore.getVisits())
			{
				long sinceLastSighting = System.currentTimeMillis() - visit.getDateOfLastSighting().longValue();
				
				// The default applies unless the visit has its own interval for the current mode.
				// In background, only the background interval is checked, so a visit with only a
				// foreground interval uses the default.
				long departureInterval = tracker.defaultDepartureInterval;
				if (tracker.inBackground)
				{
					if (visit.getDepartureIntervalInBackground() != null){
						departureInterval = visit.getDepartureIntervalInBackground().longValue();
					}
				}
				
				else if (visit.getDepartureIntervalInForeground() != null){
					departureInterval = visit.getDepartureIntervalInForeground().longValue();
				}

				// departure intervals are given in seconds
				long departureIntervalMillis = 1000L * departureInterval;
				// With a 30-second interval, a visit last sighted 31000 ms ago has departed, but
				// one sighted exactly 30000 ms ago has not, because the test is strictly greater.
				if (sinceLastSighting > departureIntervalMillis){
					// The departure is dated at the last sighting, not at the time this check ran.
					visit.setDepartureDate(visit.getDateOfLastSighting());
					deadVisits.add(visit);
				}
			}
			// All dead visits are removed in one call, after every visit has been checked.
			tracker.visitStore.removeVisits(deadVisits);
		}

		// Departures are reported only when a listener is set, but the visits are removed from the
		// store either way.
		if (tracker.listener != null)
		{
			tracker.notifyDepartures(deadVisits);
		}
	} 

	@Override
	protected final long getNextRunTime()
	{ 
		long nextRunTime;
		
		if (this.tracker.started.get() && this.tracker.visitStore.hasVisits())
		{
			nextRunTime = super.getNextRunTime();
		}
		else
		{
			this.scheduled.set(false);
			// effectively never
			nextRunTime = Long.MAX_VALUE / 2;
		}
		
		return nextRunTime;
	}
}
