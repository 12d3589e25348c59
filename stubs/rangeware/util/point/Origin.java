/*
 * Stand-in for the rangeware point library, which no registry here serves: the origin of a local
 * tangent plane, in degrees and metres.
 */
package rangeware.util.point;

public class Origin {
    final double latitude;
    final double longitude;
    final double altitude;

    /**
     * @param lat latitude in degrees
     * @param lon longitude in degrees
     * @param alt altitude in metres
     */
    public Origin(double lat, double lon, double alt) {
        this.latitude = lat;
        this.longitude = lon;
        this.altitude = alt;
    }
}
