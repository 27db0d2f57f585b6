/*
 * Plain state with package-private fields and no locking of its own. The map gains one entry per
 * distinct transmitter key, and this class never prunes it.
 */
package com.ralrelix.proximity.core.sighting;

import java.util.HashMap;
import java.util.Map;

/**
 * The minimum interval between two sightings of one transmitter that are passed on, and the time
 * each transmitter was last passed on. SightingManager reads and updates it under its lock.
 */
public class SightingRateLimiter {
    long minIntervalMillis;
    Map<String, Long> lastSightingTimes = new HashMap<String, Long>();

    public SightingRateLimiter(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }
}
