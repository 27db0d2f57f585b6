/*
 * Asks the system LocationManager for each enabled provider's last-known location and wraps the
 * one with the latest timestamp in a LocationFix. It never requests fresh updates, so the result
 * can be arbitrarily old.
 */
package com.ralrelix.proximity.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the last location fix that Android's location service knows, from any provider.
 */
public class LocationProvider {
    private final LocationManager locationManager;

    public LocationProvider(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix, or null when there is none or location access is not granted. */
    public LocationFix getLastLocationFix() {
        Location newest = null;
        try {
            // getProviders(true) lists only enabled providers, so a disabled provider's cached fix
            // is never considered; with none enabled the loop is empty and null is returned.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime; on equal times the one seen first wins,
                // because the comparison is strict.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest == null ? null : new LocationFix(newest);
    }
}
