/*
 * Callback for a beacon scan: one call per beacon found, plus free-text status and failure
 * messages.
 */
package com.ralrelix.beaconmanager.model;

/**
 * Receives each found beacon, plus status and failure text.
 */
public interface BeaconScanListener {
    public void onBeaconFound(GMBLBeacon beacon);
    public void onStatus(String message);
    public void onFailure(String message);
}
