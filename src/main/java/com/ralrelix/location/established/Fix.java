/*
 * A Point with a time and a timezone string, ordered by time so that lists of fixes can be sorted
 * chronologically.
 */
package com.ralrelix.location.established;

/**
 * A point taken at a time in a time zone; fixes sort by time.
 */
public class Fix extends Point implements Comparable<Fix> {
    private long time;
    private String timezone;

    public Fix() {
    }

    public Fix(double latitude, double longitude, long time, String timezone) {
        setLatitude(latitude);
        setLongitude(longitude);
        this.time = time;
        this.timezone = timezone;
    }

    public long getTime() {
        return time;
    }

    public String getTimezone() {
        return timezone;
    }

    @Override
    public int compareTo(Fix other) {
        // Compares directly instead of subtracting, because a long difference cast to int can
        // overflow: times 1000 and 2000 give -1, and equal times give 0.
        return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }

    @Override
    public String toString() {
        // The timezone is left out of this text.
        return "{" + getLatitude() + "," + getLongitude() + "@" + time + "}";
    }
}
