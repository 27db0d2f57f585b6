/*
 * Builds a trip one fix at a time. Each added fix widens the time range inherited from Locatable
 * and is also kept in a list. The start and end fixes are read as the first and last entries of
 * that list.
 */
package com.ralrelix.location.established;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Trip under construction.  As we move we add Fixes to it.
 */
public class ActiveTrip extends Trip {
    protected List<Fix> fixes;

    public ActiveTrip() {
        fixes = new ArrayList<Fix>();
    }

    @Override
    public void add(Fix fix) {
        super.add(fix);
        fixes.add(fix);
    }

    public List<Fix> fixes() {
        return fixes;
    }

    public Fix getStartFix() {
        // Returns null on an empty trip. Otherwise it returns the first entry in list order, which
        // is the earliest only if fixes arrived in order or were sorted by Fix's natural order.
        return fixes.size() > 0 ? fixes.get(0) : null;
    }

    private void setStartFix(Fix fix) {
        add(fix);
        // Sorting after each append keeps the list in Fix's natural order, so the first and last
        // entries stay the start and end.
        Collections.sort(fixes);
    }

    public Fix getEndFix() {
        return fixes.size() > 0 ? fixes.get(fixes.size() - 1) : null;

    }

    private void setEndFix(Fix fix) {
        add(fix);
        Collections.sort(fixes);
    }

    public int size() {
        return fixes.size();
    }

    @Override
    public String toString() {
        return getId() + " -- " + fixTimeString(getStartFix()) + ":" + fixTimeString(getEndFix());
    }

    private String fixTimeString(Fix fix) {
        return fix != null ? Long.toString(fix.getTime()) : "null";
    }
}
