/*
 * Pairs a Beacon with the signal strength of one sighting; both are fixed at construction, which
 * only this package can do.
 */
package com.ralrelix.android;

/**
 * One sighting of a beacon: the beacon as the server resolved it and the RSSI it was seen with.
 */
public class BeaconSighting {
	private final Beacon beacon;
	private final int rssi;

	BeaconSighting(Beacon beacon, int rssi) {
		this.beacon = beacon;
		this.rssi = rssi;
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public int getRSSI() {
		return rssi;
	}
}
