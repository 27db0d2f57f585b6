/*
 * Checks that visits are ordered by arrival even when the arrivals are thirty days apart. That gap
 * is 30 × 86,400,000 = 2,592,000,000 ms, which exceeds Integer.MAX_VALUE (2,147,483,647), so the
 * order must not come from an int difference.
 */
package com.ralrelix.internal.util;

import static org.junit.Assert.assertTrue;

import com.ralrelix.android.Visit;

import org.junit.Test;

public class VisitArrivalComparatorTest {
    private static Visit arrivingAt(final long millis) {
        return new Visit() {
            @Override
            public long getArrivalTimeInMillis() {
                return millis;
            }
        };
    }

    @Test
    public void ordersVisitsMonthsApartByArrival() {
        long thirtyDays = 30L * 24 * 60 * 60 * 1000;
        assertTrue(new VisitArrivalComparator().compare(arrivingAt(0), arrivingAt(thirtyDays)) < 0);
    }
}
