/*
 * Adds a location centroid to the id and time range from Locatable. The copy constructor shares
 * the source's location object and copies the base state.
 */
package com.ralrelix.location.established;

/**
 * A Visit describes the user dwelling in a more or less stationary position.
 */
public class Visit extends Locatable {

	private Centroid location;

	public Visit() {
		super();
	}

	public Visit(Visit visit) {
		super(visit);
		this.setLocation(visit.getLocation());
	}

	public Centroid getLocation() {
		return location;
	}

	protected void setLocation(Centroid location) {
		this.location = location;
	}

	@Override
	public String toString() {
		String result = getId() + " -- " + getLocation() + ":";

		if (getTimeRange() != null) {
			// A missing bound prints as "null", so a week-only range shows "null:null".
			result += getTimeRange().getStartTimeMillis() + ":" + getTimeRange().getEndTimeMillis();
		} else {
			result += "null";
		}

		return result;
	}
}
