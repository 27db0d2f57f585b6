/*
 * Parcelable triple of label, units and value that describes one desired setting; BeaconUpdater
 * builds these from the options in a server response.
 */
package com.ralrelix.beaconmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DesiredConfiguration implements Parcelable {

    public String label;
    public String units;
    public Object value;

    public DesiredConfiguration() {}

    public DesiredConfiguration(Parcel parcel) {
        label = parcel.readString();
        units = parcel.readString();
        // Takes element 0 of the one-element array that writeToParcel wrote.
        value = parcel.readArray(Object.class.getClassLoader())[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(units);
        // value is wrapped in a one-element array so Parcel's generic value writer handles its
        // runtime type. It must be a type Parcel can marshal, or writing throws.
        dest.writeArray(new Object[]{value});
    }

    public static final Creator<DesiredConfiguration> CREATOR = new Creator<DesiredConfiguration>() {
        @Override
        public DesiredConfiguration createFromParcel(Parcel in) {
            return new DesiredConfiguration(in);
        }

        @Override
        public DesiredConfiguration[] newArray(int size) {
            return new DesiredConfiguration[size];
        }
    };
}
