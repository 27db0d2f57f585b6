/*
 * Body for the secure configuration update post. It holds the device MAC, its firmware and
 * bootloader CRCs, the configuration label and id, and a list of result strings. Unlike the plain
 * update request, it has no status field.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

import java.util.List;

public class BeaconSecureUpdateConfigurationRequest implements Keep {

    private String mac;
    private String firmware_crc;
    private String bootloader_crc;
    private String configuration_label;
    /**
     * Stored as a long, while SecureBeaconUpdateResponse holds the id as an int, so copying from
     * that response only widens the value.
     */
    private long configuration_id;
    private List<String> secure_update_result;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public List<String> getSecureUpdateResult() { return this.secure_update_result; }

    /**
     * Keeps the list passed in rather than a copy, so later changes to the caller's list show up
     * here.
     */
    public void setSecureUpdateResult(List<String> secure_update_result) { this.secure_update_result = secure_update_result; }

    public String getFirmwareCrc() {
        return firmware_crc;
    }

    public void setFirmwareCrc(String firmwareCrc) {
        this.firmware_crc = firmwareCrc;
    }

    public String getBootloaderCrc() {
        return bootloader_crc;
    }

    public void setBootloaderCrc(String bootloaderCrc) {
        this.bootloader_crc = bootloaderCrc;
    }


    public String getConfigurationLabel() {
        return configuration_label;
    }

    public void setConfigurationLabel(String configurationLabel) {
        this.configuration_label = configurationLabel;
    }

    public long getConfigurationId() {
        return configuration_id;
    }

    public void setConfigurationId(long configurationId) {
        this.configuration_id = configurationId;
    }

}
