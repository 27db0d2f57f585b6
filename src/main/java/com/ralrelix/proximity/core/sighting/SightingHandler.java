package com.ralrelix.proximity.core.sighting;

/**
 * Handles sightings; its name is the iBeacon sighting cache's log name.
 */
public interface SightingHandler {
}
