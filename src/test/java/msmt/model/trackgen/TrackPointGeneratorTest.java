/*
 * Checks TrackPointGenerator against a square limit of one degree a side. Each test builds a
 * definition through track and asks for positions through at, which turns seconds into the
 * milliseconds getTrackPoint takes. The tests compare the results by latitude, by longitude or by
 * TrackPointGenerator.range, each within a tolerance.
 */
package msmt.model.trackgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import com.bbn.openmap.geo.Geo;

import msmt.model.Limits;
import msmt.utils.Duration;

import org.junit.jupiter.api.Test;

/**
 * Where a track is at a time: stationary tracks stay, straight tracks run on at their speed and
 * turn back at their limit, way-point tracks visit the limit's points in order.
 */
class TrackPointGeneratorTest {
    /**
     * Corners are latitude, longitude, and neighbouring corners lie one degree apart, which the
     * way-point leg length rests on.
     */
    private static final Limits BOX = new Limits("Box", Arrays.asList(new Geo(0, 0), new Geo(0, 1),
            new Geo(1, 1), new Geo(1, 0)));

    /**
     * Every track starts at time zero, lasts 86400000 ms (one day) and runs at 10.0, which the
     * way-point test converts as knots.
     */
    private static TrackDefinition track(TRACKTYPE type, double lat, double lon, double course) {
        TrackDefinition t = new TrackDefinition();
        t.setTrackType(type);
        t.setStartTime(new Date(0L));
        t.setDuration(new Duration(86400000L));
        t.setInitialLatitude(lat);
        t.setInitialLongitude(lon);
        t.setInitialCourse(course);
        t.setInitialSpeed(10.0);
        return t;
    }

    private static Geo at(TrackDefinition t, long seconds) {
        return TrackPointGenerator.getTrackPoint(BOX, t, seconds * 1000L).getLatLonHeight();
    }

    @Test
    void stationaryStaysAndStraightRunsAtItsSpeed() {
        Geo still = at(track(TRACKTYPE.STATIONARY, 0.5, 0.5, 0), 3600);
        assertEquals(0.5, still.getLatitude(), 1e-12);
        TrackDefinition north = track(TRACKTYPE.STRAIGHT, 0.1, 0.5, 0);
        // 10 knots for 3600 s is 10 × 1852 = 18520 m, with one metre of tolerance.
        assertEquals(18520.0, TrackPointGenerator.range(at(north, 0), at(north, 3600)), 1.0);
    }

    @Test
    void straightTurnsBackAtItsLimit() {
        // Starting 0.1 degree below the northern edge, the track must keep all 37 samples, taken
        // ten minutes apart, inside the box. It must reach above 0.98 and end south of where it
        // began.
        TrackDefinition north = track(TRACKTYPE.STRAIGHT, 0.9, 0.5, 0);
        double max = 0;
        for (long s = 0; s <= 6 * 3600; s += 600) {
            Geo g = at(north, s);
            assertTrue(BOX.contains(g), "inside at " + s);
            max = Math.max(max, g.getLatitude());
        }
        assertTrue(at(north, 6 * 3600).getLatitude() < 0.9, "came back south");
        assertTrue(max > 0.98);
    }

    @Test
    void wayPointVisitsThePointsInOrder() {
        TrackDefinition w = track(TRACKTYPE.WAY_POINT, 0.5, 0.5, 0);
        // Seconds per leg are the metres of a one-degree leg over 10 knots in metres per second
        // (about 5.144), so nearly 21615 s.
        double legSeconds = 111195.0 / (10.0 * 1852.0 / 3600.0);
        // At time zero the track is on the first corner, (0, 0), not at its initial position.
        assertEquals(0.0, at(w, 0).getLongitude(), 1e-9);
        Geo second = at(w, Math.round(legSeconds));
        assertEquals(1.0, second.getLongitude(), 1e-3);
        assertEquals(0.0, second.getLatitude(), 1e-3);
        Geo third = at(w, Math.round(2 * legSeconds));
        assertEquals(1.0, third.getLatitude(), 1e-3);
    }
}
