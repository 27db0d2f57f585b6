/*
 * Describes one transmitter: its identifier, uuid, name, owner id, icon URL, battery and
 * temperature readings, a list of PlaceInternal, and beacon type, major and minor. It travels
 * across a Parcel with the places nested as typed PlaceInternal entries, so each place's own
 * parcel rules apply inside it. equals and hashCode agree on one set of fields (battery, iconUrl,
 * identifier, uuid, name, ownerId, places and temperature), so equal instances always hash alike.
 */
package com.ralrelix.proximity.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proguard.Keep;
import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;

import java.util.List;

public class TransmitterInternal implements Parcelable, Keep {

    private String identifier;
    private String uuid;
    private String name;
    private String ownerId;
    private String iconUrl;
    /**
     * battery and temperature are primitive ints that default to 0; their setters take Integer and
     * unbox it, so passing null throws NullPointerException.
     */
    private int battery;
    private int temperature;
    private List<PlaceInternal> places;

    private BeaconTypeDetector.BeaconType beaconType;
    private Integer major;
    private Integer minor;


    public int describeContents() {
        return 0;
    }


    /**
     * The write order does not follow the field declarations: uuid comes after the place list, and
     * major and minor come last. major and minor are unboxed through writeInt, so both must be set
     * before parcelling. beaconType is not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.ownerId);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.battery);
        dest.writeInt(this.temperature);
        // writeTypedList marks a null list so the reader gets null back; otherwise it writes the
        // size and then each PlaceInternal through that class's own writeToParcel.
        dest.writeTypedList(this.getPlaces());
        dest.writeString(this.uuid);
        dest.writeInt(this.getMajor());
        dest.writeInt(this.getMinor());
    }


    public TransmitterInternal() {}


    /**
     * Mirrors writeToParcel value for value; createTypedArrayList rebuilds each place through
     * PlaceInternal.CREATOR.
     */
    private TransmitterInternal(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
        this.ownerId = in.readString();
        this.iconUrl = in.readString();
        this.battery = in.readInt();
        this.temperature = in.readInt();
        this.places = in.createTypedArrayList(PlaceInternal.CREATOR);
        this.uuid = in.readString();
        // readInt results are boxed into the setters, so after a round trip major and minor are
        // always non-null.
        this.setMajor(in.readInt());
        this.setMinor(in.readInt());
    }

    public static final Parcelable.Creator<TransmitterInternal> CREATOR = new Parcelable.Creator<TransmitterInternal>() {
        public TransmitterInternal createFromParcel(Parcel source) {
            return new TransmitterInternal(source);
        }


        public TransmitterInternal[] newArray(int size) {
            return new TransmitterInternal[size];
        }
    };


    public String getIdentifier() {
        return identifier;
    }


    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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


    public String getOwnerId() {
        return ownerId;
    }


    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }


    public String getIconUrl() {
        return iconUrl;
    }


    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public int getBattery() {
        return battery;
    }


    public void setBattery(Integer battery) {
        this.battery = battery;
    }


    public int getTemperature() {
        return temperature;
    }


    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }


    public List<PlaceInternal> getPlaces() {
        return places;
    }


    public void setPlaces(List<PlaceInternal> places) {
        this.places = places;
    }

    /**
     * Leaves out beaconType, major and minor.
     */
    public String toString() {
        return "TransmitterInternal [identifier=" + this.identifier + ", uuid=" + this.uuid + ", name=" + this.name + ", ownerId=" +
            this.ownerId + ", iconUrl=" + this.iconUrl + ", battery=" + this.battery + ", temperature=" +
            this.temperature + ", places=" + this.places + "]";
    }

    /**
     * Folds each field in with the multiplier 31, counting a null reference as 0 and wrapping on
     * int overflow. temperature is added last with no multiplier, so two transmitters that differ
     * only in temperature, 20 against 21, get hashes exactly 1 apart.
     */
    public int hashCode() {
        int result = 1;
        result = 31 * result + this.battery;
        result = 31 * result + (this.iconUrl == null ? 0 : this.iconUrl.hashCode());
        result = 31 * result + (this.identifier == null ? 0 : this.identifier.hashCode());
        result = 31 * result + (this.uuid == null ? 0 : this.uuid.hashCode());
        result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
        result = 31 * result + (this.ownerId == null ? 0 : this.ownerId.hashCode());
        result = 31 * result + (this.places == null ? 0 : this.places.hashCode());
        result = 31 * result + this.temperature;
        return result;
    }

    /**
     * Requires an exact class match, so an instance of a subclass never equals a
     * TransmitterInternal. beaconType, major and minor are not compared, so two transmitters that
     * differ only in minor, say 1 and 2, are equal.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj == null) {
            return false;
        } else if(this.getClass() != obj.getClass()) {
            return false;
        } else {
            TransmitterInternal other = (TransmitterInternal)obj;
            if(this.battery != other.battery) {
                return false;
            } else {
                if(this.iconUrl == null) {
                    if(other.iconUrl != null) {
                        return false;
                    }
                } else if(!this.iconUrl.equals(other.iconUrl)) {
                    return false;
                }

                if(this.identifier == null) {
                    if(other.identifier != null) {
                        return false;
                    }
                } else if(!this.identifier.equals(other.identifier)) {
                    return false;
                }

                if(this.uuid == null) {
                    if(other.uuid != null) {
                        return false;
                    }
                } else if(!this.uuid.equals(other.uuid)) {
                    return false;
                }

                if(this.name == null) {
                    if(other.name != null) {
                        return false;
                    }
                } else if(!this.name.equals(other.name)) {
                    return false;
                }

                if(this.ownerId == null) {
                    if(other.ownerId != null) {
                        return false;
                    }
                } else if(!this.ownerId.equals(other.ownerId)) {
                    return false;
                }

                // List.equals compares element by element in order. PlaceInternal declares no
                // equals, so two lists match only when they hold the very same place objects in
                // the same order.
                if(this.places == null) {
                    if(other.places != null) {
                        return false;
                    }
                } else if(!this.places.equals(other.places)) {
                    return false;
                }

                if(this.temperature != other.temperature) {
                    return false;
                }
               return true;
            }
        }
    }
    
    public BeaconTypeDetector.BeaconType getBeaconType() {
        return beaconType;
    }


    public void setBeaconType(BeaconTypeDetector.BeaconType beaconType) {
        this.beaconType = beaconType;
    }


    /**
     * Stays null until it is set or until the object is read from a Parcel.
     */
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
}
