/*
 * The call carries no argument; a listener that needs the count must query the queue itself.
 */
package com.ralrelix.proximity.core.sighting;

/**
 * Told each time a sighting is queued for upload.
 */
public interface SightingQueueListener {

    void onSightingQueued();
}
