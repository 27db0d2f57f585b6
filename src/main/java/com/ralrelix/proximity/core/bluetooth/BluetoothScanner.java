/*
 * Owns the LE scan. startScan registers one ScanCallback with the system scanner, and each
 * result's raw bytes go to onAdvertisement. There BeaconTypeDetector picks the type, the converter
 * turns the bytes into a sighting, and the sighting is forwarded to the matching consumer.
 * stopScan passes the same callback object, which is how the system identifies the scan to stop.
 * Callers check isAvailable first, because startScan uses the adapter and its LE scanner directly.
 */
package com.ralrelix.proximity.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.ralrelix.internal.ibeacon.BeaconAdvertisementData;
import com.ralrelix.internal.ibeacon.SightingManager;
import com.ralrelix.proximity.core.sighting.SightingConverter;
import com.ralrelix.proximity.core.sighting.SightingProcessor;

/**
 * Scans for BLE advertisements. Proximity beacon frames go to the sighting processor, iBeacon
 * frames to the iBeacon sighting manager; others are ignored.
 */
public class BluetoothScanner {
    private final BluetoothAdapter adapter;
    private final SightingConverter converter;
    private final SightingProcessor processor;
    private final SightingManager iBeaconSightingManager;

    /**
     * Results without a scan record are dropped before detection.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() != null) {
                onAdvertisement(result.getScanRecord().getBytes(), result.getRssi());
            }
        }
    };

    public BluetoothScanner(Context context, SightingConverter converter, SightingProcessor processor,
                            SightingManager iBeaconSightingManager) {
        // The adapter is null on a device without Bluetooth, which isAvailable reports.
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.converter = converter;
        this.processor = processor;
        this.iBeaconSightingManager = iBeaconSightingManager;
    }

    /** A Bluetooth adapter exists and is on. */
    public boolean isAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    public void startScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off, so this relies on isAvailable
        // having returned true.
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    /** The LE scanner is gone once Bluetooth is off, and the system has stopped the scan then. */
    public void stopScan() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Package-private, so it can be driven directly with bytes and an RSSI. A null type matches
     * neither branch, and the record is dropped.
     */
    void onAdvertisement(byte[] scanRecord, int rssi) {
        BeaconTypeDetector.BeaconType type = BeaconTypeDetector.detect(scanRecord);
        if (type == BeaconTypeDetector.BeaconType.PROXIMITY) {
            processor.process(converter.convertBluetooth(new BluetoothSighting(scanRecord), rssi));
        } else if (type == BeaconTypeDetector.BeaconType.IBEACON) {
            iBeaconSightingManager.onSighting(converter.convertIBeacon(new BeaconAdvertisementData(scanRecord), rssi));
        }
    }
}
