/*
 * Looks up the device's Bluetooth adapter through the system BluetoothManager. It logs and returns
 * null when the service or adapter is missing or the lookup throws, so callers must handle null.
 */
package com.ralrelix.beaconmanager.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

public final class BluetoothUtils {
    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothAdapter adapter = null;
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                Log.e("BluetoothUtils", "Unable to retrieve BluetoothManager service.");
            } else {
                adapter = manager.getAdapter();
                // A device without Bluetooth hardware gives a null adapter here.
                if (adapter == null) {
                    Log.e("BluetoothUtils", "Unable to retrieve BluetoothAdapter.");
                }
            }
        } catch (Exception exception) {
            Log.e("BluetoothUtils","Unable to initialize BluetoothManager: " + exception.getMessage());
        }
        return adapter;
    }
}
