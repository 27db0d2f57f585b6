package com.ralrelix.internal.places;

/**
 * The SDK's places; the CentralCommunicationManager is handed it.
 */
public class PlacesManager {
}
