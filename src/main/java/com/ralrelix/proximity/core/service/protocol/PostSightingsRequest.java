/*
 * Filled through setters and has no getters, so the values leave only through field-based
 * serialization; renaming a field changes its key in the body.
 */
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.proguard.Keep;
import com.ralrelix.proximity.core.sighting.Sighting;

import java.util.List;

/**
 * Body of a sightings upload: the sightings and the receiver UUID of this device.
 */
public class PostSightingsRequest implements Keep {
    private List<Sighting> sightings;
    private String receiver_uuid;

    public void setSightings(List<Sighting> sightings) {
        this.sightings = sightings;
    }

    public void setReceiverUuid(String receiver_uuid) {
        this.receiver_uuid = receiver_uuid;
    }
}
