/*
 * The receiver UUID is passed on every call because resolution requests send it to the server.
 */
package com.ralrelix.proximity.core.sighting.emitter;

import com.ralrelix.proximity.core.sighting.Sighting;

/**
 * Resolves a sighting to its transmitter and passes both on.
 */
public interface SightingEmitter {

    void emit(Sighting sighting, String receiverUUID);
}
