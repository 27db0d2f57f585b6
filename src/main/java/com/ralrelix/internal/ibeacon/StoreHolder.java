/*
 * Wraps one ConfigurationStore in a public field that callers can replace.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.internal.persistance.ConfigurationStore;

public final class StoreHolder {
	public ConfigurationStore store;
	
	public StoreHolder(ConfigurationStore store) {
		this.store = store;
	}
}
