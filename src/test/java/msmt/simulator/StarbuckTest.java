/*
 * Runs Starbuck's doInBackground directly on the test thread, with the SimFixture scenario, a
 * temporary data folder and a temporary project folder. It then checks the .log and .csv files the
 * task leaves there. A bare application object satisfies the task's constructor. Plain runs call
 * doDateOutput(false) and get files named Test.log and Test.csv. The Monte Carlo test leaves that
 * call out and gets names of Test_ followed by eight and then nine digits.
 */
package msmt.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The simulation task on the fixture scenario, run on the test thread: the files it writes, its
 * failure message, cancellation and the names of Monte Carlo runs. A task needs an application
 * object only, so a bare one stands in for the program.
 */
class StarbuckTest {
    /** An application that is never launched. */
    static class BareApp extends Application {
        /**
         * Nothing to start, since the task only needs the object.
         */
        @Override
        protected void startup() {
        }
    }

    /**
     * Shared by every test and never launched.
     */
    private static final Application app = new BareApp();

    @TempDir
    Path data;
    @TempDir
    Path project;
    private SimArea area;
    private Scenario scene;

    @BeforeEach
    void setUp() throws Exception {
        area = SimFixture.writeData(data);
        scene = SimFixture.scenario(area, data);
    }

    /**
     * Builds a task that reads from data and writes to project on the fixture scenario, with or
     * without Monte Carlo naming.
     */
    private Starbuck task(boolean monteCarlo) {
        return new Starbuck(app, project.toString(), data.toString(), scene, monteCarlo);
    }

    @Test
    void runWritesTheLogAndTheCsvNamedAfterTheEvent() throws Exception {
        Starbuck task = task(false);
        task.doDateOutput(false);
        task.doInBackground();

        String log = Files.readString(project.resolve("Test.log"));
        assertTrue(log.contains("INFO: Validation passed"), log);
        // The same counts as Moby's own run of the fixture: four pings and seven rows.
        assertTrue(log.contains("INFO: Run complete: 4 ping(s), 7 row(s)"), log);
        List<String> csv = Files.readAllLines(project.resolve("Test.csv"));
        assertEquals(Moby.CSV_HEADER, csv.get(0));
        assertEquals(8, csv.size());
        assertEquals("Run Test complete", task.getMessage());
        // the task worked on its own copy: the caller's scenario was not preloaded
        assertFalse(scene.isSpeciesPreloaded());
    }

    @Test
    void failedValidationThrowsItsReasonAndWritesNoCsv() throws Exception {
        Platform tug = SimFixture.platform(scene, area, "TUG");
        tug.getTrackDef().setOpsBounds(false);
        tug.getTrackDef().setLimitFileName("Box");
        Starbuck task = task(false);
        task.doDateOutput(false);
        // The validation error text becomes the exception message, the log keeps the ERROR line,
        // and no CSV is created.
        Exception ex = assertThrows(Exception.class, task::doInBackground);
        assertTrue(ex.getMessage().startsWith("Validation of Test failed: Platform TUG starts at"), ex.getMessage());
        assertTrue(Files.readString(project.resolve("Test.log")).contains("ERROR: Platform TUG"));
        assertFalse(Files.exists(project.resolve("Test.csv")));
    }

    @Test
    void cancelledTaskStopsWithItsFilesWritten() throws Exception {
        Starbuck task = task(false);
        task.doDateOutput(false);
        // Cancelled before it starts, the run stops at 0 s but still writes the log and a CSV
        // holding only the header.
        task.cancel(true);
        task.doInBackground();
        assertTrue(Files.readString(project.resolve("Test.log")).contains("WARNING: Run cancelled at 0 s"));
        assertEquals(List.of(Moby.CSV_HEADER), Files.readAllLines(project.resolve("Test.csv")));
    }

    @Test
    void monteCarloRunsMadeTogetherGetDistinctDatedNames() throws Exception {
        // Sets SHIP's track to random for these Monte Carlo runs.
        scene.getPlatformsRaw().get(0).getTrackDef().setRandom(true);
        List<Starbuck> tasks = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            tasks.add(task(true));
        }
        for (Starbuck t : tasks) {
            t.doInBackground();
        }
        Set<String> names = new HashSet<>();
        for (File f : project.toFile().listFiles()) {
            assertTrue(f.getName().matches("Test_\\d{8}_\\d{9}\\.(log|csv)"), f.getName());
            names.add(f.getName());
        }
        // Ten tasks run back to back must give ten log and ten CSV files, so twenty distinct names
        // mean none was overwritten.
        assertEquals(20, names.size());
    }
}
