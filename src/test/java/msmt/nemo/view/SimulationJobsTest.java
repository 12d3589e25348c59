/*
 * Runs the main window's simulation actions on a small scenario and checks the files written to
 * the project directory and the task state the view keeps. prepare names the event, sets the
 * duration and adds a platform and a species; perform then fires a named action from the view's
 * action map on the event thread. Runs happen as tasks of the application's task service, so the
 * tests wait for that service to empty, or poll the status bar or a file, before checking output.
 * Output files are found by name prefix, which is why each test uses its own event name.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.scene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.ScenarioOutTopic;
import msmt.model.Species;
import msmt.simulator.Moby;

import org.bushe.swing.event.EventBus;
import org.jdesktop.application.Task;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tools > Simulation validation from its menu item, and the run, stop, Monte Carlo and snapshot
 * actions reached through the view's action map as a key binding or a plugin reaches them; each
 * writes its files into the project directory.
 */
@Timeout(60)
class SimulationJobsTest {
    private MammalView view;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    @AfterEach
    void leaveANewScenario() throws Exception {
        leaveAsFound();
    }

    /** Names the event, sets the duration and adds a platform and the fin whale species. */
    private Platform prepare(String event, String duration) throws Exception {
        edt(() -> {
            ((JTextField) field(view, "eventName")).setText(event);
            ((JTextField) field(view, "duration")).setText(duration);
            return null;
        });
        Platform p = MammalViewTest.addPlatform(view);
        Scenario s = scene();
        // The relative path resolves against the process working directory.
        Species whale = new Species(new File("data/SanClemente/Species/FinWhale.smb").getAbsoluteFile(), true);
        edt(() -> {
            s.getAnimalsRaw().add(whale);
            // The species is added straight to the scenario's list, and the change event is
            // published so listeners see it.
            EventBus.publish(ScenarioOutTopic.ANIMAL_LIST_CHANGE.toString(), s);
            return null;
        });
        // Lets event-thread work queued by the publish finish before the platform is returned.
        edt(() -> null);
        return p;
    }

    /** Performs the view's action as a key binding does. */
    private void perform(String action) throws Exception {
        edt(() -> {
            // Looks the action up in the application context's action map for MammalView bound to
            // this view, and calls it with an ActionEvent whose source is the frame.
            MammalApp.getApplication().getContext().getActionMap(MammalView.class, view).get(action)
                    .actionPerformed(new ActionEvent(view.getFrame(), ActionEvent.ACTION_PERFORMED, action));
            return null;
        });
    }

    /** @return the files of the project directory whose names start with the text, sorted */
    private static List<File> files(String prefix) {
        List<File> found = new ArrayList<>();
        for (File f : GuiTestSupport.projectDir().listFiles()) {
            if (f.getName().startsWith(prefix)) {
                found.add(f);
            }
        }
        // Uses the natural File order, so for the same stem the .csv sorts before the .log,
        // because c comes before l.
        found.sort(null);
        return found;
    }

    /** Waits until no task of the application is pending or running. */
    private static void waitForTasks() throws Exception {
        // Allows the tasks 40 seconds in all; the class's 60-second timeout still bounds the whole
        // test.
        long end = System.currentTimeMillis() + 40000;
        // The task list is read on the event thread on every pass.
        while (!edt(() -> MammalApp.getApplication().getContext().getTaskService().getTasks().isEmpty())) {
            assertTrue(System.currentTimeMillis() < end, "the tasks did not end");
            Thread.sleep(50);
        }
        // A final empty job lets event-thread work queued as the tasks finished run before the
        // caller checks.
        edt(() -> null);
    }

