/*
 * Classifies a raw scan record by fixed byte offsets so the scanner can route it. Records shorter
 * than 9 bytes, or without the manufacturer-data marker at byte 4, are rejected.
 */
package com.ralrelix.proximity.core.bluetooth;

/**
 * Tells the advertisement formats apart by the manufacturer-specific data that follows the flags
 * (bytes 0-2): an iBeacon frame has company 0x004C and type 0x02 0x15 at bytes 5-8, a proximity
 * beacon frame has company 0xFFFF at bytes 5-6.
 */
public final class BeaconTypeDetector {

    public enum BeaconType {
        PROXIMITY, IBEACON
    }

    private BeaconTypeDetector() {
    }

    /** Returns null for any other advertisement. */
    public static BeaconType detect(byte[] scanRecord) {
        // 0xFF is the BLE advertising data type for manufacturer-specific data. The length check
        // guards the reads of bytes 5 to 8.
        if (scanRecord == null || scanRecord.length < 9 || scanRecord[4] != (byte) 0xFF) {
            return null;
        }
        // Company ids are little-endian on air, so 0x004C appears as 0x4C followed by 0x00.
        if (scanRecord[5] == 0x4C && scanRecord[6] == 0x00 && scanRecord[7] == 0x02 && scanRecord[8] == 0x15) {
            return BeaconType.IBEACON;
        }
        // Checked only after the iBeacon test has failed.
        if (scanRecord[5] == (byte) 0xFF && scanRecord[6] == (byte) 0xFF) {
            return BeaconType.PROXIMITY;
        }
        return null;
    }
}
