/*
 * Describes one configuration option of a transmitter: a label, id and length, a value and value
 * label of any type, a data type string, a display flag and units. Getters and setters give plain
 * access. writeToParcel and the Parcel constructor handle the fields in the same fixed order, so
 * any new field must go in the same position in both.
 */
package com.ralrelix.beaconmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proguard.Keep;

public class TransmitterConfigurationOption implements Parcelable, Keep {

    private String label;
    private String id;
    private int length;
    /**
     * value and value_label are typed Object, so parceling works only if Parcel can write whatever
     * runtime type they hold.
     */
    private Object value;
    private Object value_label;
    private String data_type;
    private boolean should_display;
    private String units;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValueLabel() {
        return this.value_label;
    }

    public void setValueLabel(Object value_label) {
        this.value_label = value_label;
    }

    public String getDataType() {
        return this.data_type;
    }

    public void setDataType(String data_type) {
        this.data_type = data_type;
    }

    public boolean getShouldDisplay() {
        return this.should_display;
    }

    public void setShouldDisplay(boolean should_display) {
        this.should_display = should_display;
    }

    public String getUnits() {
        return this.units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Leaves every field at its default: null references, length 0 and should_display false.
     */
    public TransmitterConfigurationOption(){

    }

    public TransmitterConfigurationOption (Parcel in){
        label = in.readString();
        id = in.readString();
        length= in.readInt();
        // value and value_label are written wrapped in a one-element array
        value = in.readArray(Object.class.getClassLoader())[0];
        // Index 0 is safe because writeToParcel always writes a one-element array here.
        value_label= in.readArray(Object.class.getClassLoader())[0];
        data_type = in.readString();
        // The flag travels as an int; only 1 reads back as true, and any other value reads as
        // false.
        should_display= in.readInt() == 1;
        units = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(id);
        dest.writeInt(length);
        // writeArray writes each element with writeValue, which throws a RuntimeException for a
        // runtime type Parcel cannot handle.
        dest.writeArray(new Object[]{value});
        dest.writeArray(new Object[]{value_label});
        dest.writeString(data_type);
        dest.writeInt((should_display) ? 1 : 0);
        dest.writeString(units);
    }

    public static final Parcelable.Creator<TransmitterConfigurationOption> CREATOR
            = new Parcelable.Creator<TransmitterConfigurationOption>() {
        public TransmitterConfigurationOption createFromParcel(Parcel in) {
            return new TransmitterConfigurationOption(in);
        }

        public TransmitterConfigurationOption[] newArray(int size) {
            return new TransmitterConfigurationOption[size];
        }
    };
}
