/*
 * Extends the protocol Visit type with a location id and a creation time. Both are set once in the
 * constructor and exposed only through read-only accessors.
 */
package com.ralrelix.location.established;

import com.ralrelix.proguard.Keep;

public class ExtendedVisit extends com.ralrelix.protocol.established.locations.Visit implements Keep {

	private String locationId;
	private Long createdAt;
	
	public ExtendedVisit(String locationId, Long createdAt) {
		super();
		
		this.locationId = locationId;
		this.createdAt = createdAt;
	}
	
	public String locationId() {
		return locationId;
	}
	
	public Long createdAt() {
		return createdAt;
	}

}
