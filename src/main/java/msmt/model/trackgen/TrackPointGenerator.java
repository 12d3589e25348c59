package msmt.model.trackgen;

import java.util.List;

import com.bbn.openmap.geo.Geo;

import msmt.model.Limits;

/**
 * Works out where a track is at a time. A stationary track stays at its start point; a straight
 * track runs on its course at its speed and turns back whenever its next step would leave its
 * limit; a way-point track visits the limit's points in order at its speed, round and round.
 */
public final class TrackPointGenerator {
    private static final double EARTH_RADIUS = 6371000.0;
    private static final double METRES_PER_SEC_PER_KNOT = 1852.0 / 3600.0;
    /** Seconds per step of a straight track. */
    private static final long STEP = 60L;

    private TrackPointGenerator() {
    }

    /**
     * @param limit the limit that bounds the track
     * @param track the track
     * @param millis the time
     * @return where the track is at that time (its start point before its start)
     */
    public static TrackPoint getTrackPoint(Limits limit, TrackDefinition track, long millis) {
        double secs = Math.max(0L, millis - track.getStartTime().getTime()) / 1000.0;
        double speed = track.getInitialSpeed() * METRES_PER_SEC_PER_KNOT;
        Geo start = new Geo(track.getInitialLatitude(), track.getInitialLongitude());
        switch (track.getTrackType()) {
            case STRAIGHT:
                return new TrackPoint(straight(limit, start, track.getInitialCourse(), speed, secs));
            case WAY_POINT:
                return new TrackPoint(wayPoint(limit.getGeoList(), speed * secs, start));
            default:
                return new TrackPoint(start);
        }
    }

    private static Geo straight(Limits limit, Geo start, double course, double speed, double secs) {
        Geo here = start;
        double left = secs;
        while (left > 0) {
            double step = Math.min(STEP, left);
            Geo next = move(here, course, speed * step);
            if (!limit.contains(next)) {
                course = (course + 180.0) % 360.0;
                next = move(here, course, speed * step);
            }
            here = next;
            left -= step;
        }
        return here;
    }

    private static Geo wayPoint(List<Geo> points, double distance, Geo start) {
        if (points.isEmpty()) {
            return start;
        }
        double loop = 0;
        for (int i = 0; i < points.size(); i++) {
            loop += range(points.get(i), points.get((i + 1) % points.size()));
        }
        double left = (loop > 0) ? distance % loop : 0;
        for (int i = 0;; i++) {
            Geo a = points.get(i % points.size());
            Geo b = points.get((i + 1) % points.size());
            double leg = range(a, b);
            if (left <= leg) {
                double f = (leg > 0) ? left / leg : 0;
                return new Geo(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
                        a.getLongitude() + f * (b.getLongitude() - a.getLongitude()));
            }
            left -= leg;
        }
    }

    private static Geo move(Geo from, double courseDeg, double metres) {
        double c = Math.toRadians(courseDeg);
        double dLat = Math.toDegrees(metres * Math.cos(c) / EARTH_RADIUS);
        double dLon = Math.toDegrees(metres * Math.sin(c) / (EARTH_RADIUS * Math.cos(Math.toRadians(from.getLatitude()))));
        return new Geo(from.getLatitude() + dLat, from.getLongitude() + dLon);
    }

    /**
     * @return the flat-earth distance between two points in metres
     */
    public static double range(Geo a, Geo b) {
        double x = Math.toRadians(b.getLongitude() - a.getLongitude())
                * Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2)) * EARTH_RADIUS;
        double y = Math.toRadians(b.getLatitude() - a.getLatitude()) * EARTH_RADIUS;
        return Math.hypot(x, y);
    }
}
