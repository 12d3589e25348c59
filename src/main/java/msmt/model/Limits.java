package msmt.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.bbn.openmap.geo.Geo;

import msmt.utils.ModelUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A named polygon of latitude/longitude points bounding where a track may go. Latitude and
 * longitude are treated as plane coordinates, which suits areas that do not cross the
 * 180-degree meridian or a pole.
 */
public class Limits {
    private static final Logger logger = LogManager.getLogger(Limits.class);
    private static final int MAX_RANDOM_TRIES = 100000;

    /** The whole world, used when a named limit is not loaded. */
    public static final Limits root = new Limits("WORLD", Arrays.asList(
            new Geo(-90d, -180d), new Geo(90d, -180d), new Geo(90d, 180d), new Geo(-90d, 180d)));

    private final String name;
    private final List<Geo> points;
    private final double minLat;
    private final double maxLat;
    private final double minLon;
    private final double maxLon;

    /**
     * @param name the limit's name (its file name without extension)
     * @param points the polygon's corners in order; at least three
     */
    public Limits(String name, List<Geo> points) {
        assert name != null : "Limits: null name";
        assert points != null && points.size() >= 3 : "Limits: a polygon needs three points";
        this.name = name;
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
        double loLat = Double.MAX_VALUE, hiLat = -Double.MAX_VALUE;
        double loLon = Double.MAX_VALUE, hiLon = -Double.MAX_VALUE;
        for (Geo g : points) {
            loLat = Math.min(loLat, g.getLatitude());
            hiLat = Math.max(hiLat, g.getLatitude());
            loLon = Math.min(loLon, g.getLongitude());
            hiLon = Math.max(hiLon, g.getLongitude());
        }
        minLat = loLat;
        maxLat = hiLat;
        minLon = loLon;
        maxLon = hiLon;
    }

    /** @return the limit's name */
    public String getName() {
        return name;
    }

    /** @return the polygon's points, in order (read only) */
    public List<Geo> getGeoList() {
        return points;
    }

    /**
     * Ray casting on latitude/longitude: a ray from the point towards growing longitude crosses the
     * polygon's edges an odd number of times when the point is inside.
     *
     * @param g a point
     * @return true when the point lies inside the polygon
     */
    public boolean contains(Geo g) {
        assert g != null : "Limits.contains: null point";
        double lat = g.getLatitude();
        double lon = g.getLongitude();
        if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) {
            return false;
        }
        boolean inside = false;
        int n = points.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double latI = points.get(i).getLatitude();
            double lonI = points.get(i).getLongitude();
            double latJ = points.get(j).getLatitude();
            double lonJ = points.get(j).getLongitude();
            if ((latI > lat) != (latJ > lat)
                    && lon < (lonJ - lonI) * (lat - latI) / (latJ - latI) + lonI) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Draws points in the bounding box until one falls inside the polygon.
     *
     * @return a random point inside the polygon (its first corner if the polygon has no area)
     */
    public Geo getRandomPointInside() {
        for (int i = 0; i < MAX_RANDOM_TRIES; i++) {
            Geo g = new Geo(ModelUtils.getRandomBetween(minLat, maxLat),
                    ModelUtils.getRandomBetween(minLon, maxLon));
            if (contains(g)) {
                return g;
            }
        }
        logger.warn("No random point found inside limit " + name + "; using its first point");
        return points.get(0);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Limits) && ((Limits) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /** @return the limit's name, as the combo boxes show it */
    @Override
    public String toString() {
        return name;
    }
}
