/*
 * Builds a visit one fix at a time, keeping every fix in a list and deriving the visit's location
 * lazily as a Centroid of those fixes. Each add widens the inherited time range and clears the
 * cached location. The next getLocation then rebuilds and caches the location, so the centroid is
 * computed once per batch of adds rather than on every add.
 */
package com.ralrelix.location.established;

import java.util.ArrayList;
import java.util.List;

/**
 * A Visit under construction.  Its location is recalculated
 * from the Fixes added to it.
 */
public class ActiveVisit extends Visit {
    protected List<Fix> fixes;

    public ActiveVisit() {
        fixes = new ArrayList<Fix>();
    }

    @Override
    public void add(Fix fix) {
        super.add(fix);
        fixes.add(fix);
        // Clearing the location here is what invalidates the cache that getLocation reads.
        setLocation(null); // force recalculation
    }

    public List<Fix> getFixes() {
        return fixes;
    }

    /**
     * Re-adds each fix through add so the time range and cached location update as they do for
     * live fixes. The existing time range is not reset first, only widened.
     */
    private void setFixes(List<Fix> fixes) {
        this.fixes.clear();
        for (Fix fix : fixes) {
            add(fix);
        }
    }

    public Point firstFix() {
        return fixes.size() > 0 ? fixes.get(0) : null;
    }

    @Override
    public Centroid getLocation() {
        Centroid location = super.getLocation();
        // With no fixes the location stays null, because Centroid throws on an empty list.
        if (location == null && fixes.size() > 0) {
            location = new Centroid(fixes);
            setLocation(location);
        }
        return location;
    }


    public int size() {
        return fixes.size();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append(' ');
        builder.append('[');
        for (Fix f : fixes) {
            builder.append(f).append(',');
        }
        if (fixes.size() > 0) {
            // Drops the trailing comma, so "[a,b," becomes "[a,b" before the closing bracket.
            builder.setLength(builder.length() - 1);
        }
        return builder.append(']').toString();
    }
}
