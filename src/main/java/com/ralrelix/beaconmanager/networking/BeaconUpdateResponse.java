/*
 * Holds the server's answer to a plain configuration fetch for one beacon. It pairs desired and
 * current values for the bootloader CRC, firmware CRC, firmware version label and beacon mode
 * label. It adds the beacon's name, identifier and hardware type, a flag for whether a software
 * upgrade is needed, and a list of TransmitterConfigurationOption entries. The class only stores
 * and returns these values; comparing desired against current is left to callers.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.beaconmanager.model.TransmitterConfigurationOption;
import com.ralrelix.proguard.Keep;

import java.util.ArrayList;

public class BeaconUpdateResponse implements Keep {

    /**
     * These match the same-named fields in BeaconUpdateConfigurationRequest, with the id held as a
     * long in both.
     */
    private String configuration_label;
    private long configuration_id;
    private String mac;
    /**
     * Each desired field has a current counterpart. Nothing here checks whether they differ, and
     * software_upgrade_needed is stored on its own rather than derived from them.
     */
    private String desired_bootloader_crc;
    private String current_bootloader_crc;
    private String desired_firmware_crc;
    private String current_firmware_crc;
    private String desired_firmware_version_label;
    private String current_firmware_version_label;
    private String desired_beacon_mode_label;
    private String current_beacon_mode_label;

    private String name;
    private String identifier;
    private String hardware_type;

    /**
     * A primitive boolean, so it reads false when the value was never set.
     */
    private boolean software_upgrade_needed;

    /**
     * Stays null until set, so callers must check for null before iterating. getOptions returns
     * the stored list itself rather than a copy.
     */
    private ArrayList<TransmitterConfigurationOption> options;

    public String getDesiredBootloaderCrc() {
        return desired_bootloader_crc;
    }

    public void setDesiredBootloaderCrc(String desiredBootloaderCrc) {
        this.desired_bootloader_crc = desiredBootloaderCrc;
    }

    public String getCurrentBootloaderCrc() {
        return current_bootloader_crc;
    }

    public void setCurrentBootloaderCrc(String currentBootloaderCrc) {
        this.current_bootloader_crc = currentBootloaderCrc;
    }

    public String getDesiredFirmwareCrc() {
        return desired_firmware_crc;
    }

    public void setDesiredFirmwareCrc(String desiredFirmwareCrc) {
        this.desired_firmware_crc = desiredFirmwareCrc;
    }

    public String getCurrentFirmwareCrc() {
        return current_firmware_crc;
    }

    public void setCurrentFirmwareCrc(String currentFirmwareCrc) {
        this.current_firmware_crc = currentFirmwareCrc;
    }

    public String getDesiredFirmwareVersionLabel() {
        return desired_firmware_version_label;
    }

    public void setDesiredFirmwareVersionLabel(String desiredFirmwareVersionLabel) {
        this.desired_firmware_version_label = desiredFirmwareVersionLabel;
    }

    public String getCurrentFirmwareVersionLabel() {
        return current_firmware_version_label;
    }

    public void setCurrentFirmwareVersionLabel(String currentFirmwareVersionLabel) {
        this.current_firmware_version_label = currentFirmwareVersionLabel;
    }

    public String getDesiredBeaconModeLabel() {
        return desired_beacon_mode_label;
    }

    public void setDesiredBeaconModeLabel(String desiredBeaconModeLabel) {
        this.desired_beacon_mode_label = desiredBeaconModeLabel;
    }

    public String getCurrentBeaconModeLabel() {
        return current_beacon_mode_label;
    }

    public void setCurrentBeaconModeLabel(String currentBeaconModeLabel) {
        this.current_beacon_mode_label = currentBeaconModeLabel;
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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getHardwareType() {
        return hardware_type;
    }

    /**
     * The accessors are camelCase while the fields stay snake_case; a serializer that reads fields
     * directly sees the snake_case names.
     */
    public void setHardwareType(String hardware_type) {
        this.hardware_type = hardware_type;
    }

    public ArrayList<TransmitterConfigurationOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<TransmitterConfigurationOption> options) {
        this.options = options;
    }

    public boolean isSoftwareUpgradeNeeded() {
        return software_upgrade_needed;
    }

    public void setSoftwareUpgradeNeeded(boolean software_upgrade_needed) {
        this.software_upgrade_needed = software_upgrade_needed;
    }
}
