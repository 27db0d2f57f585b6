package com.ralrelix.proximity.core.sighting;

import com.ralrelix.android.util.Clock;
import com.ralrelix.internal.persistance.ProximitySettings;

import java.util.HashMap;
import java.util.Map;

/**
 * distance estimator
 *
 */
public final class DistanceEstimatorImpl implements DistanceEstimator {

	/** The smoothers by payload. */
	Map<String, SightingSmoother> smoothersByPayload;
	
	/**  clock instance */
	private Clock clock; 
	
	/** settings instance */
	private ProximitySettings settings;
	
	/**
	 * Instantiates a new distance estimator impl.
	 *
	 * @param clock the clock
	 * @param settings the settings
	 */
	public DistanceEstimatorImpl(Clock clock, ProximitySettings settings) {
		this.clock = clock;
		this.settings = settings;
		smoothersByPayload = new HashMap<String, SightingSmoother>();
	}

	/**
	 * Estimate distance.
	 *
	 * @param sightingDistance the sighting distance
	 * @param payload the payload
	 * @return the integer
	 */
	@Override
	public Integer estimateDistance(int sightingDistance, String payload) {
		// Each payload gets its own smoother, created on first sighting and never removed, so
		// readings from different transmitters never mix in one history.
		SightingSmoother smoother = smoothersByPayload.get(payload);
		if (smoother == null) {
			smoother = new SightingSmoother(clock, settings);
			smoothersByPayload.put(payload, smoother);
		}

		return smoother.smooth(sightingDistance);

	}

}
