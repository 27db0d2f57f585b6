/*
 * Holds the arrival time of a visit, in milliseconds, readable only through its getter.
 */
package com.ralrelix.android;

/**
 * A visit to a place, from its arrival time.
 */
public class Visit {
    private long arrivalTimeInMillis;

    public long getArrivalTimeInMillis() {
        return arrivalTimeInMillis;
    }
}
