/*
 * Body for the plain configuration update post. It holds the device MAC, a status string, the
 * firmware and bootloader CRCs, and the configuration label and id, each behind a camelCase getter
 * and setter over a snake_case field.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

public class BeaconUpdateConfigurationRequest implements Keep {

    private String mac;
    /**
     * status is a free-form String, and no set of allowed values is enforced here.
     */
    private String status;
    private String firmware_crc;
    private String bootloader_crc;
    private String configuration_label;
    private long configuration_id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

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
