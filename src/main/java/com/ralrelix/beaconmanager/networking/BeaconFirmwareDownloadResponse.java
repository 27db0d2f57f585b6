/*
 * Carries the reply to a firmware download request: the firmware as a string, its label, CRC and
 * type, the MAC it targets, and whether updates are complete. It only stores and returns these
 * values.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

public class BeaconFirmwareDownloadResponse implements Keep {

    private String firmware;
    private String label;
    private String crc;
    private String type;
    /**
     * Fields are snake_case while the accessors are camelCase; a serializer that reads fields
     * directly sees target_mac and updates_complete.
     */
    private String target_mac;
    private boolean updates_complete;

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetMac() {
        return target_mac;
    }

    public void setTargetMac(String targetMac) {
        this.target_mac = targetMac;
    }


    public boolean isUpdatesComplete() {
        return updates_complete;
    }

    public void setUpdatesComplete(boolean updatesComplete) {
        this.updates_complete = updatesComplete;
    }

}
