/*
 * A mutable record of one recently seen beacon, with public fields that whoever builds the list
 * sets directly.
 */
package com.ralrelix.beaconmanager.model;

/**
 * One beacon seen recently, as the My Beacons list shows it.
 */
public final class BeaconRecord {

    /**
     * Same constants, in the same order, as the SDK's beacon battery level.
     */
    public enum BatteryLevel {
        /**
         * Because the constant order matches, a level can be converted between the two enums by
         * ordinal.
         */
        LOW, MEDIUM, MEDIUM_FULL, FULL
    }

    public String identifier;
    public String name;
    public String factoryId;
    public int rssi;
    // Integer.MAX_VALUE when the beacon sent no reading.
    public int temperature;
    public BatteryLevel batteryLevel;
    // Milliseconds since the epoch.
    public long lastSeen;
}
