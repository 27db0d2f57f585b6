/*
 * Delivers a sighting together with the transmitter it was resolved to.
 */
package com.ralrelix.proximity.core.bluetooth;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;

/**
 * Receives a sighting together with the transmitter it was resolved to.
 */
public interface BluetoothScanCallback {

    void onSighting(Sighting rawSighting, TransmitterInternal transmitter);
}
