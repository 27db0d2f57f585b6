/*
 * Carries one secure-beacon configuration option between Android components as a Parcelable.
 * writeToParcel flattens all eight fields, and the Parcel constructor, reached through CREATOR,
 * reads them back. Only label, units and value_label have getters.
 */
package com.ralrelix.beaconmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proguard.Keep;

/**
 * A configuration option of a secure beacon. It holds the same fields as
 * TransmitterConfigurationOption, but value_label is an array, whose first element is shown.
 */
public class SecureTransmitterConfigurationOption implements Parcelable, Keep {

    private String label;
    private String id;
    private int length;
    private Object value;
    private Object[] value_label;
    private String data_type;
    private boolean should_display;
    private String units;

    public String getLabel() {
        return label;
    }

    public String getUnits() {
        return units;
    }

    public Object[] getValue_label() {
        return value_label;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; reading one out of order
     * shifts every field after it.
     */
    public SecureTransmitterConfigurationOption(Parcel in) {
        label = in.readString();
        id = in.readString();
        length = in.readInt();
        value = in.readValue(Object.class.getClassLoader());
        value_label = in.readArray(Object.class.getClassLoader());
        data_type = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        should_display = in.readInt() == 1;
        units = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(id);
        dest.writeInt(length);
        dest.writeValue(value);
        dest.writeArray(value_label);
        dest.writeString(data_type);
        dest.writeInt(should_display ? 1 : 0);
        dest.writeString(units);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, and uses newArray
     * for arrays of them.
     */
    public static final Parcelable.Creator<SecureTransmitterConfigurationOption> CREATOR
            = new Parcelable.Creator<SecureTransmitterConfigurationOption>() {
        public SecureTransmitterConfigurationOption createFromParcel(Parcel in) {
            return new SecureTransmitterConfigurationOption(in);
        }

        public SecureTransmitterConfigurationOption[] newArray(int size) {
            return new SecureTransmitterConfigurationOption[size];
        }
    };
}
