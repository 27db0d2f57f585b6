/*
 * Receives third-party iBeacon sightings and passes each one to the ThirdPartySightings executor.
 * There, SightingCacheUpdater throttles it against SightingCache and adds it to sightingQueue.
 * SightingUploadJob later turns the queue into a request through buildRequest and sends it through
 * uploadService.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.android.util.SystemClock;
import com.ralrelix.internal.persistance.ConfigurationStore;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.logging.InternalLogger;
import com.ralrelix.logging.InternalLoggerFactory;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.core.queue.SightingQueue;
import com.ralrelix.proximity.core.concurrent.ExecutorFactory;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.service.protocol.ProtocolSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SightingManager {
	static final Logger LOG = LoggerFactory.getLogger(SightingManager.class.getName());
	private static final InternalLogger LOGGER = InternalLoggerFactory.getLogger(SightingManager.class.getName()); 
	/**
	 * The constructor does not set this field. It must be assigned before any sighting is
	 * processed, because SightingCacheUpdater calls onRetry on it.
	 */
	public SightingUploadJob uploadJob;
	ProtocolSender uploadService;
	private PersistenceStore settingsStore; 
	ConfigurationStore store;
	LocationProvider locationProvider;	
	SightingCache sightingCache;
	SightingQueue<SightingiBeacon> sightingQueue;
	ExecutorService executor;

	public SightingManager(ProtocolSender uploadService, PersistenceStore settingsStore, ConfigurationStore store, LocationProvider locationProvider, 
			SightingCache sightingCache) { 
		this.uploadService = uploadService;
		this.settingsStore = settingsStore;
		this.store = store;
		this.locationProvider = locationProvider;
		this.sightingCache = sightingCache;
		// The queue is shared: SightingCacheUpdater adds to it, and the upload job reads it and
		// removes the sent entries after success.
		this.sightingQueue = new SightingQueue<SightingiBeacon>(new SystemClock());	
		this.executor = ExecutorFactory.newExecutor("ThirdPartySightings");
	}

	/**
	 * Throttles and queues the sighting on the executor, through SightingCacheUpdater.
	 */
	public final void onSighting(SightingiBeacon sighting) {
		executor.execute(new SightingCacheUpdater(this, sighting));
	}

	/**
	 * Puts clone() of each sighting into a new list, so the request does not hold the caller's
	 * list. The receiver UUID comes from the stored registration properties.
	 */
	final PostiBeaconSightingsRequest buildRequest(List<SightingiBeacon> sightings)
	{
		PostiBeaconSightingsRequest postSightingsRequest = new PostiBeaconSightingsRequest();
		List<SightingiBeacon> cloneSightings = new ArrayList<SightingiBeacon>();
		for(SightingiBeacon sighting:sightings){
			cloneSightings.add((SightingiBeacon) sighting.clone());
		}
		postSightingsRequest.setIbeaconSightings(cloneSightings);
		postSightingsRequest.setReceiverUuid(this.settingsStore.getRegistrationProperties().getReceiverUUID());
		return postSightingsRequest;
	}
}
