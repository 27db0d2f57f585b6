/*
 * Wraps one android.location.Location so it can be passed on as a single fix.
 */
package com.ralrelix.proximity.core.location;

import android.location.Location;

/**
 * A location fix as Android's location service reported it.
 */
public class LocationFix {
    public Location location;

    public LocationFix(Location location) {
        this.location = location;
    }
}
