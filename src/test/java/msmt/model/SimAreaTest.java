/*
 * Checks SimArea loading and the Limits polygons it builds: the two sample areas, a folder with no
 * area list and an ops limit file with a bad line. It also covers point-in-polygon on a concave
 * shape and metre offsets for the MATLAB bound lists. loadSimAreas replaces the static area list,
 * so each test loads the folder it needs.
 */
package msmt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.bbn.openmap.geo.Geo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Areas and limits: the sample data loads as the main window needs it, the polygon test, the
 * fallback to the world limit and the MATLAB bound lists.
 */
class SimAreaTest {

    @Test
    void sampleAreasLoadWithTheirLimits() {
        assertTrue(SimArea.loadSimAreas("data"));
        List<SimArea> areas = SimArea.getSimAreaList();
        // Each area must be found again by get(toString()), and an unknown limit name gives the
        // shared Limits.root.
        assertEquals(2, areas.size());
        for (SimArea a : areas) {
            assertTrue(a.checkOpsLimitsFound(), a.getAreaName());
            assertTrue(a.getLimitsList().size() >= 3, a.getAreaName());
            assertSame(a, SimArea.get(a.toString()));
        }
        SimArea area = SimArea.get("SanClemente");
        assertEquals("OpsArea", area.getOpsLimits().getName());
        assertSame(Limits.root, area.getLimitByName("NoSuchLimit"));
        Limits box = area.getLimitByName("TrainingBox");
        // Fifty random draws must each fall inside both TrainingBox and the ops area.
        for (int i = 0; i < 50; i++) {
            Geo g = box.getRandomPointInside();
            assertTrue(box.contains(g) && area.getOpsLimits().contains(g));
        }
    }

    @Test
    void missingFileOrLimitIsReported(@TempDir Path dir) throws Exception {
        assertFalse(SimArea.loadSimAreas(dir.toString()));
        assertTrue(SimArea.getSimAreaList().isEmpty());

        // an ops limit with a malformed line is not loaded, and the area says so
        Files.writeString(dir.resolve("SimArea.csv"), "# test\nBay,10,20,Ops\nbad line\n");
        // Ops.csv fails on its third line, so Bay has no ops limit and falls back to Limits.root.
        // Box.csv loads and is the only listed limit, and the bad line in SimArea.csv does not
        // stop Bay loading.
        Path limits = Files.createDirectories(dir.resolve("Bay").resolve("Limits"));
        Files.writeString(limits.resolve("Ops.csv"), "10,20\n11,20\neleven,21\n");
        Files.writeString(limits.resolve("Box.csv"), "10,20\n11,20\n11,21\n");
        assertTrue(SimArea.loadSimAreas(dir.toString()));
        SimArea bay = SimArea.get("Bay");
        assertEquals(1, SimArea.getSimAreaList().size());
        assertFalse(bay.checkOpsLimitsFound());
        assertSame(Limits.root, bay.getOpsLimits());
        assertEquals("Box", bay.getLimitsList().get(0).getName());
    }

    @Test
    void pointInPolygon() {
        // a concave "L": the notch at the top right is outside
        Limits l = new Limits("L", Arrays.asList(new Geo(0, 0), new Geo(2, 0), new Geo(2, 1),
                new Geo(1, 1), new Geo(1, 2), new Geo(0, 2)));
        // Geo takes latitude then longitude. Each arm of the L is inside, while the notch at (1.5,
        // 1.5) and a point west of the shape are outside.
        assertTrue(l.contains(new Geo(0.5, 0.5)));
        assertTrue(l.contains(new Geo(1.5, 0.5)));
        assertTrue(l.contains(new Geo(0.5, 1.5)));
        assertFalse(l.contains(new Geo(1.5, 1.5)));
        assertFalse(l.contains(new Geo(-0.5, 0.5)));
        assertTrue(Limits.root.contains(new Geo(-33.9, 151.2)));
    }

    @Test
    void matlabBoundsAreMetresFromTheOrigin() {
        // x = R·cos(32.90°)·Δlon and y = R·Δlat, in radians with R = 6371000, rounded to whole
        // metres and space-separated. A point 0.01° north of the origin gives y =
        // 6371000·0.000174533 ≈ 1112.
        assertTrue(SimArea.loadSimAreas("data"));
        SimArea area = SimArea.get("SanClemente");
        List<Geo> ops = area.getOpsLimits().getGeoList();
        String[] xs = area.getBoundsXList("OpsArea").split(" ");
        String[] ys = area.getBoundsYList(ops).split(" ");
        assertEquals(ops.size(), xs.length);
        double r = 6371000.0;
        for (int i = 0; i < ops.size(); i++) {
            Geo g = ops.get(i);
            double x = r * Math.cos(Math.toRadians(32.90)) * Math.toRadians(g.getLongitude() + 118.50);
            double y = r * Math.toRadians(g.getLatitude() - 32.90);
            assertEquals(Math.round(x), Long.parseLong(xs[i]));
            assertEquals(Math.round(y), Long.parseLong(ys[i]));
        }
        // The X list is the same whether built by limit name or by point list, and the origin
        // itself maps to x = 0.
        assertEquals(area.getBoundsXList(ops), area.getBoundsXList("OpsArea"));
        assertEquals(0.0, area.getXYZ(new Geo(32.90, -118.50)).getX(), 1e-9);
    }
}
