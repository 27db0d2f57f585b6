/*
 * Holds one recorded visit to a beacon fence: the place and transmitter it belongs to, arrival,
 * departure and last-sighting times, arrival and departure RSSI, the two departure intervals, a
 * position, the beacon's major and minor, and a visit id. Callers fill it through setters that
 * store each value as given, with no checks and no required fields. It can cross component
 * boundaries as a Parcelable: writeToParcel flattens the fields in a fixed order, and CREATOR
 * rebuilds an instance through the private Parcel constructor, which must read them back in that
 * same order.
 */
package com.ralrelix.proximity.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proguard.Keep;
import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;

public class InternalBeaconFenceVisit implements Parcelable, Keep {

   
    /**
     * The boxed fields stay null until their setter is called, so a caller can tell an unset value
     * from zero.
     */
    private Long placeId;
    private String beaconFenceIdentifier; 
    private String transmitterIdentifier;
    private Long arrivalDate;
    private Long departureDate;
    private Long dateOfLastSighting;
    private Integer arrivalRSSI;
    private Integer departureRSSI;
    private Long departureIntervalInForeground;
    private Long departureIntervalInBackground;
    /**
     * Latitude and longitude are primitives, so an unset coordinate reads as 0.0 and goes into the
     * parcel as 0.0, never as null.
     */
    private double latitude;
    private double longitude;
    /**
     * Kept only in memory through getBeaconType and setBeaconType; neither writeToParcel nor the
     * Parcel constructor touches it, so a copy rebuilt by CREATOR has it null.
     */
    private BeaconTypeDetector.BeaconType beaconType;
    private Integer major;
    private Integer minor;
    private String visitId;


    public Long getPlaceId() {
        return placeId;
    }


    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }


    public String getBeaconFenceIdentifier() {
        return beaconFenceIdentifier;
    }


    public void setBeaconFenceIdentifier(String beaconFenceIdentifier) {
        this.beaconFenceIdentifier = beaconFenceIdentifier;
    }


    public String getTransmitterIdentifier() {
        return transmitterIdentifier;
    }


    public void setTransmitterIdentifier(String transmitterIdentifier) {
        this.transmitterIdentifier = transmitterIdentifier;
    }


    public Long getArrivalDate() {
        return arrivalDate;
    }


    public void setArrivalDate(Long arrivalDate) {
        this.arrivalDate = arrivalDate;
    }


    public Long getDepartureDate() {
        return departureDate;
    }


    public void setDepartureDate(Long departureDate) {
        this.departureDate = departureDate;
    }


    public Long getDateOfLastSighting() {
        return dateOfLastSighting;
    }


    public void setDateOfLastSighting(Long dateOfLastSighting) {
        this.dateOfLastSighting = dateOfLastSighting;
    }


    public Integer getArrivalRSSI() {
        return arrivalRSSI;
    }


    public void setArrivalRSSI(Integer arrivalRSSI) {
        this.arrivalRSSI = arrivalRSSI;
    }


    public Integer getDepartureRSSI() {
        return departureRSSI;
    }


    public void setDepartureRSSI(Integer departureRSSI) {
        this.departureRSSI = departureRSSI;
    }


    public Long getDepartureIntervalInForeground() {
        return departureIntervalInForeground;
    }


    public void setDepartureIntervalInForeground(Long departureIntervalInForeground) {
        this.departureIntervalInForeground = departureIntervalInForeground;
    }


    public Long getDepartureIntervalInBackground() {
        return departureIntervalInBackground;
    }


    public void setDepartureIntervalInBackground(Long departureIntervalInBackground) {
        this.departureIntervalInBackground = departureIntervalInBackground;
    }


    public double getLatitude() {
        return latitude;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public double getLongitude() {
        return longitude;
    }


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    /**
     * Returns 0 because no field holds a file descriptor that the parcel would need to flag.
     */
    public int describeContents() {
        return 0;
    }


    /**
     * Writes fifteen values. A field added here must be read at the same position in the Parcel
     * constructor, or every later read shifts and the casts there throw or pick up the wrong
     * value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // placeId, both RSSI values, major, minor and both departure intervals go through
        // writeSerializable like the dates, so a visit not yet departed or without major and
        // minor keeps its nulls.
        dest.writeSerializable(this.placeId);
        dest.writeString(this.beaconFenceIdentifier);
        dest.writeString(this.transmitterIdentifier);
        dest.writeSerializable(this.arrivalDate);
        dest.writeSerializable(this.departureDate);
        dest.writeSerializable(this.dateOfLastSighting);
        dest.writeSerializable(this.arrivalRSSI);
        dest.writeSerializable(this.departureRSSI);
        dest.writeSerializable(this.major);
        dest.writeSerializable(this.minor);
        dest.writeSerializable(this.departureIntervalInForeground);
        dest.writeSerializable(this.departureIntervalInBackground);
        // The coordinates go as raw doubles after the serializable block, followed by visitId as a
        // string that may be null.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.visitId);
    }


    /**
     * Reads mirror writeToParcel one for one: major and minor follow the RSSI values and come
     * before the two intervals. A boxed field comes back null when it was written null.
     */
    private InternalBeaconFenceVisit(Parcel in) {
        this.placeId = (Long) in.readSerializable();
        this.beaconFenceIdentifier = in.readString();
        this.transmitterIdentifier = in.readString();
        this.arrivalDate = (Long) in.readSerializable();
        this.departureDate = (Long) in.readSerializable();
        this.dateOfLastSighting = (Long) in.readSerializable();
        this.arrivalRSSI = (Integer) in.readSerializable();
        this.departureRSSI = (Integer) in.readSerializable();
        this.major = (Integer) in.readSerializable();
        this.minor = (Integer) in.readSerializable();
        this.departureIntervalInForeground = (Long) in.readSerializable();
        this.departureIntervalInBackground = (Long) in.readSerializable();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.visitId = in.readString();
    }

    /**
     * No-argument constructor for building a visit through the setters; every field starts null,
     * or 0.0 for the coordinates.
     */
    public InternalBeaconFenceVisit() {
    }


    /**
     * Android finds this static field by its name CREATOR when unparcelling; createFromParcel
     * delegates to the private constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<InternalBeaconFenceVisit> CREATOR = new Parcelable.Creator<InternalBeaconFenceVisit>() {
        public InternalBeaconFenceVisit createFromParcel(Parcel source) {
            return new InternalBeaconFenceVisit(source);
        }


        public InternalBeaconFenceVisit[] newArray(int size) {
            return new InternalBeaconFenceVisit[size];
        }
    };
    
    public BeaconTypeDetector.BeaconType getBeaconType() {
        return beaconType;
    }


    public void setBeaconType(BeaconTypeDetector.BeaconType beaconType) {
        this.beaconType = beaconType;
    }


    public Integer getMajor() {
        return major;
    }


    public void setMajor(Integer major) {
        this.major = major;
    }


    public Integer getMinor() {
        return minor;
    }


    public void setMinor(Integer minor) {
        this.minor = minor;
    }


    public String getVisitId() {
        return visitId;
    }


    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }
}
