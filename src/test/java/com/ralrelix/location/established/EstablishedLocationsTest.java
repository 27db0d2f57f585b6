/*
 * Tests the established-locations model. A centroid is the mean of its fixes, with a radius
 * reaching the farthest fix. A route is a set of trips: its start and end are the centroids of the
 * trips' first and last fixes, and its score weighs trip minutes by age. A time range counts
 * seconds from Monday in the zone of its first time. Last, the active state store is shown to
 * round-trip a trip, a visit and the fix queue.
 */
package com.ralrelix.location.established;

import com.ralrelix.internal.persistance.PersistenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EstablishedLocationsTest {
    /**
     * Metres per degree of longitude at the equator; every fix here has latitude 0, so distances
     * are whole degrees of longitude.
     */
    private static final double ONE_DEGREE_AT_EQUATOR = 111195;

    /**
     * A two-fix trip along the equator, with its end fix 30 minutes after its start.
     */
    private static ActiveTrip trip(long start, double fromLongitude, double toLongitude) {
        ActiveTrip trip = new ActiveTrip();
        trip.add(new Fix(0, fromLongitude, start, "UTC"));
        trip.add(new Fix(0, toLongitude, start + 30 * 60000L, "UTC"));
        return trip;
    }

    @Test
    public void centroidIsTheMeanWithTheRadiusToTheFarthestPoint() {
        Centroid centroid = new Centroid(Arrays.asList(new Fix(0, 10, 0, "UTC"), new Fix(0, 12, 0, "UTC")));

        // (10 + 12) / 2 = 11, and each fix is one degree from 11, so the radius is about 111195 m.
        assertEquals(11, centroid.getLongitude(), 1e-9);
        assertEquals(0, centroid.getLatitude(), 1e-9);
        assertEquals(ONE_DEGREE_AT_EQUATOR, centroid.getRadius(), 1);
    }

    @Test
    public void routeStartsAndEndsAtTheCentroidsOfItsTripsAndScoresTheirMinutesByAge() {
        Route route = new Route();
        ActiveTrip first = trip(0, 10, 20);
        route.put(first);
        route.put(trip(0, 12, 22));
        // Putting the same trip again adds nothing, so the route holds two trips.
        route.put(first);

        assertEquals(2, route.getTrips().size());
        // The starts 10 and 12 average to 11; the ends 20 and 22 average to 21.
        assertEquals(11, route.getStart().getLongitude(), 1e-9);
        assertEquals(21, route.getEnd().getLongitude(), 1e-9);
        long now = System.currentTimeMillis();
        // 30 minutes per trip, plus 60 for the second trip; half weight once 7 days old
        assertEquals(120, route.score(now), 1e-9);
        assertEquals(90, route.score(now + 10 * Aggregation.ONE_DAY), 1e-9);
    }

    @Test
    public void timeRangeCountsSecondsFromMondayInItsStartingZone() {
        // The epoch fell on a Thursday, so 5 days later is Tuesday 00:00 UTC, and 3630 s more
        // gives 01:00:30. Counted from Monday that is 86400 + 3630 = 90030 s, and the end one
        // minute later is 90090. In GMT+01:00 the same instant is 02:00:30, or 86400 + 7230 =
        // 93630.
        long tuesdayOneAmUtc = (5 * 86400 + 3630) * 1000L;
        TimeRange utc = new TimeRange();
        utc.add(tuesdayOneAmUtc, "UTC");
        utc.add(tuesdayOneAmUtc + 60000, "UTC");
        TimeRange plusOne = new TimeRange();
        plusOne.add(tuesdayOneAmUtc, "GMT+01:00");

        assertEquals(Integer.valueOf(90030), utc.getStart());
        assertEquals(Integer.valueOf(90090), utc.getEnd());
        assertEquals(Long.valueOf(60000), utc.getDurationInMillis());
        assertEquals(Integer.valueOf(93630), plusOne.getStart());
    }

    @Test
    public void activeStateStoreKeepsTripVisitAndFixQueue() throws Exception {
        PersistenceStore persistence = new PersistenceStore(RuntimeEnvironment.getApplication());
        ActiveStateStore store = new ActiveStateStore(persistence);
        ActiveTrip trip = trip(1000, 10, 20);
        ActiveVisit visit = new ActiveVisit();
        visit.add(new Fix(0, 10, 1000, "UTC"));
        visit.add(new Fix(0, 12, 2000, "UTC"));

        store.saveActiveTrip(trip);
        store.saveActiveVisit(visit);
        // The fix queue is saved under the "QUEUE" key, which the last assertion reads directly
        // from the persistence store.
        store.saveFixQueue(trip.fixes());

        ActiveTrip loadedTrip = store.getActiveTrip();
        assertEquals(trip.getId(), loadedTrip.getId());
        assertEquals(20, loadedTrip.getEndFix().getLongitude(), 1e-9);
        ActiveVisit loadedVisit = store.getActiveVisit();
        assertEquals(visit.getId(), loadedVisit.getId());
        // The visit's location is the mean of 10 and 12, and its duration runs from the fix at
        // 1000 ms to the one at 2000 ms.
        assertEquals(11, loadedVisit.getLocation().getLongitude(), 1e-9);
        assertEquals(1000, loadedVisit.getDuration());
        assertEquals(2, persistence.load("QUEUE", Fix[].class).length);
    }
}
