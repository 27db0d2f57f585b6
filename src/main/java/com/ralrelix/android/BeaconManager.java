/*
 * Connects the SDK's sighting manager to app-level listeners. While listening, one internal
 * SightingListener is registered with the manager. Each sighting it receives is wrapped as a
 * BeaconSighting and handed to every BeaconEventListener in the list at that moment. Adding
 * listeners and starting to listen are independent, so either may come first.
 */
package com.ralrelix.android;

import com.ralrelix.locator.ServiceLocator;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingListener;
import com.ralrelix.proximity.core.sighting.SightingManager;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the sightings of beacons to its listeners while it listens. Create it after the API key
 * is set. Listening runs through the SDK's sighting manager, which scans while anyone listens.
 */
public class BeaconManager {
	private final SightingManager sightingManager = ServiceLocator.getInstance().sightingManager;
	/**
	 * Copy-on-write lets a listener be added or removed from inside onBeaconSighting, or from
	 * another thread, without disturbing a dispatch already in progress.
	 */
	private final List<BeaconEventListener> listeners = new CopyOnWriteArrayList<BeaconEventListener>();
	private final SightingListener sightingListener = new SightingListener() {
		@Override
		public void onSighting(Sighting sighting, TransmitterInternal transmitter) {
			// One BeaconSighting is built per sighting, and all listeners share it.
			BeaconSighting beaconSighting = new BeaconSighting(new Beacon(transmitter), sighting.getRssi());
			for (BeaconEventListener listener : listeners) {
				listener.onBeaconSighting(beaconSighting);
			}
		}
	};

	public void addListener(BeaconEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(BeaconEventListener listener) {
		listeners.remove(listener);
	}

	/** Listening again while listening changes nothing. */
	public void startListening() {
		sightingManager.addListener(sightingListener);
	}

	/** Does nothing when not listening. */
	public void stopListening() {
		sightingManager.removeListener(sightingListener);
	}
}
