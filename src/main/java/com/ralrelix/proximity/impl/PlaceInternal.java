/*
 * Carries a place's id, uuid, name and domain together with its arrival and departure RSSI and its
 * foreground and background departure intervals. It is filled through setters and copied across a
 * Parcel: writeToParcel emits the eight values in a fixed order, and the private constructor,
 * reached through CREATOR, reads them back in that order.
 */
package com.ralrelix.proximity.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proguard.Keep;

public class PlaceInternal implements Parcelable, Keep {

    /**
     * All eight fields start null after the no-argument constructor.
     */
    private Long id;
    private String uuid;
    private String name;
    private String domain;
    private Integer arrivalRssi;
    private Integer departureRssi;
    private Integer departureInterval;
    private Integer backgroundDepartureInterval;

    public int describeContents() {
        return 0;
    }


    /**
     * id and the four Integer fields are unboxed into writeLong and writeInt, so each must be set
     * before the object is parcelled, or a NullPointerException is thrown here. uuid, name and
     * domain may be null, since writeString accepts null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.domain);
        dest.writeInt(this.arrivalRssi);
        dest.writeInt(this.departureRssi);
        dest.writeInt(this.departureInterval);
        dest.writeInt(this.backgroundDepartureInterval);
    }


    public PlaceInternal() {}


    /**
     * Reads the eight values in the order they were written; the primitives are boxed back, so a
     * copy never holds null in id or in the Integer fields.
     */
    private PlaceInternal(Parcel in) {
        this.id = in.readLong();
        this.uuid = in.readString();
        this.name = in.readString();
        this.domain = in.readString();
        this.arrivalRssi = in.readInt();
        this.departureRssi = in.readInt();
        this.departureInterval = in.readInt();
        this.backgroundDepartureInterval = in.readInt();
    }

    /**
     * Used by Android by name to rebuild instances, and by TransmitterInternal to read its nested
     * place list.
     */
    public static final Parcelable.Creator<PlaceInternal> CREATOR = new Parcelable.Creator<PlaceInternal>() {
        public PlaceInternal createFromParcel(Parcel source) {
            return new PlaceInternal(source);
        }


        public PlaceInternal[] newArray(int size) {
            return new PlaceInternal[size];
        }
    };


    public Long getId() {
        return id;
    }


    public void setId(Long id) {
        this.id = id;
    }


    public String getUuid() {
        return uuid;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public Integer getArrivalRssi() {
        return arrivalRssi;
    }


    public void setArrivalRssi(Integer arrivalRssi) {
        this.arrivalRssi = arrivalRssi;
    }


    public Integer getDepartureRssi() {
        return departureRssi;
    }


    public void setDepartureRssi(Integer departureRssi) {
        this.departureRssi = departureRssi;
    }


    public Integer getDepartureInterval() {
        return departureInterval;
    }


    public void setDepartureInterval(Integer departureInterval) {
        this.departureInterval = departureInterval;
    }


    public Integer getBackgroundDepartureInterval() {
        return backgroundDepartureInterval;
    }


    public void setBackgroundDepartureInterval(Integer backgroundDepartureInterval) {
        this.backgroundDepartureInterval = backgroundDepartureInterval;
    }


    public String getDomain() {
        return domain;
    }


    public void setDomain(String domain) {
        this.domain = domain;
    }
}
