/*
 * Base listener with an empty sighting callback, so a subclass overrides only what it needs.
 */
package com.ralrelix.android;

/**
 * Receives the sightings of the beacons a BeaconManager listens to. Subclasses override
 * onBeaconSighting.
 */
public class BeaconEventListener {

	public void onBeaconSighting(BeaconSighting sighting) {
	}
}
