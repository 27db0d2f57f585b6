/*
 * Stores a latitude and longitude in degrees and measures the great-circle distance to another
 * point, treating the Earth as a sphere of fixed radius.
 */
package com.ralrelix.location.established;

import com.ralrelix.proguard.Keep;

/**
 * A position in degrees of latitude and longitude.
 */
public class Point implements Keep {
    /**
     * metersTo's result scales linearly with this radius.
     */
    private static final double EARTH_RADIUS_METERS = 6371000;

    private double latitude;
    private double longitude;

    public Point() {
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Protected, so only subclasses such as Fix set coordinates; the position is otherwise
     * read-only.
     */
    protected void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    protected void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The great-circle distance to the other point (haversine formula).
     */
    public double metersTo(Point other) {
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: two points one degree of latitude apart on the same meridian give dLat ≈
        // 0.017453 rad and a ≈ 7.6e-5, so the central angle is ≈ 0.017453 and the distance is
        // about 111,195 m.
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
