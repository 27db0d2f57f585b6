/*
 * Configures and starts the SDK. setApiKeyWithOptions starts the service locator and writes the
 * key and any base URLs to the persistence store. It then posts a registration request; on
 * success, the returned properties are stored and the locator is told it is registered. setApiKey
 * is the same call with no options.
 */
package com.ralrelix.android;

import android.app.Application;

import com.qsl.faar.service.ResponseCallback;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.internal.rest.context.RestPaths;
import com.ralrelix.internal.rest.context.TypedBodyRestCall;
import com.ralrelix.locator.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's start. Setting the API key stores it with the base URLs, builds the SDK and registers
 * this app instance with the server; beacons are scanned for once the registration is stored.
 */
public final class Gimbal {

	private Gimbal() {
	}

	public static void setApiKey(Application application, String apiKey) {
		setApiKeyWithOptions(application, apiKey, null);
	}

	/**
	 * The options map base-URL keys such as "Registration_Base_Url" to URLs ending in "/"; a null
	 * URL keeps the one stored before.
	 */
	public static void setApiKeyWithOptions(Application application, String apiKey, Map<String, String> options) {
		// The locator must be started first, because the store used below is taken from it.
		final ServiceLocator locator = ServiceLocator.start(application, options);
		final PersistenceStore store = locator.persistenceStore;
		store.setApiKey(apiKey);
		if (options != null) {
			store.setBaseUrls(options);
		}
		// The registration URL is read after setBaseUrls, so a registration base URL given in the
		// options already applies to this request.
		new TypedBodyRestCall<RegistrationProperties>(locator.restInvoker).post(
				store.getRegistrationUrl() + RestPaths.registrationPath, new HashMap<String, String>(),
				RegistrationProperties.class, new ResponseCallback<RegistrationProperties>() {
					@Override
					public void onSuccess(RegistrationProperties properties) {
						store.setRegistrationProperties(properties);
						// The properties are stored before onRegistered runs, so anything the
						// locator starts on registration can read them.
						locator.onRegistered();
					}

					@Override
					public void onFailure(int statusCode, String statusMessage) {
					}
				});
	}
}
