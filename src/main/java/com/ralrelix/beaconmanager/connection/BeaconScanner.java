/*
 * Runs one BLE scan, filtered on the two configurable-beacon service UUIDs, and stops it at the
 * first match. The scanning flag guards the whole cycle: startScan sets it before starting, and
 * the first result or stopScan clears it. A failed scan also clears it, so a new scan can start.
 * The found device is wrapped as a GMBLConfigurableBeacon in the DISCOVERED state and passed to
 * the listener.
 */
package com.ralrelix.beaconmanager.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon;
import com.ralrelix.beaconmanager.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scans for configurable beacons, the devices that advertise the primary or the secondary service
 * of GMBLConfigurableBeacon. The first one found is reported and the scan stops.
 */
public final class BeaconScanner {

    public interface ScanListener {
        void onBeaconFound(GMBLConfigurableBeacon beacon);
        void onScannerUnavailable();
    }

    public final String tag = "BeaconScanner";
    /**
     * Public so callers can check whether a scan is running; startScan refuses to start a second
     * scan while the flag is true.
     */
    public final AtomicBoolean scanning = new AtomicBoolean(false);

    private final Context context;
    private final ScanListener listener;
    private BluetoothLeScanner leScanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Only the first hit is reported: the controller starts a new session for each one.
            if (!scanning.get()) {
                return;
            }
            // Stopping before reporting clears the flag, so results still queued for this scan are
            // dropped by the check above.
            stopScan();
            GMBLConfigurableBeacon beacon = new GMBLConfigurableBeacon(result.getDevice());
            beacon.state = GMBLConfigurableBeacon.BeaconState.DISCOVERED;
            listener.onBeaconFound(beacon);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(tag, "Scan failed: " + errorCode);
            scanning.set(false);
        }
    };

    public BeaconScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports onScannerUnavailable when Bluetooth is missing or off.
     */
    public void startScan() {
        if (scanning.get()) {
            Log.e(tag, "Bluetooth already started.");
            return;
        }
        BluetoothAdapter adapter = BluetoothUtils.getAdapter(context);
        // A missing adapter, Bluetooth turned off, or no LE scanner all end in
        // onScannerUnavailable, and the flag stays false.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            listener.onScannerUnavailable();
            return;
        }
        // A device matches the filter list when any one filter matches, so a device advertising
        // either service is reported.
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GMBLConfigurableBeacon.primaryServiceUuid)).build());
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GMBLConfigurableBeacon.secondaryServiceUuid)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        leScanner = adapter.getBluetoothLeScanner();
        // The flag is set before startScan so that a result arriving at once passes the check in
        // onScanResult.
        scanning.set(true);
        leScanner.startScan(filters, settings, scanCallback);
    }

    /**
     * Once the adapter is off the scan is already over, and the system refuses to stop it.
     */
    public void stopScan() {
        // getAndSet makes the stop happen once: a second call, or one made after the first result,
        // finds the flag already false.
        if (scanning.getAndSet(false) && leScanner != null && BluetoothUtils.getAdapter(context).isEnabled()) {
            leScanner.stopScan(scanCallback);
        }
    }
}
