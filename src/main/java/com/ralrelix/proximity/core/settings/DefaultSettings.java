/*
 * Holds one constant path; SightingEmitterImpl appends the frame and the receiver_uuid query to
 * it.
 */
package com.ralrelix.proximity.core.settings;

/**
 * The emitter's settings: resolved transmitters are requested under this path of the server's v10
 * API, followed by the sighted frame.
 */
public class DefaultSettings {
    public final String transmitterResolvePath = "transmitters/";
}
