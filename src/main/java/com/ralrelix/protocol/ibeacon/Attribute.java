/*
 * Getters only and no setters, so its values are set reflectively.
 */
package com.ralrelix.protocol.ibeacon;

import com.ralrelix.proguard.Keep;

/**
 * A key and value attached to an iBeacon's place.
 */
public class Attribute implements Keep {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
