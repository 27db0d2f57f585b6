/*
 * Parcelable holder for one option record: a kind byte, a flags byte, a length byte and an
 * optional payload. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.ralrelix.beaconmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconParameterOption implements Parcelable {
    public byte kind;
    public byte flags;
    public byte length;
    public byte[] payload;

    public BeaconParameterOption() {

    }

    public byte getFlags() { return flags; }
    public byte getLength() { return length; }
    public byte[] getPayload() { return payload; }

    public BeaconParameterOption(Parcel parcel) {
        kind = parcel.readByte();
        flags = parcel.readByte();
        length = parcel.readByte();
        // length is a signed byte, so only values 1 to 127 create a payload. Zero or a negative
        // value (0x80 reads as -128) leaves payload null.
        if (length > 0) {
            payload = new byte[length];
            parcel.readByteArray(payload);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(kind);
        parcel.writeByte(flags);
        parcel.writeByte(length);
        // The payload is written only when length > 0, which mirrors the reader. It must then be
        // non-null and hold exactly length bytes, because readByteArray expects the size it was
        // written with.
        if (length > 0) {
            parcel.writeByteArray(payload);
        }
    }

    public static final Creator<BeaconParameterOption> CREATOR = new Creator<BeaconParameterOption>() {
        @Override
        public BeaconParameterOption createFromParcel(Parcel in) {
            return new BeaconParameterOption(in);
        }

        @Override
        public BeaconParameterOption[] newArray(int size) {
            return new BeaconParameterOption[size];
        }
    };
}
