/*
 * Drives the main window's tools the way a user does and checks what each one leaves behind. Each
 * test adds platforms through addPlatform, triggers a button, menu item or action, and answers the
 * file chooser or dialog that opens. It then polls with until() for the status messages and the
 * progress bar before reading the output file or the dialog's text. The shared state is the
 * messages list, fed by a listener on statusMessageLabel that newScenario attaches and
 * leaveANewScenario removes. The last two tests hand tasks straight to the application's task
 * service and watch the busy timer, progress bar and animation icon.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.find;
import static msmt.nemo.view.GuiTestSupport.press;
import static msmt.nemo.view.GuiTestSupport.projectDir;
import static msmt.nemo.view.GuiTestSupport.scene;
import static msmt.nemo.view.GuiTestSupport.waitFor;
import static msmt.nemo.view.MammalViewTest.addPlatform;
import static msmt.nemo.view.SpeciesJobsTest.act;
import static msmt.nemo.view.SpeciesJobsTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;

import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.trackgen.TrackDefinition;
import msmt.nemo.workers.GoWorker;
import msmt.nemo.workers.UpdateEventWorker;

import org.jdesktop.application.Task;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's tools, run as a user runs them: Export MATLAB, PSM report, Create CASS, Dump
 * beam patterns and the about box; and the status bar showing the messages, busy icon and progress
 * of the tasks that the application's task service runs, the two workers among them.
 */
@Timeout(60)
class ToolsAndStatusBarTest {
    /**
     * Sphere radius in metres for the flat east/north conversion that the export check recomputes:
     * x = R·cos(LAT0)·Δlon and y = R·Δlat, both in radians. For example, a start 0.01 degree east
     * of LON0 gives about 1111.95 × cos(32.90°) ≈ 933.6 m.
     */
    private static final double R = 6371000.0;
    /** The origin of the first area, SanClemente, in SimArea.csv. */
    private static final double LAT0 = 32.90;
    private static final double LON0 = -118.50;
    private MammalView view;
    /**
     * Holds every non-empty text the status message label takes, in order. The listener adds from
     * the Swing event thread while the test thread reads, hence the copy-on-write list.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final PropertyChangeListener messageLog = e -> {
        // Clearing the label sets an empty text, which is skipped so the list holds only real
        // messages and tests can compare it with an exact list.
        if (!"".equals(e.getNewValue())) {
            messages.add(String.valueOf(e.getNewValue()));
        }
    };

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
        edt(() -> {
            // Attached on the event thread before any tool runs, so the first message of a task is
            // not missed.
            label("statusMessageLabel").addPropertyChangeListener("text", messageLog);
            return null;
        });
    }

    @AfterEach
    void leaveANewScenario() throws Exception {
        edt(() -> {
            // Removed before leaveAsFound, so whatever that does to the status bar is not
            // recorded.
            label("statusMessageLabel").removePropertyChangeListener("text", messageLog);
            return null;
        });
        leaveAsFound();
    }

    /**
     * Reads a named JLabel field of the view through field(); the tests use it for the watched
     * message label and the animation label.
     */
    private JLabel label(String name) throws Exception {
        return (JLabel) field(view, name);
    }

    /**
     * Collects every mode of the current scenario, platform by platform and source by source, in
     * list order. The export and CASS tests rely on this order matching the order of their output.
     */
    private List<Mode> modes() throws Exception {
        List<Mode> out = new ArrayList<>();
        for (Platform p : scene().getPlatformsRaw()) {
            for (Source s : p.getSourcesRaw()) {
                out.addAll(s.getModesRaw());
            }
        }
        return out;
    }

