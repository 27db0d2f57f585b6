/*
 * Holds the sighting pipeline settings with their defaults: location on and a smoothing window of
 * 5.
 */
package com.ralrelix.internal.persistance;

/**
 * Settings of the sighting pipeline.
 */
public class ProximitySettings {
    private boolean locationEnabled = true;
    private int smoothingWindowSize = 5;

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public int getSmoothingWindowSize() {
        return smoothingWindowSize;
    }
}
