/*
 * Listener for a beacon update; the codes that onResult receives are defined in UpdateResult.
 */
package com.ralrelix.beaconmanager.model;

/**
 * Hears how a beacon update went: the beacon as updated, then the result.
 */
public interface BeaconUpdateListener {
    void onResult(int result);
    void onBeaconUpdated(GMBLBeacon beacon);

    /**
     * The int codes passed to onResult.
     */
    final class UpdateResult {
        public static final int SUCCESS = 0;
        public static final int FAILED = 1;
        public static final int CONNECTION_FAILED = 2;
    }
}
