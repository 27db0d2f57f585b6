/*
 * Turns raw Bluetooth sightings and iBeacon advertisement data, each paired with an rssi value,
 * into sighting objects.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.internal.ibeacon.BeaconAdvertisementData;
import com.ralrelix.internal.ibeacon.SightingiBeacon;
import com.ralrelix.proximity.core.bluetooth.BluetoothSighting;

public interface SightingConverter {

    public Sighting convertBluetooth( BluetoothSighting bluetoothSighting, int rssi );
    
    public SightingiBeacon convertIBeacon( BeaconAdvertisementData adData, int rssi );

}