    /** @return true once the file holds the text, waiting up to ten seconds */
    private static boolean eventually(File file, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Rereads the whole file every 50 ms while another thread is still writing it.
        while (!Files.readString(file.toPath()).contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // One more read after the deadline, so a write that lands just before it still counts.
        return Files.readString(file.toPath()).contains(text);
    }

    /** Waits until the status bar shows the text. */
    private void waitForStatus(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        String shown = "";
        // Starts from an empty string, so unless the expected text is empty the loop sleeps and
        // reads the label at least once.
        while (!text.equals(shown) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shown = edt(() -> ((JLabel) field(view, "statusMessageLabel")).getText());
        }
        assertEquals(text, shown);
    }

    @Test
    void simulationValidationWritesItsReportAndNamesAPlatformOutsideItsLimit() throws Exception {
        Platform p = prepare("Validation", "01:00:00");
        File report = new File(GuiTestSupport.projectDir(), "validation.txt");
        JMenuItem menu = (JMenuItem) field(view, "simValidateMenuItem");
        edt(() -> {
            menu.doClick();
            return null;
        });
        waitForStatus("Simulation Validation Complete");
        assertTrue(Files.readString(report.toPath()).contains("Validation passed"));

        // A fixed start at 0,0 replaces the random start and lies outside the platform's limit, so
        // the second validation must report an error naming the platform.
        p.getTrackDef().setRandom(false);
        p.getTrackDef().setInitialLatitude(0.0);
        p.getTrackDef().setInitialLongitude(0.0);
        edt(() -> {
            menu.doClick();
            return null;
        });
        waitForStatus("Simulation validation error - check validation.txt file under project.");
        String text = Files.readString(report.toPath());
        // Coordinates are printed with five decimals.
        assertTrue(text.contains("ERROR: Platform " + p.getId() + " starts at (0.00000, 0.00000) outside its limit"), text);
    }

    @Test
    void goWritesTheLogAndCsvNamedAfterTheEvent() throws Exception {
        prepare("GoRun", "01:00:00");
        perform("goAction");
        waitForTasks();
        List<File> out = files("GoRun_");
        // Exactly one CSV and one log; sorting puts the CSV first.
        assertEquals(2, out.size(), out.toString());
        // The name is the event, a group of eight digits, a group of nine digits and .csv; the log
        // must share the same stem.
        assertTrue(out.get(0).getName().matches("GoRun_\\d{8}_\\d{9}\\.csv"), out.toString());
        assertEquals(out.get(0).getName().replace(".csv", ".log"), out.get(1).getName());
        assertEquals(Moby.CSV_HEADER, Files.readAllLines(out.get(0).toPath()).get(0));
        assertTrue(Files.readString(out.get(1).toPath()).contains("Run complete"));
    }

    @Test
    void aRunThatFailsValidationIsReported() throws Exception {
        Platform p = prepare("FailRun", "01:00:00");
        p.getTrackDef().setRandom(false);
        p.getTrackDef().setInitialLatitude(0.0);
        p.getTrackDef().setInitialLongitude(0.0);
        perform("goAction");
        // The failure shows in a box, answered with OK, whose message quotes the validation error.
        String message = GuiTestSupport.answer(javax.swing.JOptionPane.OK_OPTION);
        assertTrue(message.startsWith("Sim FailRun Failed!  Reason Validation of FailRun failed: Platform " + p.getId()
                + " starts at (0.00000, 0.00000) outside its limit"), message);
        waitForTasks();
        // A log may still be written; only a CSV is ruled out.
        assertTrue(files("FailRun_").stream().noneMatch(f -> f.getName().endsWith(".csv")), "no CSV is written");
    }

    @Test
    void stopCancelsTheRunningSimulation() throws Exception {
        // A 300-day duration keeps the run going long enough to be stopped.
        prepare("StopRun", "300d 00:00:00");
        perform("goAction");
        // The task is read before the stop, because the view sets goTask to null once the run
        // ends.
        Task<?, ?> task = edt(() -> (Task<?, ?>) field(view, "goTask"));
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for both the CSV and the log, so the stop hits a run that has
        // started writing.
        while (files("StopRun_").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        perform("stopAction");
        waitForTasks();
        assertTrue(task.isCancelled());
        assertNull(edt(() -> field(view, "goTask")));
        // the worker thread writes its last line and closes the log after the task is done
        assertTrue(eventually(files("StopRun_").get(1), "WARNING: Run cancelled"));
    }

    @Test
    void monteCarloMakesTenRunsWithTheirOwnFiles() throws Exception {
        prepare("MonteCarlo", "01:00:00");
        perform("startMCAction");
        waitForTasks();
        List<File> out = files("MonteCarlo_");
        // Ten runs, each with a CSV and a log, make twenty files.
        assertEquals(20, out.size(), out.toString());
        for (File f : out) {
            if (f.getName().endsWith(".log")) {
                String log = Files.readString(f.toPath());
                assertTrue(log.contains("Monte Carlo run") && log.contains("Run complete"), log);
            }
        }
        // The view empties monteTasks once every run has ended.
        assertTrue(edt(() -> ((List<?>) field(view, "monteTasks")).isEmpty()));
    }

    @Test
    void stopMonteCarloCancelsTheRunsStillGoing() throws Exception {
        prepare("StopMC", "300d 00:00:00");
        perform("startMCAction");
        // A copy is taken right away, because the view empties the list when the runs end; the
        // start action queues ten tasks.
        List<?> tasks = edt(() -> new ArrayList<>((List<?>) field(view, "monteTasks")));
        assertEquals(10, tasks.size());
        long end = System.currentTimeMillis() + 20000;
        // Moves on as soon as any run has written a file.
        while (files("StopMC_").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        perform("stopMCAction");
        waitForTasks();
        for (Object t : tasks) {
            assertTrue(((Task<?, ?>) t).isCancelled());
        }
        assertTrue(edt(() -> ((List<?>) field(view, "monteTasks")).isEmpty()));
        // No file from any run, CSV or log, may hold the completion line.
        for (File f : files("StopMC_")) {
            assertFalse(Files.readString(f.toPath()).contains("Run complete"), f.getName());
        }
    }

    @Test
    void snapshotWritesTheCsvOfTheCurrentScenario() throws Exception {
        prepare("Snap", "01:00:00");
        perform("actionSnapCSV");
        waitForTasks();
        List<File> out = files("Snap");
        // The snapshot writes a single Snap.csv, with no timestamp in its name and no log beside
        // it.
        assertEquals(List.of(new File(GuiTestSupport.projectDir(), "Snap.csv")), out);
        assertEquals(Moby.CSV_HEADER, Files.readAllLines(out.get(0).toPath()).get(0));
    }
}
