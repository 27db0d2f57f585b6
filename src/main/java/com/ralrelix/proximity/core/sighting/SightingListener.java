/*
 * Each sighting arrives with its already resolved TransmitterInternal, so the listener needs no
 * lookup of its own.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.impl.TransmitterInternal;

/**
 * Receives the sightings that SightingManager passes on.
 */
public interface SightingListener {

    void onSighting(Sighting sighting, TransmitterInternal transmitter);
}
