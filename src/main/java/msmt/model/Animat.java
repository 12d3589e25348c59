package msmt.model;

/**
 * The position of one animal of a species file at one iteration.
 */
public class Animat {
    private final double lat;
    private final double lon;

    /**
     * @param lat latitude in degrees
     * @param lon longitude in degrees
     */
    public Animat(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /** @return the latitude in degrees */
    public double getLat() {
        return lat;
    }

    /** @return the longitude in degrees */
    public double getLong() {
        return lon;
    }
}
