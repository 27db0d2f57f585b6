/*
 * Records one iBeacon reading, with its identity, measured power and RSSI, stamped with the time
 * it was created. getPayload flattens the identity to one string, and clone copies a reading
 * without giving it a new timestamp.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.proguard.Keep;

import java.util.Date;

/**
 * One sighting of an iBeacon, dated when it was created; an element of the iBeacon sightings
 * upload.
 */
public class SightingiBeacon implements Keep {
	private String uuid;
	private int major;
	private int minor;
	private int measured_power;
	private int rssi;
	private Date date;

	public SightingiBeacon(String uuid, int major, int minor, int measuredPower, int rssi) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.measured_power = measuredPower;
		this.rssi = rssi;
		// The timestamp is taken here, so it marks when this object was constructed.
		this.date = new Date();
	}

	public String getUuid() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public Date getDate() {
		return date;
	}

	/** The beacon's identity as one text, uuid/major/minor. */
	public String getPayload() {
		// Example: uuid "U", major 1 and minor 2 give "U/1/2".
		return uuid + "/" + major + "/" + minor;
	}

	@Override
	public Object clone() {
		SightingiBeacon copy = new SightingiBeacon(uuid, major, minor, measured_power, rssi);
		// Keeps the original timestamp, because the constructor above stamped the copy with the
		// current time.
		copy.date = date;
		return copy;
	}
}
