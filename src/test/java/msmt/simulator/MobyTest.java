/*
 * Exercises the simulation engine on the SimFixture scenario, written to a fresh temporary data
 * folder for each test. Each test builds a Moby from the scenario and the shared report, whose
 * text is captured in reportText. validateOnly and run both need the species and propagation
 * preloaded first, which the last test checks through the constructor's messages. run writes CSV
 * rows to a stream, reports progress as a fraction and polls a cancel check.
 */
package msmt.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Species;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine on the fixture scenario: the checks of validateOnly, the rows of a run (ping times,
 * radius, ranges, received levels), cancellation and the preload precondition.
 */
class MobyTest {
    @TempDir
    Path data;
    private SimArea area;
    private Scenario scene;
    /**
     * The report prints here with autoflush on, so report() sees every line written so far.
     */
    private final ByteArrayOutputStream reportText = new ByteArrayOutputStream();
    private final Ishmael report = new Ishmael(new PrintStream(reportText, true, StandardCharsets.UTF_8));

    @BeforeEach
    void setUp() throws Exception {
        area = SimFixture.writeData(data);
        scene = SimFixture.scenario(area, data);
    }

    private String report() {
        return reportText.toString(StandardCharsets.UTF_8);
    }

    @Test
    void validateOnlyPassesAGoodScenarioAndNamesAPlatformOutsideItsLimit() throws Exception {
        // a moving species with 2 of the 60 iterations is a warning only
        SimFixture.writeSpecies(data, "Swim.3mb", "Swim", 2,
                Arrays.asList(new double[] {32.0, -118.0}, new double[] {32.01, -118.0}));
        // Two positions over 2 iterations give one animat, and false marks the species as not
        // fixed, unlike Pod.
        scene.getAnimalsRaw().add(new Species(data.resolve("Bay/Species/Swim.3mb").toFile(), false));
        SimFixture.preload(scene, data);
        assertTrue(new Moby(scene, report).validateOnly(), report());
        assertEquals(0, report.getErrorCount());
        assertTrue(report().contains("WARNING: Species Swim (Swim.3mb) covers 2 s of the 60 s"), report());

        // TUG is bounded by Box but starts at (32.0, -118.0), outside it
        Platform tug = SimFixture.platform(scene, area, "TUG");
        tug.getTrackDef().setOpsBounds(false);
        tug.getTrackDef().setLimitFileName("Box");
        // Only TUG breaks its limit; SHIP at the same point lies inside Ops (31.5 to 32.5, -118.5
        // to -117.5), so exactly one error is counted.
        assertFalse(new Moby(scene, report).validateOnly());
        assertEquals(1, report.getErrorCount());
        assertTrue(report.getFirstError().startsWith("Platform TUG starts at (32.00000, -118.00000) outside its limit Box"),
                report.getFirstError());
        assertFalse(report().contains("Platform SHIP starts at (32.00000, -118.00000) outside"));
    }

    @Test
    void runWritesARowPerAnimatInRadiusAtEachPing() throws Exception {
        SimFixture.preload(scene, data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        double[] progress = {0};
        assertTrue(new Moby(scene, report).run(new PrintStream(out, true, StandardCharsets.UTF_8),
                f -> progress[0] = f, () -> false));
        assertEquals(1.0, progress[0]);

        List<String> lines = Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\\R"));
        assertEquals(Moby.CSV_HEADER, lines.get(0));
        // Ping pings at 10, 20, 30 s (from its start, inside its span 10-40 s) and reaches animats
        // 1 and 2; Burst pings once, at its start, and its 2000 m radius reaches animat 1 only;
        // animat 3 at 10000 m is never reached
        Set<String> keys = new HashSet<>();
        for (String[] row : SimFixture.rows(lines)) {
            assertEquals("SHIP", row[1]);
            assertEquals("Pod", row[3]);
            keys.add(row[0] + " " + row[2] + " " + row[4]);
            double range = Double.parseDouble(row[5]);
            // Animat 1 sits 1000 m north and animat 2 3000 m east; 0.06 m absorbs the degree
            // rounding in the fixture.
            assertEquals(row[4].equals("1") ? 1000.0 : 3000.0, range, 0.06);
            double level = row[2].endsWith("Ping") ? 200.0 : 180.0;
            // Received level is source level minus 20·log10(range). Ping at 1000 m gives 200 − 60
            // = 140 dB and at 3000 m about 130.46 dB; Burst at 1000 m gives 120 dB.
            assertEquals(level - 20 * Math.log10(range), Double.parseDouble(row[6]), 0.006);
        }
        assertEquals(new HashSet<>(Arrays.asList("5.000 Ship|Sonar|Burst 1",
                "10.000 Ship|Sonar|Ping 1", "10.000 Ship|Sonar|Ping 2", "20.000 Ship|Sonar|Ping 1",
                "20.000 Ship|Sonar|Ping 2", "30.000 Ship|Sonar|Ping 1", "30.000 Ship|Sonar|Ping 2")), keys);
        // The header plus the seven rows.
        assertEquals(8, lines.size());
        assertTrue(report().contains("INFO: Run complete: 4 ping(s), 7 row(s)"), report());
    }

    @Test
    void cancelStopsTheRunAtTheNextStep() throws Exception {
        SimFixture.preload(scene, data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] checks = {0};
        double[] progress = {0};
        assertFalse(new Moby(scene, report).run(new PrintStream(out, true, StandardCharsets.UTF_8),
                f -> progress[0] = f, () -> ++checks[0] > 15));
        // Progress stops at 15/60 = 0.25.
        assertEquals(15 / 60.0, progress[0]);
        // only the pings of the first 15 s: Burst at 5 s, Ping at 10 s
        assertEquals(1 + 3, out.toString(StandardCharsets.UTF_8).split("\\R").length);
        assertTrue(report().contains("WARNING: Run cancelled at 15 s"), report());
    }

    @Test
    void constructorThrowsUntilSpeciesAndPropagationArePreloaded() throws Exception {
        // Species are checked before propagation, so the second message appears only once the
        // species are preloaded.
        Exception ex = assertThrows(Exception.class, () -> new Moby(scene, report));
        assertEquals("The species of scenario Test are not preloaded", ex.getMessage());
        scene.preloadSpecies(data.resolve("Bay/Species").toString());
        ex = assertThrows(Exception.class, () -> new Moby(scene, report));
        assertEquals("The propagation of scenario Test is not preloaded", ex.getMessage());
    }
}
