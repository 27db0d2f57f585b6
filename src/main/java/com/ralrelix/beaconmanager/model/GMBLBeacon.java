/*
 * Mutable model of one beacon that pairs its identity (name, MAC, identifier) with desired and
 * current configuration, firmware and mode state; BeaconUpdater fills much of it from a server
 * response. It moves between components as a Parcelable: the Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and the secure flag decides whether the plain or
 * the secure option list is carried. The options list, the reconnected flag and the insecure
 * byte-array options are not parcelled, so a round trip loses or resets them.
 */
package com.ralrelix.beaconmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proguard.Keep;

import java.util.ArrayList;

public class GMBLBeacon implements Parcelable, Keep {

    // Name of the beacon
    private String name;
    // MAC address
    private String mac;
    // Beacon identifier
    private String identifier;
    // Description of the desired configuration
    private ArrayList<DesiredConfiguration> desiredConfiguration;
    // Description of the current configuration
    private ArrayList<String> currentConfiguration;
    // CRC for the desired bootloader
    private String desiredBooloaderCRC;
    // Desired version label of the firmware
    private String desiredFirmwareLabel;
    // Current version label of the firmware
    private String currentFirmwareLabel;
    // Desired beacon mode
    private String desiredBeaconMode;
    // Current beacon mode
    private String currentBeaconMode;
    // Label of the desired configuration
    private String configurationLabel;
    // Identifier of the desired configuration
    private long configurationId;
    // State whether the beacon need to be updated
    private boolean needsUpdate;
    // State whether the beacon need to have the software updated
    private boolean softwareUpgradeNeeded;
    // State whether the beacon is secured or not
    private boolean secure;
    // State whether the beacon has reconnected
    private boolean reconnected;
    // Configurable device behind this beacon
    private GMBLConfigurableBeacon beaconTagDevice;
    // State whether the firmware is being updated
    private boolean updatingFirmware;
    // Secure data hash
    private ArrayList<String> secureDataHash;
    /**
     * Carried through a Parcel only while secure is false.
     */
    private ArrayList<TransmitterConfigurationOption> configurationOptions;
    /**
     * Carried through a Parcel only while secure is true. BeaconUpdater sets it to the same
     * collection it passes to setOptions.
     */
    private ArrayList<SecureTransmitterConfigurationOption> secureConfigurationOptions;

    /**
     * Untyped view of the response options. It is not written to the Parcel, so it is null on a
     * beacon rebuilt from one.
     */
    private ArrayList<Object> options;

    // Insecure configuration options
    private ArrayList<byte[]> insecureConfigurationOptions;

    public ArrayList<Object> getOptions() { return options; }
    public void setOptions(ArrayList<Object> options) { this.options = options; }

    public boolean isUpdatingFirmware() {
        return updatingFirmware;
    }

