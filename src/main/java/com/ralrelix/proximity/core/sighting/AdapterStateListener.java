/*
 * Listeners receive the raw adapter state integer unmapped and compare it with BluetoothAdapter
 * constants.
 */
package com.ralrelix.proximity.core.sighting;

/**
 * Told of the Bluetooth adapter's state, BluetoothAdapter.STATE_OFF, STATE_ON and so on.
 */
public interface AdapterStateListener {

    void onBluetoothStateChanged(int state);
}
