/*
 * Checks that the departure check job ends every visit whose last sighting is older than its
 * departure interval. It picks the foreground or background interval from the tracker's state, and
 * falls back to the tracker's own setting when the visit sets none. Visits go straight into the
 * tracker's store. The job runs twice, once before and once after the switch to background, and a
 * listener collects each departure in order. Finally a visit that has not departed is written to a
 * Parcel and read back, so its null fields are checked to survive the round trip.
 */
package com.ralrelix.internal.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.android.util.SystemClock;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DepartureCheckJobTest {

    /**
     * A null interval leaves that state to the tracker's setting, which is how byDefault below
     * gets its interval.
     */
    private static InternalBeaconFenceVisit visit(long lastSighting, Long foregroundSeconds, Long backgroundSeconds) {
        InternalBeaconFenceVisit visit = new InternalBeaconFenceVisit();
        visit.setDateOfLastSighting(lastSighting);
        visit.setDepartureIntervalInForeground(foregroundSeconds);
        visit.setDepartureIntervalInBackground(backgroundSeconds);
        return visit;
    }

    @Test
    public void visitsNotSightedForTheirDepartureIntervalEnd() throws Exception {
        final List<InternalBeaconFenceVisit> departed = new ArrayList<InternalBeaconFenceVisit>();
        // With 30 here, a visit with no intervals seen 40 seconds ago departs on the first run,
        // while one seen just now stays.
        VisitTracker tracker = new VisitTracker(30);
        tracker.listener = new VisitTracker.DepartureListener() {
            @Override
            public void onDeparture(InternalBeaconFenceVisit visit) {
                departed.add(visit);
            }
        };
        // Traced for the foreground run: byDefault is 40 s old, beyond the tracker's setting, so
        // it departs. longInForeground has a 60 s foreground interval and stays. recent is 0 s old
        // and stays.
        long fortySecondsAgo = System.currentTimeMillis() - 40000;
        InternalBeaconFenceVisit byDefault = visit(fortySecondsAgo, null, null);
        InternalBeaconFenceVisit longInForeground = visit(fortySecondsAgo, 60L, 10L);
        InternalBeaconFenceVisit recent = visit(System.currentTimeMillis(), null, null);
        tracker.visitStore.visits.addAll(Arrays.asList(byDefault, longInForeground, recent));
        DepartureCheckJob job = new DepartureCheckJob(new PreferencesStore(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0)),
                new SystemClock(), tracker, "departures");

        job.execute();
        assertEquals(Arrays.asList(byDefault), departed);
        // The departure date is the last sighting time, not the moment the job ran.
        assertEquals(Long.valueOf(fortySecondsAgo), byDefault.getDepartureDate());

        // In background, longInForeground's 10 s interval is below its 40 s age, so the second run
        // ends it. byDefault is not reported again.
        tracker.inBackground = true;
        job.execute();
        assertEquals(Arrays.asList(byDefault, longInForeground), departed);
        // Departed visits are removed from the store, so only recent is left.
        assertEquals(Arrays.asList(recent), tracker.visitStore.visits);

        // a visit not yet departed passes through a Parcel with its nulls
        Parcel parcel = Parcel.obtain();
        recent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        InternalBeaconFenceVisit copy = InternalBeaconFenceVisit.CREATOR.createFromParcel(parcel);
        assertEquals(recent.getDateOfLastSighting(), copy.getDateOfLastSighting());
        assertNull(copy.getDepartureRSSI());
    }
}
