package com.ralrelix.internal.location.services;

/**
 * A plain change of the device's location, outside any place.
 */
public class LocationEvent {
}
