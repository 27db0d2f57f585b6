package com.ralrelix.location.established;

/**
 * a Trip is a movement from one location, more or less stationary, to another location,
 * more or less stationary.
 */
public class Trip extends Locatable {

	public Trip() {
		super();
	}
	
	/**
	 * Keeps the source's id, creation time, time range and duration.
	 */
	public Trip(Trip trip) {
		super(trip);
	}

}
