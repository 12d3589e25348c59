package msmt.simulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.Species;
import msmt.model.trackgen.TRACKTYPE;
import msmt.utils.Duration;

/**
 * A small data folder and scenario whose results are known. Area Bay: ops limit Ops (latitude
 * 31.5 to 32.5, longitude -118.5 to -117.5) and limit Box (32.2 to 32.4, -118.2 to -118.0). Event
 * Test: 60 s from START; platform SHIP, stationary at (LAT, LON), source SRC1 with mode Ping (from
 * 10 s for 30 s, a ping every 10 s, 200 dB, radius 5000 m) and mode Burst (at 5 s for 20 s, zero
 * interval, 180 dB, radius 2000 m); the fixed species Pod (Pod.smb) has animat 1 at 1000 m north,
 * animat 2 at 3000 m east and animat 3 at 10000 m north of the platform.
 */
final class SimFixture {
    static final Date START = new Date(1577836800000L);
    static final double LAT = 32.0;
    static final double LON = -118.0;
    private static final double EARTH_RADIUS = 6371000.0;

    private SimFixture() {
    }

    /** Writes the data folder into dir and loads its areas; returns area Bay. */
    static SimArea writeData(Path dir) throws IOException {
        Files.writeString(dir.resolve("SimArea.csv"), "Bay,32.0,-118.0,Ops\n");
        Path limits = Files.createDirectories(dir.resolve("Bay").resolve("Limits"));
        Files.writeString(limits.resolve("Ops.csv"), "31.5,-118.5\n32.5,-118.5\n32.5,-117.5\n31.5,-117.5\n");
        Files.writeString(limits.resolve("Box.csv"), "32.2,-118.2\n32.4,-118.2\n32.4,-118.0\n32.2,-118.0\n");
        List<double[]> pod = new ArrayList<>();
        pod.add(new double[] {LAT + north(1000), LON});
        pod.add(new double[] {LAT, LON + Math.toDegrees(3000 / (EARTH_RADIUS * Math.cos(Math.toRadians(LAT))))});
        pod.add(new double[] {LAT + north(10000), LON});
        writeSpecies(dir, "Pod.smb", "Pod", 1, pod);
        SimArea.loadSimAreas(dir.toString());
        return SimArea.get("Bay");
    }

    private static double north(double metres) {
        return Math.toDegrees(metres / EARTH_RADIUS);
    }

    /** Writes a species file into the area's species folder: positions of all animats, iteration by iteration. */
    static Path writeSpecies(Path dataDir, String file, String name, int iterations, List<double[]> positions)
            throws IOException {
        StringBuilder text = new StringBuilder("version=1.0\nspeciesName=" + name + "\nanimatCount="
                + positions.size() / iterations + "\niterationCount=" + iterations + "\n");
        for (double[] p : positions) {
            text.append(String.format(Locale.ROOT, "%.9f,%.9f%n", p[0], p[1]));
        }
        Path folder = Files.createDirectories(dataDir.resolve("Bay").resolve("Species"));
        return Files.writeString(folder.resolve(file), text);
    }

    /** The Test scenario in area Bay, its species read from the data folder (not preloaded). */
    static Scenario scenario(SimArea area, Path dataDir) throws Exception {
        Scenario scene = new Scenario();
        scene.setEventName("Test");
        scene.setStartTime(START);
        scene.setDuration(new Duration(60000L));
        scene.setOperationalArea(area);

        Platform p = platform(scene, area, "SHIP");
        Source s = new Source();
        s.setId("SRC1");
        s.setName("Sonar");
        s.getModesRaw().add(mode("Ping", 10, 30, 10000L, 200.0, 5000.0));
        s.getModesRaw().add(mode("Burst", 5, 20, 0L, 180.0, 2000.0));
        p.getSourcesRaw().add(s);
        p.checkAndUpdateSourceID(s);

        Species pod = new Species(dataDir.resolve("Bay").resolve("Species").resolve("Pod.smb").toFile(), true);
        pod.setSpeciesCode(7);
        scene.getAnimalsRaw().add(pod);
        return scene;
    }

    /** Adds a stationary platform at (LAT, LON) on the ops limit, over the scenario's span. */
    static Platform platform(Scenario scene, SimArea area, String id) {
        Platform p = new Platform(scene.getStartTime(), scene.getDuration(), area.getOpsLimits());
        p.setId(id);
        p.setName("Ship");
        p.getTrackDef().setTrackType(TRACKTYPE.STATIONARY);
        p.getTrackDef().setRandom(false);
        p.getTrackDef().setInitialLatitude(LAT);
        p.getTrackDef().setInitialLongitude(LON);
        scene.getPlatformsRaw().add(p);
        return p;
    }

    private static Mode mode(String name, int startSec, int seconds, long interval, double level, double radius) {
        Mode m = new Mode(new Date(START.getTime() + startSec * 1000L), new Duration(seconds * 1000L));
        m.setName(name);
        m.setUsesParentTimeSpan(false);
        m.setPulseInterval(new Duration(interval));
        m.setSourceLevel(level);
        m.setRadius(radius);
        return m;
    }

    /** Preloads the species and the propagation of the scenario. */
    static void preload(Scenario scene, Path dataDir) throws Exception {
        scene.preloadSpecies(dataDir.resolve("Bay").resolve("Species").toString());
        scene.preloadPropagation(dataDir.toFile());
    }

    /** The data rows of a CSV text (header dropped), split into fields. */
    static List<String[]> rows(List<String> lines) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.split(","));
        }
        return rows;
    }
}