    @Test
    void exportMatlabWritesEveryModeWithItsPositionAndBounds(@TempDir Path dir) throws Exception {
        // The first platform keeps the area's ops bounds and the second is switched to the
        // TrainingBox limit, so each block must carry the bounds of its own platform's limit.
        Platform ops = addPlatform(view);
        Platform box = addPlatform(view);
        box.getTrackDef().setOpsBounds(false);
        box.getTrackDef().setLimitFileName("TrainingBox");
        JProgressBar bar = (JProgressBar) field(view, "progressBar");
        File out = dir.resolve("Exercise.m").toFile();
        click(view, "matlabButton");
        choose(out);
        // Waits for both the last message and the progress bar hiding, so the file is complete
        // before it is read.
        until(() -> messages.contains("Export complete") && !bar.isVisible());
        assertEquals(List.of("Export beginning", "Export complete"), messages);

        String m = Files.readString(out.toPath());
        assertTrue(m.contains("function [theSystem] = ExerciseScenario()"));
        // Splitting on each sysNum assignment leaves the preamble in blocks[0] and one block per
        // exported mode after it, hence modes.size() + 1.
        String[] blocks = m.split("sysNum = \\d+;");
        List<Mode> modes = modes();
        assertEquals(modes.size() + 1, blocks.length);
        SimArea area = scene().getOperationalArea();
        // The modes of ops come first in modes(), so block i belongs to ops while i < opsModes and
        // to box after that.
        int opsModes = ops.getSourcesRaw().stream().mapToInt(s -> s.getModesRaw().size()).sum();
        for (int i = 0; i < modes.size(); i++) {
            String b = blocks[i + 1];
            Platform p = (i < opsModes) ? ops : box;
            assertTrue(b.contains("theSystem(sysNum).label = '" + modes.get(i).getPSMName() + "';"), b);
            // the start point in metres east and north of the area's origin, rounded
            TrackDefinition t = p.getTrackDef();
            double x = R * Math.cos(Math.toRadians(LAT0)) * Math.toRadians(t.getInitialLongitude() - LON0);
            // The 0.51 tolerance admits the export rounding to whole metres.
            assertEquals(x, number(b, "theSystem(sysNum).x = ["), 0.51);
            assertEquals(R * Math.toRadians(t.getInitialLatitude() - LAT0), number(b, "theSystem(sysNum).y = ["), 0.51);
            String limit = (p == ops) ? "OpsArea" : "TrainingBox";
            assertTrue(b.contains("vehicleOpAreaX = [" + area.getBoundsXList(limit) + "];"), b);
            assertTrue(b.contains("vehicleOpAreaY = [" + area.getBoundsYList(limit) + "];"), b);
        }
    }

    /** An event name that starts with a digit still names a function; a write that fails is no success. */
    @Test
    void exportNamesAFunctionForAnyEventAndReportsAFailedWrite(@TempDir Path dir) throws Exception {
        addPlatform(view);
        edt(() -> {
            ((JTextField) field(view, "eventName")).setText("1st Fleet");
            return null;
        });
        JProgressBar bar = (JProgressBar) field(view, "progressBar");
        File out = dir.resolve("fleet.m").toFile();
        click(view, "matlabButton");
        choose(out);
        until(() -> messages.contains("Export complete") && !bar.isVisible());
        assertTrue(Files.readString(out.toPath()).contains("function [theSystem] = Event1st_FleetScenario()"));

        messages.clear();
        click(view, "matlabButton");
        // Writing to /dev/full fails for lack of space on systems that have that device, so the
        // export hits a write error after the file was chosen.
        choose(new File("/dev/full"));
        // The file already exists, so the overwrite question comes first and is answered yes; the
        // prompt names the file without its path.
        assertEquals("Replace full?", answer(JOptionPane.YES_OPTION));
        until(() -> messages.contains("Export failed") && !bar.isVisible());
        assertFalse(messages.contains("Export complete"), messages.toString());
    }

    /**
     * Parses the number that follows the marker and ends at the next ']', as in
     * "theSystem(sysNum).x = [933]".
     */
    private static double number(String text, String after) {
        int at = text.indexOf(after) + after.length();
        return Double.parseDouble(text.substring(at, text.indexOf(']', at)));
    }

