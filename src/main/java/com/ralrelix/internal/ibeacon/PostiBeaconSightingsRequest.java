/*
 * Holds the receiver UUID and the list of iBeacon sightings that SightingManager.buildRequest
 * fills for upload. The setters keep the given references as they are.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.proguard.Keep;

import java.util.List;

public class PostiBeaconSightingsRequest implements Keep {
    private List<SightingiBeacon> ibeacon_sightings;
    private String receiver_uuid;

    public String getReceiverUuid() {
        return this.receiver_uuid;
    }

    public void setReceiverUuid(String receiver_uuid) {
        this.receiver_uuid = receiver_uuid;
    }

    public List<SightingiBeacon> getIbeaconSightings() {
        return this.ibeacon_sightings;
    }

    public void setIbeaconSightings(List<SightingiBeacon> ibeacon_sightings) {
        this.ibeacon_sightings = ibeacon_sightings;
    }
}
