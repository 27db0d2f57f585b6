/*
 * Tracks one Bluetooth device as it is checked and configured. It holds fixed service and
 * characteristic UUIDs, the GATT characteristics found on the device, its CRC strings, MAC and
 * state, and a map of named parameter options. Callers read and write the public fields directly,
 * and putOption adds to the map. The Parcel constructor reads in exactly the order writeToParcel
 * writes, so the two must change together.
 */
package com.ralrelix.beaconmanager.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Parceling keeps only bootloaderCrc, firmwareCrc and parameterOptions; device, the flags,
 * characteristics, state and mac come back null or false.
 */
public class GMBLConfigurableBeacon implements Parcelable {

    /**
     * UUID.fromString parses the hex without regard to case, and UUID equality compares the parsed
     * bits, so the mixed-case text here matches any casing a device reports.
     */
    public final static UUID primaryServiceUuid = UUID.fromString("960c4F01-244c-11e2-b299-00a0c60077ad");
    public final static UUID secondaryServiceUuid = UUID.fromString("960c4F02-244c-11e2-b299-00a0c60077ad");

    public final static UUID modeCharacteristicUuid = UUID.fromString("960c4F10-244c-11e2-b299-00a0c60077ad");
    public final static UUID firmwareCharacteristicUuid = UUID.fromString("960c4F11-244c-11e2-b299-00a0c60077ad");
    public final static UUID bootloaderCharacteristicUuid = UUID.fromString("960c4F12-244c-11e2-b299-00a0c60077ad");
    public final static UUID appCrcCharacteristicUuid = UUID.fromString("960c4F13-244c-11e2-b299-00a0c60077ad");
    public final static UUID interfaceCrcCharacteristicUuid = UUID.fromString("960c4F14-244c-11e2-b299-00a0c60077ad");
    public final static UUID macCharacteristicUuid = UUID.fromString("960c4F15-244c-11e2-b299-00a0c60077ad");

    public final static UUID commandCharacteristicUuid = UUID.fromString("960c4F16-244c-11e2-b299-00a0c60077ad");

    public BluetoothDevice device;
    public boolean emptyApp;
    public boolean secure;

    /**
     * These four start null and nothing in this class assigns them, so code that uses them must
     * check for null until they are set.
     */
    public BluetoothGattCharacteristic modeCharacteristic = null;
    public BluetoothGattCharacteristic firmwareCharacteristic = null;
    public BluetoothGattCharacteristic crcCharacteristic = null;
    public BluetoothGattCharacteristic commandCharacteristic = null;
    public String bootloaderCrc;
    /**
     * Created empty so putOption works on a fresh instance; the Parcel constructor replaces it
     * with a new map.
     */
    public Map<String,BeaconParameterOption> parameterOptions = new HashMap<String,BeaconParameterOption>();
    public BeaconState state;
    public String firmwareCrc;
    public String mac;

    /**
     * Only the device is set; bootloaderCrc, state and the other fields stay null until assigned.
     */
    public GMBLConfigurableBeacon(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Plain int constants numbered 1 to 3 rather than an enum; STEPS is private and lists them in
     * ascending order.
     */
    public final static class UpdateStep {
        public final static int FIRST = 1;
        public final static int SECOND = 2;
        public final static int THIRD = 3;
        private static final int[] STEPS = { FIRST, SECOND, THIRD };
    }

    /**
     * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every
     * constant after it.
     */
    public enum BeaconState {
        UNKNOWN,
        DISCOVERED,
        CONNECTED,
        VERIFYING_CONFIGURABLE,
        READING_BOOTLOADER_CRC,
        READING_APP_CRC,
        READING_INTERFACE_CRC,
        VERIFYING_MAC,
        CONFIGURABLE,
        UPDATING_FIRMWARE,
        FIRMWARE_FAILED,
        DISCONNECTED,
    }

    /**
     * Uses HashMap.put, so a repeated key replaces the earlier option and a null key is accepted.
     */
    public final void putOption(String key, BeaconParameterOption option) {
        this.parameterOptions.put(key, option);
    }

    public GMBLConfigurableBeacon (Parcel in){
        bootloaderCrc = in.readString();
        firmwareCrc = in.readString();
        // The count comes from the parcel; a count of 0 leaves the map empty, and each loop pass
        // reads exactly one key and one option.
        int size = in.readInt();
        parameterOptions = new HashMap<String, BeaconParameterOption>();
        for (int i = 0;i < size;i++){
            String key = in.readString();
            // readParcelable needs a class loader that can see BeaconParameterOption; if the
            // stream held a key twice, the later option would win.
            BeaconParameterOption parameterOption = in.readParcelable(BeaconParameterOption.class.getClassLoader());
            parameterOptions.put(key,parameterOption);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor: the two CRCs, count, then a key and option
        // per entry.
        dest.writeString(bootloaderCrc);
        dest.writeString(firmwareCrc);
        dest.writeInt(parameterOptions.size());
        // HashMap iteration order is not fixed, but that does not matter because each key is
        // written directly before its own option.
        for (Map.Entry<String, BeaconParameterOption> entry: parameterOptions.entrySet()){
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<GMBLConfigurableBeacon> CREATOR
            = new Parcelable.Creator<GMBLConfigurableBeacon>() {
        public GMBLConfigurableBeacon createFromParcel(Parcel in) {
            return new GMBLConfigurableBeacon(in);
        }

        public GMBLConfigurableBeacon[] newArray(int size) {
            return new GMBLConfigurableBeacon[size];
        }
    };

}