    @Test
    void psmReportListsEveryModeAndTheChangedValue() throws Exception {
        addPlatform(view);
        Mode changed = modes().get(0);
        // Lowering the first mode's source level by 20 dB makes it differ from its PSM value, so
        // the report must show exactly one conflict: 215.00 against 235.00.
        changed.setSourceLevel(changed.getSourceLevel() - 20.0);
        click(view, "psmReportMenuItem");
        PSMReportDialog dlg = waitFor(PSMReportDialog.class);
        String text = edt(() -> ((JTextPane) field(dlg, "mainTextPane")).getText());
        press(dlg, "OK");
        until(() -> !dlg.isShowing());
        for (Mode m : modes()) {
            assertTrue(text.contains("Mode:  " + m.getPSMid() + "\n"), text);
        }
        // Splitting with limit -1 keeps a trailing empty part, so the number of parts minus one is
        // exactly the number of -Conflict- markers.
        assertEquals(1, text.split("-Conflict-", -1).length - 1, text);
        assertTrue(text.contains("-Conflict- Source Level: Scenario 215.00, PSM 235.00"), text);
    }

    @Test
    void cassDialogShowsTheModesAndWritesItsFileOnOkOnly() throws Exception {
        addPlatform(view);
        // The second platform starts 30 m deeper, which its CASS lines show as 37.0 against 7.0 in
        // the second number.
        addPlatform(view).getTrackDef().setInitialDepth(30.0);
        String frame = edt(() -> (String) ((JComboBox<?>) field(view, "timeFrameCombo")).getSelectedItem());
        // The file is named after the selected time frame and lands in the project directory
        // rather than a temporary one, so the test deletes it at the end.
        File cass = new File(projectDir(), frame + ".cass");
        click(view, "cassMenuItem");
        CASSDialog dlg = waitFor(CASSDialog.class);
        // Cancel must leave no file behind.
        press(dlg, "Cancel");
        until(() -> !dlg.isShowing());
        assertFalse(cass.exists());

        click(view, "cassMenuItem");
        CASSDialog ok = waitFor(CASSDialog.class);
        assertEquals(frame, edt(() -> ((JTextField) field(ok, "timeFrameField")).getText()));
        List<String> shown = List.of(edt(() -> ((JTextArea) field(ok, "listArea")).getText()).split("\n"));
        press(ok, "OK");
        until(() -> !ok.isShowing());
        assertEquals(modes().size(), shown.size());
        assertEquals("Destroyer|MF Hull Sonar|Search,3500.0,7.0,20000.0", shown.get(0));
        // Index modes().size()/2 is the first line of the second platform, because both platforms
        // are added the same way and have the same modes.
        assertEquals("Destroyer|MF Hull Sonar|Search,3500.0,37.0,20000.0", shown.get(modes().size() / 2));
        assertEquals(shown, Files.readAllLines(cass.toPath()));
        assertEquals(CASSDialog.RET_OK, ok.getReturnStatus());
        // Removed because the project directory outlives the test.
        Files.delete(cass.toPath());
    }

    @Test
    void beamPatternsAreDumpedOneFilePerModeInYardsAroundTheOrigin(@TempDir Path dir) throws Exception {
        addPlatform(view);
        Mode circle = modes().get(0);
        // A 360-degree beam draws a full circle, so every point must lie at the mode's radius from
        // the origin.
        circle.setHorizontalBeamWidth(360.0);
        click(view, "dumpBeamPatterns");
        int count = modes().size();
        choose(dir.toFile());
        // Waits until one file per mode exists; the directory is fresh, so no other file counts.
        until(() -> dir.toFile().list().length == count);
        List<String> lines = Files.readAllLines(dir.resolve(
                circle.getPSMName().replace('|', '_') + "_" + circle.getRadius().intValue() + "m.ovr"));
        assertEquals(List.of("xyz", "cyan", "dot", "", "move"), lines.subList(3, 8));
        // Converts the radius from metres to yards at 1.0936132983377078 yards per metre; a 20000
        // m radius gives about 21872.27 yd.
        double yards = circle.getRadius() * 1.0936132983377078;
        List<String> points = new ArrayList<>(lines.subList(8, lines.size()));
        // Drops the "lines" keyword line so that only coordinate lines remain.
        points.remove("lines");
        assertEquals(37, points.size());
        for (String p : points) {
            String[] xy = p.trim().split("\\s+");
            assertEquals(yards, Math.hypot(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), 0.01, p);
        }
    }

