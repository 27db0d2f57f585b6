/*
 * Runs the beacon scanning in an Android service. onCreate builds the environment config, then,
 * only when an app API key is stored, sets up Gimbal with that key, creates a BeaconManager and
 * registers a SightingListener on it; without a key the service stops itself. For every
 * environment except PROD, Gimbal gets a map of base URLs picked per environment. Bound clients
 * get the service instance through LocalBinder and read beaconManager and sightingListener
 * directly. onDestroy undoes the listener registration and stops the listener's timer.
 */
package com.ralrelix.beaconmanager.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrelix.android.BeaconManager;
import com.ralrelix.android.Gimbal;
import com.ralrelix.beaconmanager.config.EnvironmentConfig;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class AppService extends Service {

	/**
	 * Created once per service instance, so every onBind call hands out the same binder.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * Stays null when no API key is stored, because onCreate then skips its creation; clients
	 * reading this public field must allow for null.
	 */
	public BeaconManager beaconManager;
	private EnvironmentConfig config;

    public SightingListener sightingListener;

    @Override
	public void onCreate() {
		// Must come first: every branch below, and unrecognizedEnvironment's message, reads the
		// environment from this config.
		config = new EnvironmentConfig(this);

		// The key is looked up here and again at each setApiKey call rather than being kept in a
		// local.
		if (PreferenceStore.getAppApiKey(this) != null) {
			// Initialize the Gimbal SDK and BeaconManager.
            if(!"PROD".equals(config.getEnvironment())) {
                // The keys of this map are the option names handed to setApiKeyWithOptions
                // together with the key.
                Map<String, String> baseUrls = new HashMap<String, String>();
                // Each entry is picked the same way: STAGE gives a fixed URL, CUSTOM reads the
                // named entry from config.properties (null if that entry is absent), and any other
                // name throws, so an environment of "DEV" fails onCreate with a RuntimeException.
                baseUrls.put("Context_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://android-api-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("context.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Proximity_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://proximity-stage.example/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("proximity.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Beacon_Resolve_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://resolve-stage.example/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("beacon.resolve.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Place_Bubble_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://placebubble-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("place.bubble.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Sighting_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://sightings-stage.example/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("sighting.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Registration_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://registration-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("registration.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Communicate_Search_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://communicate-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("communicate.search.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Sdk_Configuration_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://sdk-configuration-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("sdk.configuration.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Analytics_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://analytics-server-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("analytics.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Experience_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://cep-stage.example/autoJoin/v2" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("experiences.base.url") : (
                                                unrecognizedEnvironment()))));

                baseUrls.put("Sdk_Info_Base_Url",
                        "PROD".equals(config.getEnvironment()) ? null : (
                                "STAGE".equals(config.getEnvironment()) ? "https://sdk-info-stage.example/service/" : (
                                        "CUSTOM".equals(config.getEnvironment()) ? config.properties.getProperty("sdk.info.base.url") : (
                                                unrecognizedEnvironment()))));


                // Reached for STAGE or CUSTOM only, once all eleven URLs are resolved.
                Gimbal.setApiKeyWithOptions(this.getApplication(), PreferenceStore.getAppApiKey(this), baseUrls);
            } else {
                // PROD passes just the key, with no base URL map.
                Gimbal.setApiKey(this.getApplication(), PreferenceStore.getAppApiKey(this));
            }
            // The manager is made after Gimbal has its key, and the listener is added straight
            // after, so sightings flow into it from then on.
            beaconManager = new BeaconManager();

            // The listener's constructor starts its 30-second timer at once.
            sightingListener = new SightingListener(this);

            beaconManager.addListener(sightingListener);
		} else {
			// Leaves beaconManager and sightingListener null; onDestroy relies on that null check.
			stopSelf();
		}
	}

	// Always throws; typed as String so it can end a base URL lookup.
	private String unrecognizedEnvironment() {
		throw new RuntimeException("Unrecognized environment: " + config.getEnvironment());
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to restart the service after it is killed, which runs
		// onCreate again and rebuilds the manager and listener.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Both fields are set together in onCreate, so a non-null manager also means a non-null
		// listener.
		if (beaconManager != null) {
			beaconManager.removeListener(sightingListener);
			// Cancelling stops the timer's background thread; without it the checker keeps running
			// after the service is gone.
			sightingListener.timer.cancel();
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// The binder carries the service itself, so a bound client reaches its fields.
		return binder;
	}

	/**
	 * A plain in-process Binder, so the field below is usable only by clients in the same process.
	 */
	public final class LocalBinder extends Binder {
		public final AppService service = AppService.this;
	}
}
