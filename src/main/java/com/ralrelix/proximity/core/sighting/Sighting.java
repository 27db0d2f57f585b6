/*
 * Pairs a beacon payload and RSSI with its creation time and, once the setters run, location
 * strings. The packet fields are transient: they are used in memory to resolve the frame, and
 * field-based serializers such as Gson skip them. The upload carries only payload, rssi, date and
 * the location values.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proguard.Keep;

import java.util.Date;

/**
 * One sighting of a proximity beacon's payload, dated when it was created. It is also an element of
 * the sightings upload, with the location fields filled when a fix is known.
 */
public class Sighting implements Cloneable, Keep {
    private String payload;
    private int rssi;
    private Date date;
    private String latitude;
    private String longitude;
    private String accuracy;
    private String fix_time;
    private transient int packetFormat;
    private transient String gen4PacketVersion;
    private transient String gen4MaskedData;

    public Sighting(String payload, int rssi, int packetFormat, String gen4PacketVersion, String gen4MaskedData) {
        this.payload = payload;
        this.rssi = rssi;
        // The date is taken when the object is built, not when the radio received the frame, so it
        // trails the scan by the conversion time.
        this.date = new Date();
        this.packetFormat = packetFormat;
        this.gen4PacketVersion = gen4PacketVersion;
        this.gen4MaskedData = gen4MaskedData;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Returns the stored Date itself, so a caller changing it changes this sighting's date too.
     */
    public Date giveDate() {
        return date;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setFix_time(String fix_time) {
        this.fix_time = fix_time;
    }

    public int getPacketFormat() {
        return packetFormat;
    }

    public String getGen4PacketVersion() {
        return gen4PacketVersion;
    }

    public String getGen4MaskedData() {
        return gen4MaskedData;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone gives a shallow copy: the clone shares the same Date instance, the
            // strings are immutable and the ints are copied. Cloneable is implemented, so the
            // catch never runs.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Sighting [payload=" + payload + ", rssi=" + rssi + ", date=" + date + "]";
    }
}
