/*
 * Stand-in for the OpenMap Geo class, which no registry here serves: a latitude/longitude point in
 * degrees with only the members this project calls.
 */
package com.bbn.openmap.geo;

public class Geo {
    private final double latitude;
    private final double longitude;

    /**
     * @param lat latitude in degrees
     * @param lon longitude in degrees
     */
    public Geo(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    /** @return the latitude in degrees */
    public double getLatitude() {
        return latitude;
    }

    /** @return the longitude in degrees */
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Geo[" + latitude + "," + longitude + "]";
    }
}
