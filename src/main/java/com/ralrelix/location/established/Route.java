/*
 * Collects ActiveTrips and describes them by two lazily built centroids: one over every trip's
 * start fix and one over every trip's end fix. put clears both centroid caches along with the
 * inherited duration. Trips added through put are therefore reflected the next time getStart,
 * getEnd or getDuration is called.
 */
package com.ralrelix.location.established;

import java.util.ArrayList;
import java.util.List;

/**
 * An aggregation of Trips over time.  A Route is described by its
 * starting-points and end-points.
 */
public class Route extends Aggregation {

    protected List<ActiveTrip> trips;

    private Centroid start;
    private Centroid end;

    public Route() {
        trips = new ArrayList<ActiveTrip>();
    }

    @Override
    public List<ActiveTrip> locatables() {
        return trips;
    }

    public List<ActiveTrip> getTrips() {
        return trips;
    }

    private void setTrips(List<ActiveTrip> trips) {
        this.trips = trips;
    }


    public void put(ActiveTrip trip) {
        // Removing first, which matches by Locatable id, makes put an upsert. A trip with the same
        // id is replaced and moved to the end instead of being added twice.
        trips.remove(trip);
        trips.add(trip);
        // force calc next time start/end are asked for
        start = null;
        end = null;
        duration = null;
    }

    public Centroid getStart() {
        if (start == null) {
            List<Point> points = new ArrayList<Point>();
            for (ActiveTrip trip : trips) {
                // An empty route throws here because Centroid rejects an empty list. A trip with
                // no fixes adds a null start fix, which fails when Centroid reads its longitude.
                points.add(trip.getStartFix());
            }
            start = new Centroid(points);
        }
        return start;
    }

    public Centroid getEnd() {
        if (end == null) {
            List<Point> points = new ArrayList<Point>();
            for (ActiveTrip trip : trips) {
                points.add(trip.getEndFix());
            }
            end = new Centroid(points);
        }
        return end;
    }

    @Override
    public String toString() {
        return getId() + " -- " + getStart() + " : " + getEnd();
    }
}
