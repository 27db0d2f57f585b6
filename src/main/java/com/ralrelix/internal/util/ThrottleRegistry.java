/*
 * Hands out one Throttle per name, kept in a map guarded by this object's monitor. A name not yet
 * in the map is loaded from the persistence store or built new. Either way it then gets the fixed
 * limits and a link back to this registry, whose lock and store Throttle.persist uses when saving.
 */
package com.ralrelix.internal.util;

import java.util.HashMap;
import java.util.Map;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistenceStore;

public class ThrottleRegistry
{
    private static final Logger logger = LoggerFactory.getLogger(ThrottleRegistry.class.getName());

    final Map<String, Throttle> throttles;
    final PersistenceStore      persistence;

    public ThrottleRegistry(PersistenceStore persistence)
    {
        this.throttles = new HashMap<String, Throttle>();
        this.persistence = persistence;
    }

    public final synchronized Throttle getThrottle(String activeMethodName)
    {
        Throttle throttle = throttles.get(activeMethodName);
        if (throttle == null)
        {
            throttle = persistence.load(activeMethodName, Throttle.class);
            if (throttle == null)
            {
                // 2 calls per 2-minute halving period (120000 ms), with an allow forced after 8
                // hours (28800000 ms) of blocking.
                throttle = new Throttle(activeMethodName, 2, 1000 * 60 * 2, 1000 * 60 * 60 * 8);
            }
            // use whatever is hard coded regardless of persistence,
            // so a restored throttle always gets the current limits.
            throttle.setAllowable(2);
            throttle.setPeriod(1000 * 60 * 2);
            throttle.setMaxBlockedInterval(1000 * 60 * 60 * 8);
            throttle.setPersistence(this);
            // Keyed by the throttle's own name, which for a loaded throttle comes from its stored
            // state rather than from activeMethodName.
            throttles.put(throttle.getName(), throttle);
        }
        return throttle;
    }
}
