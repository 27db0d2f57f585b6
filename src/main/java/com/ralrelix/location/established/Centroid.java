package com.ralrelix.location.established;

import java.util.Iterator;
import java.util.List;

/**
 * A Centroid describes the mean position of a set of points together
 * with the radius that covers all of them.  Later, a centroid can be
 * used to calculate the distance between itself and a reference point.
 */
public class Centroid extends Point {
    protected static final String FOR_JSON_INITIALIZATION_ONLY = "unused";
    private double radius;

    /**
     * calculate a center-of-gravity for the points
     */
    public Centroid(List<? extends Point> points) {
        // Centre is the plain mean of longitudes and latitudes; points at longitudes 10 and 12
        // give 11.
        super();
        // An empty list is rejected because the mean divides by the count.
        if (points.size() == 0) {
            throw new IllegalArgumentException("No points");
        }
        double sumX = 0;
        double sumY = 0;
        int n = 0;
        Iterator<? extends Point> it = points.iterator();
        Point p = it.next();
        sumX += p.getLongitude();
        sumY += p.getLatitude();
        n++;
        while (it.hasNext()) {
            p = it.next();
            sumX += p.getLongitude();
            sumY += p.getLatitude();
            n++;
        }
        setLongitude(sumX / n);
        setLatitude(sumY / n);

        // The radius is measured only after the centre is set, since metersTo starts from this
        // point.
        double maxRadius = 0;
        for (Point point: points) {
            maxRadius = Math.max(maxRadius, this.metersTo(point));
        }
        setRadius(maxRadius);
    }

    /**
     * Constructor used by serializers
     */
    @SuppressWarnings("unused")
    private Centroid() {
    }

    public boolean isClose(Point point, double epsilon) {
        return metersTo(point) <= radius + epsilon;
    }

    /**
     * Both conditions must hold: the centres lie within both radii plus extraAccuracy, and no
     * further apart than epsilon.
     */
    public boolean isClose(Centroid centroid, double extraAccuracy, double epsilon) {
        double distance = metersTo(centroid);
        return distance <= getRadius() + centroid.getRadius() + extraAccuracy && distance <= epsilon;
    }

    public double getRadius() {
        return radius;
    }

    private void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public String toString() {
        return "{" + getLatitude() + "," + getLongitude() + "#" + getRadius() + "}";
    }
}
