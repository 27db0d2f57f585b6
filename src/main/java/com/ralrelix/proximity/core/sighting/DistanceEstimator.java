package com.ralrelix.proximity.core.sighting;

/**
 * The Interface DistanceEstimator.
 */
public interface DistanceEstimator {

	/**
	 * Estimate distance.
	 *
	 * @param sightingDistance the sighting distance
	 * @param payload the payload
	 * @return the integer
	 */
	Integer estimateDistance(int sightingDistance, String payload);
}
