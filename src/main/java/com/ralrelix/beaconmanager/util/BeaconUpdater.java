/*
 * Copies a SecureBeaconUpdateResponse onto a GMBLBeacon, overwriting its name, identifier,
 * firmware, mode and configuration fields. Each returned option becomes a DesiredConfiguration for
 * display, and the same option collection is also stored as the beacon's generic and secure option
 * lists.
 */
package com.ralrelix.beaconmanager.util;

import com.ralrelix.beaconmanager.model.DesiredConfiguration;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.model.SecureTransmitterConfigurationOption;
import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;

import java.util.ArrayList;
import java.util.Collection;

public final class BeaconUpdater {
    public static void applyResponse(SecureBeaconUpdateResponse response, GMBLBeacon gimbalBeacon) {
        gimbalBeacon.setName(response.getName());
        gimbalBeacon.setIdentifier(response.getIdentifier());
        gimbalBeacon.setDesiredFirmwareLabel(response.getDesired_firmware_version_label());
        // A null label or the text "None" leaves the beacon's current firmware label unchanged.
        if (response.getCurrent_firmware_version_label() != null &&
                !response.getCurrent_firmware_version_label().equals("None")) {

            gimbalBeacon.setCurrentFirmwareLabel(response.getCurrent_firmware_version_label());
        }

        gimbalBeacon.setCurrentBeaconMode(response.getCurrent_beacon_mode_label());
        gimbalBeacon.setDesiredBeaconMode(response.getDesired_beacon_mode_label());

        Collection<SecureTransmitterConfigurationOption> options = response.getOptions();
        ArrayList<DesiredConfiguration> desiredConfigs = new ArrayList<>();
        // getOptions must not return null here, or the loop throws.
        for (SecureTransmitterConfigurationOption option : options) {
            DesiredConfiguration desired = new DesiredConfiguration();
            desired.label = option.getLabel();
            desired.units = option.getUnits();
            // The option's value label becomes the displayed value.
            desired.value = option.getValue_label();
            desiredConfigs.add(desired);
        }
        gimbalBeacon.setDesiredConfiguration(desiredConfigs);
        gimbalBeacon.setConfigurationLabel(response.getConfiguration_label());
        gimbalBeacon.setConfigurationId(response.getConfiguration_id());
        gimbalBeacon.setSoftwareUpgradeNeeded(response.isSoftware_upgrade_needed());
        gimbalBeacon.setSecureDataHash(response.getSecuredata());
        // The raw cast needs the collection to be an ArrayList at runtime. The same list object
        // then backs both options and secureConfigurationOptions, so a change through one shows
        // through the other.
        gimbalBeacon.setOptions((ArrayList) response.getOptions());
        gimbalBeacon.setSecureConfigurationOptions(response.getOptions());
    }

}