    @Test
    void aboutBoxShowsTheApplicationAndItsHomepageAddress() throws Exception {
        act(view, "showAboutBox");
        MammalAboutBox box = waitFor(MammalAboutBox.class);
        assertEquals("About Scenario Builder", edt(box::getTitle));
        Map<String, String> texts = new HashMap<>();
        // The predicate returns false for every label, so find walks the whole box while the
        // lambda records each label's name and text.
        edt(() -> find(box, JLabel.class, l -> {
            texts.put(l.getName(), l.getText());
            return false;
        }));
        assertEquals("Scenario Builder", texts.get("appTitleLabel"));
        assertEquals("1.0", texts.get("appVersionLabel"));
        assertEquals("Scenario Builder developers", texts.get("appVendorLabel"));
        assertTrue(texts.get("appDescLabel").startsWith("<html>Builds"), texts.toString());
        // No text may keep an unresolved ${...} placeholder.
        assertFalse(texts.values().stream().anyMatch(t -> t.contains("${")), texts.toString());
        // The homepage label holds the address as the first double-quoted part of its text, such
        // as an href attribute.
        URI address = new URI(texts.get("appHomepageLabel").split("\"")[1]);
        assertTrue(address.isAbsolute() && address.getScheme().toLowerCase(Locale.ROOT).startsWith("http"), address.toString());
        press(box, "Close");
        until(() -> !box.isShowing());
    }

    @Test
    void theStatusBarShowsTheProgressOfARunningTask() throws Exception {
        Timer busy = (Timer) field(view, "busyIconTimer");
        JProgressBar bar = (JProgressBar) field(view, "progressBar");
        CountDownLatch gate = new CountDownLatch(1);
        // The task sets progress to 0.4 and then blocks on gate, holding the status bar in its
        // running state until the test has checked it.
        Task<Void, Void> task = edt(() -> new Task<Void, Void>(MammalApp.getApplication()) {
            @Override
            protected Void doInBackground() throws Exception {
                setProgress(0.4f);
                gate.await();
                return null;
            }
        });
        edt(() -> {
            MammalApp.getApplication().getContext().getTaskService().execute(task);
            return null;
        });
        // Progress of 0.4 shows as 40 on the determinate bar.
        until(() -> busy.isRunning() && bar.isVisible() && !bar.isIndeterminate() && bar.getValue() == 40);
        gate.countDown();
        // Once the task ends, the busy timer stops and the bar hides and resets to 0.
        until(() -> !busy.isRunning() && !bar.isVisible() && bar.getValue() == 0);
    }

    @Test
    void workersRunAsTasksAndPostTheirMessages() throws Exception {
        Timer busy = (Timer) field(view, "busyIconTimer");
        JProgressBar bar = (JProgressBar) field(view, "progressBar");
        // UpdateEventWorker is built on the event thread; GoWorker is built here from the
        // application and the current scenario.
        Task<?, ?> update = edt(UpdateEventWorker::new);
        Task<?, ?> go = new GoWorker<Object>(MammalApp.getApplication(), scene());
        for (Task<?, ?> t : List.of(update, go)) {
            edt(() -> {
                MammalApp.getApplication().getContext().getTaskService().execute(t);
                return null;
            });
            // Neither worker's progress is asserted, and the bar is expected to stay indeterminate
            // while each one runs.
            until(() -> busy.isRunning() && bar.isVisible() && bar.isIndeterminate());
            // Each worker must finish, and the animation label must return to the idle icon,
            // before the next one starts, so their messages cannot interleave.
            until(() -> t.isDone() && !busy.isRunning() && !bar.isVisible()
                    && label("statusAnimationLabel").getIcon() == field(view, "idleIcon"));
        }
        assertEquals(List.of("Beginning Event Folder Update", "Scenario validation beginning",
                "Scenario validation complete"), messages);
    }
}
