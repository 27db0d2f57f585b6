/*
 * Builds a user agent string that tags requests with the registered application instance id by
 * passing "app-instance/<id>" to the parent builder's getUserAgent.
 */
package com.ralrelix.internal.rest.context;

import android.content.Context;

import com.ralrelix.android.util.UserAgentBuilder;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.protocol.RegistrationProperties;

public class GimbalUserAgentBuilder extends UserAgentBuilder {
	public static final String UNKNOWN = "UNKNOWN";
	private PersistenceStore localDataStore ;
	
	public GimbalUserAgentBuilder(Context context, PersistenceStore localDataStore) {
		super(context);
		this.localDataStore = localDataStore;
	}
	
	public String getUserAgent() {
		String appInstanceAgent = "app-instance/" + getAppInstanceId();
		return super.getUserAgent(appInstanceAgent);
	}
	
	/**
	 * Falls back to UNKNOWN when the store, its registration properties or the id is null, and
	 * also when any exception is thrown during the lookup.
	 */
	private String getAppInstanceId() {
		try {
			if(localDataStore != null) {
				RegistrationProperties regProps = localDataStore.getRegistrationProperties();
				if (regProps != null) {
					String instanceId = regProps.getApplicationInstanceIdentifier();
					if (instanceId != null) {
						return instanceId;
					}
				}
			}
		} catch (Exception e){
		}
		return UNKNOWN;
	}
}
