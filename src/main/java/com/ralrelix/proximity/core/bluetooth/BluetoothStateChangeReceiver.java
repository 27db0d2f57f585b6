/*
 * Forwards Bluetooth adapter state-change broadcasts to one AdapterStateListener. It registers
 * itself with the context on the first register call, and it keeps that context to do so.
 */
package com.ralrelix.proximity.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrelix.proximity.core.sighting.AdapterStateListener;

/**
 * Tells its listener of each Bluetooth adapter state change. Registering again only replaces the
 * listener.
 */
public class BluetoothStateChangeReceiver extends BroadcastReceiver {
    private final Context context;
    private AdapterStateListener listener;

    public BluetoothStateChangeReceiver(Context context) {
        this.context = context;
    }

    public synchronized void register(AdapterStateListener listener) {
        // Registers with the system only while no listener is set yet, so repeated calls never add
        // the receiver twice.
        if (this.listener == null) {
            context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The new state comes from EXTRA_STATE. When the extra is missing, BluetoothAdapter.ERROR
        // is passed instead.
        listener.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
    }
}
