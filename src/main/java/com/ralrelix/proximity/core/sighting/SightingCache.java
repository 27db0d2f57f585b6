/*
 * Keeps the last accepted sighting for each payload in a concurrent map; the sighting processor
 * reads and replaces entries from its analytics executor to drop repeats.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SightingCache {
    private static final Logger logger = LoggerFactory.getLogger(SightingCache.class.getName());
    Map<String, Sighting> sightingsByPayload;

    public SightingCache() {
        sightingsByPayload = new ConcurrentHashMap<>();
    }
}