    public void setUpdatingFirmware(boolean updatingFirmware) {
        this.updatingFirmware = updatingFirmware;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public ArrayList<DesiredConfiguration> getDesiredConfiguration() {
        return desiredConfiguration;
    }

    public void setDesiredConfiguration(ArrayList<DesiredConfiguration> desiredConfiguration) {
        this.desiredConfiguration = desiredConfiguration;
    }

    public ArrayList<String> getCurrentConfiguration() {
        return currentConfiguration;
    }

    public void setCurrentConfiguration(ArrayList<String> currentConfiguration) {
        this.currentConfiguration = currentConfiguration;
    }

    public String getDesiredBooloaderCRC() {
        return desiredBooloaderCRC;
    }

    public void setDesiredBooloaderCRC(String desiredBooloaderCRC) {
        this.desiredBooloaderCRC = desiredBooloaderCRC;
    }

    public String getDesiredFirmwareLabel() {
        return desiredFirmwareLabel;
    }

    public void setDesiredFirmwareLabel(String desiredFirmwareLabel) {
        this.desiredFirmwareLabel = desiredFirmwareLabel;
    }

    public String getCurrentFirmwareLabel() {
        return currentFirmwareLabel;
    }

    public void setCurrentFirmwareLabel(String currentFirmwareLabel) {
        this.currentFirmwareLabel = currentFirmwareLabel;
    }

    public String getDesiredBeaconMode() {
        return desiredBeaconMode;
    }

    public void setDesiredBeaconMode(String desiredBeaconMode) {
        this.desiredBeaconMode = desiredBeaconMode;
    }

    public String getCurrentBeaconMode() {
        return currentBeaconMode;
    }

    public void setCurrentBeaconMode(String currentBeaconMode) {
        this.currentBeaconMode = currentBeaconMode;
    }

    public String getConfigurationLabel() {
        return configurationLabel;
    }

    public void setConfigurationLabel(String configurationLabel) {
        this.configurationLabel = configurationLabel;
    }

    public long getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(long configurationId) {
        this.configurationId = configurationId;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isSoftwareUpgradeNeeded() {
        return softwareUpgradeNeeded;
    }

    public void setSoftwareUpgradeNeeded(boolean softwareUpgradeNeeded) {
        this.softwareUpgradeNeeded = softwareUpgradeNeeded;
    }

    /**
     * Also picks which option list writeToParcel and the Parcel constructor handle, so its value
     * at write time decides what survives.
     */
    public boolean isSecure() { return secure; }

    public void setSecure(boolean secure) { this.secure = secure; }

    public GMBLConfigurableBeacon getBeaconTagDevice() {
        return beaconTagDevice;
    }

    public void setBeaconTagDevice(GMBLConfigurableBeacon beaconTagDevice) {
        this.beaconTagDevice = beaconTagDevice;
    }

    public ArrayList<String> getSecureDataHash() {
        return secureDataHash;
    }

    public void setSecureDataHash(ArrayList<String> secureDataHash) {
        this.secureDataHash = secureDataHash;
    }

    /**
     * Returns the live list rather than a copy, so callers that modify it change the beacon.
     */
    public ArrayList<TransmitterConfigurationOption> getConfigurationOptions() { return configurationOptions; }
    public void setConfigurationOptions(ArrayList<TransmitterConfigurationOption> configurationOptions) { this.configurationOptions = configurationOptions; }

    public ArrayList<SecureTransmitterConfigurationOption> getSecureConfigurationOptions() { return secureConfigurationOptions; }
    public void setSecureConfigurationOptions(ArrayList<SecureTransmitterConfigurationOption> secureConfigurationOptions) { this.secureConfigurationOptions = secureConfigurationOptions; }

    public ArrayList<byte[]> getInsecureConfigurationOptions() {
        return insecureConfigurationOptions;
    }

    public void setInsecureConfigurationOptions(ArrayList<byte[]> insecureConfigurationOptions) {
        this.insecureConfigurationOptions = insecureConfigurationOptions;
    }

    /**
     * Both constructors create this list, so clear and add work unless a caller has passed null to
     * setInsecureConfigurationOptions.
     */
    public void clearInsecureConfigurationOptions() {
        insecureConfigurationOptions.clear();
    }

    public void addInsecureConfigurationOption(byte[] option) {
        insecureConfigurationOptions.add(option);
    }

    /**
     * Only the insecure options list is allocated here; every other list stays null until it is
     * set.
     */
    public GMBLBeacon() {
        insecureConfigurationOptions = new ArrayList<>();
    }

    /**
     * Rebuilds a beacon from a Parcel written by writeToParcel. Any reordering on one side must be
     * mirrored on the other, or every later field is misread.
     */
    public GMBLBeacon(Parcel parcel) {
        name = parcel.readString();
        mac = parcel.readString();
        identifier = parcel.readString();
        // conditionals[2] below overwrites this value, but the int still has to be read to stay
        // aligned with the writer.
        secure = parcel.readInt() == 1;
        desiredConfiguration = new ArrayList<>();
        parcel.readTypedList(desiredConfiguration, DesiredConfiguration.CREATOR);
        currentConfiguration = new ArrayList<>();
        parcel.readStringList(currentConfiguration);
        desiredBooloaderCRC = parcel.readString();
        desiredFirmwareLabel = parcel.readString();
        currentFirmwareLabel = parcel.readString();
        desiredBeaconMode = parcel.readString();
        currentBeaconMode = parcel.readString();
        configurationLabel = parcel.readString();
        configurationId = parcel.readLong();
        // Four flags in fixed positions: 0 needsUpdate, 1 softwareUpgradeNeeded, 2 secure, 3
        // updatingFirmware. They match the array built in writeToParcel, and readBooleanArray
        // expects exactly four entries.
        boolean[] conditionals = new boolean[4];
        parcel.readBooleanArray(conditionals);
        needsUpdate = conditionals[0];
        softwareUpgradeNeeded = conditionals[1];
        secure = conditionals[2];
        updatingFirmware = conditionals[3];
        secureDataHash = new ArrayList<>();
        parcel.readStringList(secureDataHash);
        // This class loader is passed so the nested Parcelable type can be found. A null device
        // written by writeParcelable reads back as null.
        beaconTagDevice = parcel.readParcelable(GMBLConfigurableBeacon.class.getClassLoader());
        configurationOptions = new ArrayList<>();
        // Uses the secure value just read from the array, which mirrors the branch in
        // writeToParcel; for example, secure true means the next list holds
        // SecureTransmitterConfigurationOption records. The list not chosen keeps the state set
        // just above: empty for configurationOptions, null for secureConfigurationOptions.
        if (!secure) {
            configurationOptions = new ArrayList<>();
            parcel.readTypedList(configurationOptions, TransmitterConfigurationOption.CREATOR);
        } else {
            secureConfigurationOptions = new ArrayList<>();
            parcel.readTypedList(secureConfigurationOptions, SecureTransmitterConfigurationOption.CREATOR);
        }
        // This list is not in the Parcel. It is reset to empty so clear and add still work after
        // unparcelling.
        insecureConfigurationOptions = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(identifier);
        // secure is written twice, here as an int and again in the boolean array; the reader keeps
        // the array's copy.
        dest.writeInt(secure ? 1 : 0);
        dest.writeTypedList(desiredConfiguration);
        dest.writeStringList(currentConfiguration);
        dest.writeString(desiredBooloaderCRC);
        dest.writeString(desiredFirmwareLabel);
        dest.writeString(currentFirmwareLabel);
        dest.writeString(desiredBeaconMode);
        dest.writeString(currentBeaconMode);
        dest.writeString(configurationLabel);
        dest.writeLong(configurationId);
        // The order here fixes the indices the Parcel constructor reads back.
        dest.writeBooleanArray(new boolean[]{needsUpdate, softwareUpgradeNeeded, secure, updatingFirmware});
        dest.writeStringList(secureDataHash);
        dest.writeParcelable(beaconTagDevice, flags);
        // Only one option list is written, chosen by secure at write time; the other is dropped
        // from the parcel.
        if (!secure) {
            dest.writeTypedList(configurationOptions);
        } else {
            dest.writeTypedList(secureConfigurationOptions);
        }
    }

    /**
     * Android uses this to recreate beacons, including inside typed lists and through
     * readParcelable.
     */
    public static final Creator<GMBLBeacon> CREATOR = new Creator<GMBLBeacon>() {
        @Override
        public GMBLBeacon createFromParcel(Parcel in) {
            return new GMBLBeacon(in);
        }

        @Override
        public GMBLBeacon[] newArray(int size) {
            return new GMBLBeacon[size];
        }
    };

    /**
     * Not parcelled, so it is always false on a beacon rebuilt from a Parcel.
     */
    public boolean isReconnected() { return reconnected; }

    public void setReconnected(boolean reconnected) {
        this.reconnected = reconnected;
    }
}
