/*
 * Builds a Sighting from a raw scan record by slicing fixed offsets and hex-encoding them. The
 * payload hex string is the key for RSSI smoothing. iBeacon advertisements are passed straight to
 * SightingiBeacon with the raw RSSI, unsmoothed.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.internal.ibeacon.BeaconAdvertisementData;
import com.ralrelix.internal.ibeacon.SightingiBeacon;
import com.ralrelix.proximity.core.bluetooth.BluetoothSighting;
import com.ralrelix.proximity.util.HexUtils;

import java.util.Arrays;

/**
 * A proximity beacon frame follows the flags (bytes 0-2) as manufacturer-specific data of company
 * 0xFFFF (bytes 3-6): packet format at byte 7, packet version at 8, an 8-byte payload at 9-16 and
 * 2 bytes of masked data at 17-18. Its RSSI is smoothed per payload by the distance estimator.
 */
public class SightingConverterImpl implements SightingConverter {
    private final DistanceEstimator distanceEstimator;

    public SightingConverterImpl(DistanceEstimator distanceEstimator) {
        this.distanceEstimator = distanceEstimator;
    }

    @Override
    public Sighting convertBluetooth(BluetoothSighting bluetoothSighting, int rssi) {
        byte[] record = bluetoothSighting.scanRecord;
        // The end index of copyOfRange is exclusive, so 9 to 17 gives the eight payload bytes,
        // which become 16 hex characters; the fixed offsets assume the record already has this
        // frame layout.
        String payload = HexUtils.toHex(Arrays.copyOfRange(record, 9, 17));
        // An invalid reading before any valid one has no smoothed value; the raw RSSI is kept then.
        Integer smoothed = distanceEstimator.estimateDistance(rssi, payload);
        // record[7] is widened as a signed byte, so a format byte above 0x7F becomes negative. The
        // version byte is hex-encoded alone, so 0x02 gives "02", and bytes 17 and 18 give four hex
        // characters.
        return new Sighting(payload, smoothed != null ? smoothed : rssi, record[7],
                HexUtils.toHex(new byte[]{record[8]}), HexUtils.toHex(Arrays.copyOfRange(record, 17, 19)));
    }

    @Override
    public SightingiBeacon convertIBeacon(BeaconAdvertisementData adData, int rssi) {
        return new SightingiBeacon(adData.uuid.toString(), adData.major, adData.minor, adData.measuredPower, rssi);
    }
}
