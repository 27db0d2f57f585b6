/*
 * Holds the server's answer to a secure configuration fetch. Like the plain response, it pairs
 * current and desired firmware label, firmware CRC, bootloader CRC and mode label. It also carries
 * the MAC, name, identifier, configuration label and id, hardware type and the upgrade flag. It
 * adds a visibility string, options typed as SecureTransmitterConfigurationOption, and a
 * securedata list of strings. The accessors keep the snake_case names, so they read as
 * getCurrent_firmware_crc rather than the camelCase used in the other responses.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.beaconmanager.model.SecureTransmitterConfigurationOption;
import com.ralrelix.proguard.Keep;

import java.util.ArrayList;

public class SecureBeaconUpdateResponse implements Keep {

    private String current_firmware_version_label;
    private String current_firmware_crc;
    private String current_bootloader_crc;
    private String current_beacon_mode_label;

    private String desired_firmware_version_label;
    private String desired_firmware_crc;
    private String desired_bootloader_crc;
    private String desired_beacon_mode_label;

    private String mac;
    /**
     * visibility has no counterpart in BeaconUpdateResponse.
     */
    private String visibility;
    private String name;
    private String identifier;

    private String configuration_label;
    /**
     * Stored as an int here but as a long in the plain response and in both request types, so this
     * field cannot hold an id beyond the int range.
     */
    private int configuration_id;
    private String hardware_type;

    /**
     * A primitive boolean, so it defaults to false when unset.
     */
    private boolean software_upgrade_needed;

    /**
     * Both lists stay null until set, and the getters and setters pass them by reference without
     * copying.
     */
    private ArrayList<SecureTransmitterConfigurationOption> options;
    /**
     * securedata is held as opaque strings; nothing in this class parses or checks them.
     */
    private ArrayList<String> securedata;

    public String getCurrent_firmware_version_label() {
        return current_firmware_version_label;
    }

    public void setCurrent_firmware_version_label(String current_firmware_version_label) {
        this.current_firmware_version_label = current_firmware_version_label;
    }

    public String getCurrent_firmware_crc() {
        return current_firmware_crc;
    }

    public void setCurrent_firmware_crc(String current_firmware_crc) {
        this.current_firmware_crc = current_firmware_crc;
    }

    public String getCurrent_bootloader_crc() {
        return current_bootloader_crc;
    }

    public void setCurrent_bootloader_crc(String current_bootloader_crc) {
        this.current_bootloader_crc = current_bootloader_crc;
    }

    public String getCurrent_beacon_mode_label() {
        return current_beacon_mode_label;
    }

    public void setCurrent_beacon_mode_label(String current_beacon_mode_label) {
        this.current_beacon_mode_label = current_beacon_mode_label;
    }

    public String getDesired_firmware_version_label() {
        return desired_firmware_version_label;
    }

    public void setDesired_firmware_version_label(String desired_firmware_version_label) {
        this.desired_firmware_version_label = desired_firmware_version_label;
    }

    public String getDesired_firmware_crc() {
        return desired_firmware_crc;
    }

    public void setDesired_firmware_crc(String desired_firmware_crc) {
        this.desired_firmware_crc = desired_firmware_crc;
    }

    public String getDesired_bootloader_crc() {
        return desired_bootloader_crc;
    }

    public void setDesired_bootloader_crc(String desired_bootloader_crc) {
        this.desired_bootloader_crc = desired_bootloader_crc;
    }

    public String getDesired_beacon_mode_label() {
        return desired_beacon_mode_label;
    }

    public void setDesired_beacon_mode_label(String desired_beacon_mode_label) {
        this.desired_beacon_mode_label = desired_beacon_mode_label;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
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

    public String getConfiguration_label() {
        return configuration_label;
    }

    public void setConfiguration_label(String configuration_label) {
        this.configuration_label = configuration_label;
    }

    public int getConfiguration_id() {
        return configuration_id;
    }

    public void setConfiguration_id(int configuration_id) {
        this.configuration_id = configuration_id;
    }

    public String getHardware_type() {
        return hardware_type;
    }

    public void setHardware_type(String hardware_type) {
        this.hardware_type = hardware_type;
    }

    public boolean isSoftware_upgrade_needed() {
        return software_upgrade_needed;
    }

    public void setSoftware_upgrade_needed(boolean software_upgrade_needed) {
        this.software_upgrade_needed = software_upgrade_needed;
    }

    public ArrayList<SecureTransmitterConfigurationOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SecureTransmitterConfigurationOption> options) {
        this.options = options;
    }

    public ArrayList<String> getSecuredata() {
        return securedata;
    }

    public void setSecuredata(ArrayList<String> securedata) {
        this.securedata = securedata;
    }
}
