/*
 * Lazily creates one config for the whole process. getInstance is synchronized, so concurrent
 * first calls still share a single instance. The rate limiter is a public, replaceable field.
 */
package com.ralrelix.proximity.core.config;

import com.ralrelix.proximity.core.sighting.SightingRateLimiter;

/**
 * Proximity settings shared by the whole SDK: a transmitter's sightings are passed on at most once
 * every 5 seconds.
 */
public class ProximityConfig {
    private static ProximityConfig instance;

    public SightingRateLimiter rateLimiter = new SightingRateLimiter(5000L);

    public static synchronized ProximityConfig getInstance() {
        if (instance == null) {
            instance = new ProximityConfig();
        }
        return instance;
    }
}
