/*
 * Copies a transmitter's identifier, name, temperature and battery into a value object that only
 * this package can create, so callers get transmitter data without handling TransmitterInternal.
 */
package com.ralrelix.android;

import com.ralrelix.proximity.impl.TransmitterInternal;

/**
 * A sighted beacon. The temperature is passed on as the transmitter holds it, so Integer.MAX_VALUE
 * still means "no reading".
 */
public class Beacon {

	/** Battery levels from lowest to highest. The transmitter's battery value is the ordinal. */
	public enum BatteryLevel {
		LOW, MEDIUM, MEDIUM_FULL, FULL
	}

	private final String identifier;
	private final String name;
	private final int temperature;
	private final BatteryLevel batteryLevel;

	Beacon(TransmitterInternal transmitter) {
		this.identifier = transmitter.getIdentifier();
		this.name = transmitter.getName();
		this.temperature = transmitter.getTemperature();
		// The battery value is used as an index into the enum's constants, so 0 gives LOW and 3
		// gives FULL; a value outside 0 to 3 makes the constructor throw
		// ArrayIndexOutOfBoundsException.
		this.batteryLevel = BatteryLevel.values()[transmitter.getBattery()];
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public int getTemperature() {
		return temperature;
	}

	public BatteryLevel getBatteryLevel() {
		return batteryLevel;
	}
}
