/*
 * Stand-in for advertising beacon devices (none can be had here): it builds a beacon's BLE
 * advertisement and delivers it, through Robolectric's Bluetooth shadows, to the scans running on
 * the default adapter; it also turns the adapter on and off as the system would.
 * Proximity beacon frame: flags, then manufacturer-specific data of company 0xFFFF with packet
 * format 4, packet version 1, an 8-byte payload and masked data (battery level 0-3, temperature).
 * iBeacon frame: flags, then company 0x004C, type 0x02 0x15, UUID, major, minor, measured power.
 */
package com.ralrelix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public final class AdvertisingBeacon {
    private final String address;
    private final byte[] advertisement;

    private AdvertisingBeacon(String address, byte[] advertisement) {
        this.address = address;
        this.advertisement = advertisement;
    }

    /** A proximity beacon; the payload is 16 hex digits, the battery level 0 (low) to 3 (full). */
    public static AdvertisingBeacon proximity(String address, String payload, int battery, int temperature) {
        ByteBuffer frame = ByteBuffer.allocate(19).put(new byte[]{2, 1, 6, 15, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 4, 1});
        for (int i = 0; i < 16; i += 2) {
            frame.put((byte) Integer.parseInt(payload.substring(i, i + 2), 16));
        }
        return new AdvertisingBeacon(address, frame.put((byte) battery).put((byte) temperature).array());
    }

    public static AdvertisingBeacon iBeacon(String address, UUID uuid, int major, int minor, int measuredPower) {
        return new AdvertisingBeacon(address, ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) measuredPower).array());
    }

    /** Delivers one advertisement, received with the RSSI, to the running scans. */
    public void advertise(int rssi) {
        // Nothing on this path checks whether the default adapter is on, so scans still listed as
        // active hear the advertisement even after setBluetoothEnabled(false); Android delivers no
        // scan results while Bluetooth is off.
        deliver(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(advertisement), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** Delivers a scan result to each running scan on the default adapter whose filters match. */
    public static void deliver(ScanResult result) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (ShadowBluetoothLeScanner.ScanParams scan
                : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
            if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                    || scan.scanFilters().stream().anyMatch((ScanFilter filter) -> filter.matches(result)))) {
                // Every match goes to onScanResult as CALLBACK_TYPE_ALL_MATCHES and the scan's
                // ScanSettings are ignored, unlike Android, which batches results into
                // onBatchScanResults when a report delay is set.
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Turns the default adapter on or off and broadcasts the state change, as the system does. */
    public static void setBluetoothEnabled(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        // Only the final state is broadcast, with no EXTRA_PREVIOUS_STATE and no STATE_TURNING_ON
        // or STATE_TURNING_OFF broadcast first as Android sends.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number of scans running on the default adapter. */
    public static int activeScans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
    }
}
