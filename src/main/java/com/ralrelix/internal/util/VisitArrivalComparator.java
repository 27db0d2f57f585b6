/*
 * Orders Visit objects by arrival time in milliseconds, earliest first, with nulls placed before
 * any visit.
 */
package com.ralrelix.internal.util;

import com.ralrelix.android.Visit;

import java.util.Comparator;

/**
 * A class used to sort visits in ascending arrival time order.
 */
public final class VisitArrivalComparator implements Comparator
{
    @Override
    public final int compare(Object visit1, Object visit2)
    {
        Visit visitA = (Visit) visit1;
        Visit visitB = (Visit) visit2;
        if ((visitA == null) && (visitB == null))
        {
            return 0;
        }
        if (visitA == null)
        {
            // The sort uses only the sign, so this places a null visitA first.
            return Integer.MIN_VALUE;
        }

        if (visitB == null)
        {
            return Integer.MAX_VALUE;
        }

        // Taking the signum keeps the result at -1, 0 or 1; arrivals of 5000 and 3000 give 1.
        return Long.signum(visitA.getArrivalTimeInMillis() - visitB.getArrivalTimeInMillis());
    }
}
