/*
 * Holds the scan record array as given; the constructor does not copy it.
 */
package com.ralrelix.proximity.core.bluetooth;

/**
 * The raw advertisement bytes of one scan result, as the scanner received them.
 */
public class BluetoothSighting {
    public final byte[] scanRecord;

    public BluetoothSighting(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
