/*
 * Holds the settings and current delay for a retry backoff. The delay starts at 500 ms, with a
 * 300000 ms ceiling and a multiplier of 2, and reset returns it to the minimum.
 */
package com.ralrelix.internal.util;

import java.util.Random;

public final class BackoffPolicy
{
    public final long  minInterval;
    public final long  maxInterval;
    public final float multiplier;
    public       Random random;
    public       long  delay;

    public BackoffPolicy()
    {
        minInterval = 500;
        maxInterval = 300000;
        multiplier = 2;

        delay = minInterval;
        random = new Random();
    }

    public final void reset()
    {
        delay = minInterval;
    }
}
