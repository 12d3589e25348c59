/*
 * Stand-in for the rangeware point library, which no registry here serves: turns a
 * latitude/longitude into metres east (x) and north (y) of an origin on the local tangent plane,
 * with the flat-earth approximation x = R cos(lat0) dlon, y = R dlat.
 */
package rangeware.util.point;

public class SettableRangePointSupport implements ITangentialPoint {
    private static final double EARTH_RADIUS = 6371000.0;
    private Origin origin = new Origin(0d, 0d, 0d);
    private double x;
    private double y;

    /** @param origin the origin of the tangent plane */
    public void setOrigin(Origin origin) {
        assert origin != null : "SettableRangePointSupport: null origin";
        this.origin = origin;
    }

    /**
     * Places the point and computes its tangent-plane coordinates.
     *
     * @param lat latitude in degrees
     * @param lon longitude in degrees
     * @param alt altitude in metres (not used on the flat plane)
     */
    public void setLatLonAltitudePoint(double lat, double lon, double alt) {
        double lat0 = Math.toRadians(origin.latitude);
        x = EARTH_RADIUS * Math.cos(lat0) * Math.toRadians(lon - origin.longitude);
        y = EARTH_RADIUS * Math.toRadians(lat - origin.latitude);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }
}
