/*
 * process queues a sighting, getQueueSize reports the backlog, and sendSightings uploads it with
 * the outcome given to the callback.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.ResultCallback;

/**
 * Queues sightings for upload and passes them on.
 */
public interface SightingProcessor {

    void process(Sighting sighting);

    long getQueueSize();

    void sendSightings(ResultCallback<Void> callback);
}
