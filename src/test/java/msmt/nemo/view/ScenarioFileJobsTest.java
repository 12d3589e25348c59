/*
 * Drives the main window's file actions end to end and checks what they leave behind: files,
 * preferences, the title bar and the widgets. Each test gets a fresh view before it and hands
 * cleanup to GuiTestSupport after it. An action that opens a chooser or a message box is started
 * with later, without waiting, so this thread can answer it with choose or answer. An empty edt
 * job then follows, so the action's remaining event-thread work has run before the assertions.
 * Tests that change the project or data directory put the original back in a finally block,
 * because BasicInfo stores those settings beyond the test.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.answer;
import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.later;
import static msmt.nemo.view.GuiTestSupport.scene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.ScenarioOutTopic;
import msmt.model.SimArea;
import msmt.model.Species;
import msmt.model.SpeciesTable;
import msmt.prefs.BasicInfo;

import org.bushe.swing.event.EventBus;
import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's file jobs run as a user runs them: New, Save and Save As, Open, Exit, the
 * project directory and the data directory, with their file choosers answered.
 */
@Timeout(60)
class ScenarioFileJobsTest {
    /**
     * The view under test, reassigned from fresh() before every test so no test works on another's
     * widgets.
     */
    private MammalView view;

    /**
     * JUnit makes a new folder for each test and deletes it afterwards; saved scenarios and copied
     * data folders go here, so a test that counts its files starts from an empty folder.
     */
    @TempDir
    Path temp;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    @AfterEach
    void leaveANewScenario() throws Exception {
        // Runs after every test, passed or failed, so the next test starts from the shared state
        // GuiTestSupport expects.
        leaveAsFound();
    }

    private JTextField text(String name) throws Exception {
        // The cast throws ClassCastException if the named field is not a JTextField.
        return (JTextField) field(view, name);
    }

    private String title() throws Exception {
        return edt(() -> view.getFrame().getTitle());
    }

    private void saveAs(File file) throws Exception {
        // later, not edt, because Save As blocks on the file chooser until choose answers it from
        // this thread.
        later(view::saveScenarioAs);
        choose(file);
        // An empty job on the event thread returns only after the save set off by the chosen file
        // has run, so the caller can check the file at once.
        edt(() -> null);
    }

    /** @return the exit listener the view registered */
    private static Application.ExitListener confirmExit() {
        // Picks the view's listener by the class it is declared in, because the application may
        // hold other exit listeners; an inner or anonymous class declared in MammalView reports
        // MammalView here.
        for (Application.ExitListener l : MammalApp.getApplication().getExitListeners()) {
            if (l.getClass().getEnclosingClass() == MammalView.class) {
                return l;
            }
        }
        throw new AssertionError("the view has no exit listener");
    }

    /** Asks the exit listener from the event thread, answering its question when it asks one. */
    private static boolean canExit(Integer answer) throws Exception {
        // canExit runs on the event thread, so its result comes back through this reference; null
        // means the listener has not returned yet.
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Queued with later so this thread stays free to answer the confirmation box while the
        // listener waits on it.
        later(() -> result.set(confirmExit().canExit(new EventObject(MammalApp.getApplication()))));
        // With a null answer no question is expected, so nothing is answered and the loop below
        // only waits for the result.
        if (answer != null) {
            assertEquals("Scenario is Modified.  Exit Anyway?", GuiTestSupport.answer(answer));
        }
        // Polls every 20 ms for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A result that is still null means the listener is blocked on a box the test did not
        // expect; answering No frees the event thread, and the box's text goes into the failure
        // message.
        if (result.get() == null) {
            String question = GuiTestSupport.answer(JOptionPane.NO_OPTION);
            throw new AssertionError("exit asked \"" + question + "\"");
        }
        return result.get();
    }

    /** @return the id, sources, modes and track start of the platform in one line */
    private static String summary(Platform p) {
        // Puts into one string what a save and reopen must keep: the id, then each source's PSM id
        // with its mode list's string form, then the track's start latitude and longitude, so two
        // platforms can be compared with equals.
        StringBuilder b = new StringBuilder(p.getId());
        for (msmt.model.Source s : p.getSourcesRaw()) {
            b.append(' ').append(s.getPSMid()).append(s.getModesRaw());
        }
        return b.append(' ').append(p.getTrackDef().getInitialLatitude()).append(',')
                .append(p.getTrackDef().getInitialLongitude()).toString();
    }

    @Test
    void newFromTheToolbarStartsABlankScenario() throws Exception {
        // The platform and the save give the scenario content and a chosen file, both of which New
        // must clear.
        MammalViewTest.addPlatform(view);
        saveAs(temp.resolve("first.nemo").toFile());
        Scenario old = scene();
        edt(() -> {
            ((JButton) field(view, "newButton")).doClick();
            return null;
        });
        edt(() -> null);
        // New replaces the scenario object rather than emptying the old one.
        assertNotSame(old, scene());
        assertEquals("Scenario Builder - New", title());
        assertEquals("", edt(() -> text("eventName").getText()));
        assertEquals(0, edt(() -> ((JList<?>) field(view, "platformList")).getModel().getSize()));
        assertNull(edt(() -> ((JFileChooser) field(view, "fileBox")).getSelectedFile()), "the next Save asks for a file");
    }

    @Test
    void saveAsForcesTheExtensionAndSaveRewritesTheFile() throws Exception {
        Platform p = MammalViewTest.addPlatform(view);
        // The chosen name has the wrong extension, so the test can check that the name is rebuilt
        // and that no .xml file is left.
        saveAs(temp.resolve("drill.xml").toFile());
        File file = temp.resolve("drill.nemo").toFile();
        assertTrue(file.isFile(), "the extension is forced to .nemo");
        assertFalse(temp.resolve("drill.xml").toFile().exists());
        // The saved XML holds the platform's id element, which shows the scenario's content was
        // written and not just an empty file.
        assertTrue(Files.readString(file.toPath()).contains("<id>" + p.getId() + "</id>"));
        assertEquals("Scenario Builder - drill.nemo", title());
        // A successful save clears the modified flag, the same flag the exit test depends on.
        assertFalse(scene().isModified());

        // Save runs with edt, unlike Save As, because a file is already chosen and no chooser
        // opens; it rewrites drill.nemo with the new analyst name.
        edt(() -> {
            text("analystName").setText("Second analyst");
            view.saveScenario();
            return null;
        });
        assertTrue(Files.readString(file.toPath()).contains("<analystName>Second analyst</analystName>"));
    }

    @Test
    void aCancelledSaveLeavesNoFileChosenSoTheNextSaveAsksAgain() throws Exception {
        MammalViewTest.addPlatform(view);
        // The view's own chooser is fetched so the test can see when it is showing and cancel it
        // directly.
        JFileChooser box = (JFileChooser) field(view, "fileBox");
        // Two passes: if the first cancel left a file selected, the second Save would not show the
        // chooser, and until would not see it showing.
        for (int i = 0; i < 2; i++) {
            later(view::saveScenario);
            until(box::isShowing);
            edt(() -> {
                box.cancelSelection();
                return null;
            });
        }
        edt(() -> null);
        // A relative File resolves against the process working directory, so this checks that
        // directory.
        assertFalse(new File("Exercise.nemo").exists(), "written where the user never chose");
        assertEquals("Scenario Builder - New", title());
    }

    @Test
    void saveRefusesAnEmptyNameAndAZeroDuration() throws Exception {
        MammalViewTest.addPlatform(view);
        // Each check is reached in turn by correcting the one before it: empty event name, then
        // empty analyst name, then a zero duration; every refusal shows a box that is answered
        // with OK.
        edt(() -> {
            text("eventName").setText("");
            return null;
        });
        // The event-name message comes before any chooser is answered, so Save As checks the name
        // before it asks for a file.
        later(view::saveScenarioAs);
        assertEquals("Event name Required", answer(JOptionPane.OK_OPTION));
        edt(() -> {
            text("eventName").setText("Exercise");
            text("analystName").setText("");
            return null;
        });
        later(view::saveScenario);
        assertEquals("Analyst name Required", answer(JOptionPane.OK_OPTION));
        edt(() -> {
            text("analystName").setText("Tester");
            ((JTextField) field(view, "duration")).setText("00:00:00");
            return null;
        });
        later(view::saveScenario);
        assertEquals("Duration time is zero", answer(JOptionPane.OK_OPTION));
        edt(() -> null);
        // The temp folder is used only by this test, so an empty listing means no save reached the
        // disk.
        try (Stream<Path> files = Files.list(temp)) {
            assertEquals(0, files.count(), "nothing was written");
        }
    }

    @Test
    void openShowsTheSavedPlatformsSpeciesAndFields() throws Exception {
        Platform first = MammalViewTest.addPlatform(view);
        Platform second = MammalViewTest.addPlatform(view);
        // The path is relative, so it resolves against the working directory before it is made
        // absolute.
        File whale = new File("data/SanClemente/Species/FinWhale.smb").getAbsoluteFile();
        Scenario scene = scene();
        // The species goes straight into the raw list, and ANIMAL_LIST_CHANGE is published so the
        // view picks up the change in its tree.
        edt(() -> {
            Species s = new Species(whale, true);
            // Code 12 is checked again on the species read back from the file.
            s.setSpeciesCode(12);
            scene.getAnimalsRaw().add(s);
            EventBus.publish(ScenarioOutTopic.ANIMAL_LIST_CHANGE.toString(), scene);
            text("eventName").setText("Open drill");
            return null;
        });
        File file = temp.resolve("open.nemo").toFile();
        saveAs(file);
        // New clears the view, so any values checked below can only come from the file.
        edt(() -> {
            view.newScenario();
            return null;
        });
        edt(() -> null);

        later(view::openScenario);
        choose(file);
        edt(() -> null);
        assertEquals("Scenario Builder - open.nemo", title());
        assertEquals("Open drill", edt(() -> text("eventName").getText()));
        // Tester and 01:00:00 are not set in this test; they come from the fresh scenario and must
        // survive the save and the open.
        assertEquals("Tester", edt(() -> text("analystName").getText()));
        assertEquals("01:00:00", edt(() -> ((JTextField) field(view, "duration")).getText()));
        // Platforms are compared through summary in list order, so order, sources, modes and start
        // point must all survive the round trip.
        List<String> shown = edt(() -> {
            JList<?> list = (JList<?>) field(view, "platformList");
            List<String> items = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.add(summary((Platform) list.getModel().getElementAt(i)));
            }
            return items;
        });
        assertEquals(List.of(summary(first), summary(second)), shown);
        Species leaf = edt(() -> {
            JTree tree = (JTree) field(view, "speciesTree");
            // The scenario holds a single species, so its first leaf is that species.
            DefaultMutableTreeNode node = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
            return (Species) node.getUserObject();
        });
        // The stored path must equal the absolute path given to the constructor.
        assertEquals(whale.getPath(), leaf.getSpeciesFile());
        assertEquals(12, leaf.getSpeciesCode());
        assertFalse(scene().isModified());
    }

    @Test
    void exitAsksOnlyWhenTheScenarioIsModified() throws Exception {
        // The added platform marks the scenario modified, so the first two calls must ask.
        MammalViewTest.addPlatform(view);
        // No makes canExit return false and Yes makes it return true; neither one saves, so the
        // scenario is still modified for the second call.
        assertFalse(canExit(JOptionPane.NO_OPTION), "a No keeps the program open");
        assertTrue(canExit(JOptionPane.YES_OPTION));
        saveAs(temp.resolve("exit.nemo").toFile());
        // After the save, null tells canExit to expect no question; an unexpected question fails
        // the test inside canExit.
        assertTrue(canExit(null), "a saved scenario exits without asking");
    }

    @Test
    void aNewScenarioExitsWithoutAsking() throws Exception {
        assertTrue(canExit(null), "nothing was changed in the new scenario");
    }

    @Test
    void projectDirectoryIsCreatedAndShown() throws Exception {
        // Two levels that do not exist yet inside the temp folder, so the action has to create
        // both.
        File dir = temp.resolve("projects").resolve("drill").toFile();
        try {
            later(view::setProjectDirAction);
            choose(dir);
            edt(() -> null);
            assertTrue(dir.isDirectory());
            // The choice is stored in the preferences, read back here through a new BasicInfo, and
            // shown in the workingDirectory field.
            assertEquals(dir.getAbsolutePath(), new BasicInfo().getProjectDir());
            assertEquals(dir.getAbsolutePath(), edt(() -> text("workingDirectory").getText()));

            // A plain file stands where a folder would be needed, so creating "sub" beneath it
            // must fail.
            File blocked = temp.resolve("a file").toFile();
            Files.writeString(blocked.toPath(), "");
            later(view::setProjectDirAction);
            choose(new File(blocked, "sub"));
            assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Unable to create project directory folders"));
            edt(() -> null);
            // After the failure the field still shows the directory chosen first.
            assertEquals(dir.getAbsolutePath(), edt(() -> text("workingDirectory").getText()));
        } finally {
            // Writes the usual directory back into the preferences and tells the application, so
            // later tests write where GuiTestSupport expects.
            new BasicInfo().setProjectDir(GuiTestSupport.projectDir());
            edt(() -> {
                MammalApp.getApplication().projectDirChanged();
                return null;
            });
            edt(() -> null);
        }
    }

    /** @return a copy of the data directory in the temporary folder, with its PSM table's classification changed */
    private Path copyOfData() throws Exception {
        // Copies the whole data tree so the data-directory tests can change tables without
        // touching the real ones.
        Path data = Path.of(new BasicInfo().getDataDir());
        Path copy = temp.resolve("data copy");
        try (Stream<Path> all = Files.walk(data)) {
            // Files.walk visits each folder before its contents, so every folder exists before
            // files are copied into it.
            for (Path from : (Iterable<Path>) all::iterator) {
                // Each entry keeps its place relative to the data root.
                Path to = copy.resolve(data.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path psm = copy.resolve("PSM.csv");
        // The changed classification lets a test tell the copy's PSM table from the real one once
        // it is loaded.
        Files.writeString(psm, Files.readString(psm).replace("#classification,UNCLASSIFIED", "#classification,COPY TABLE"));
        return copy;
    }

    /** @return a folder holding only a PSM table */
    private Path incompleteData() throws Exception {
        // Holds only PSM.csv, so the program refuses this folder as a data directory.
        Path incomplete = Files.createDirectories(temp.resolve("incomplete"));
        Files.copy(Path.of(new BasicInfo().getPSMFilePath()), incomplete.resolve("PSM.csv"));
        return incomplete;
    }

    /** Picks the PSM table of the folder through File > Set data directory. */
    private void setDataDir(Path folder) throws Exception {
        later(view::setDataDirAction);
        // The chooser is answered with the folder's PSM table file, not the folder itself.
        choose(folder.resolve("PSM.csv").toFile());
        edt(() -> null);
    }

    /** Sets the data directory back to the one the program started with, through the same action. */
    private void restoreDataDir(String dataDir) throws Exception {
        // Uses the action instead of writing the preference, so the tables and areas are also
        // reloaded from the original folder.
        setDataDir(Path.of(dataDir));
        assertEquals(dataDir, new BasicInfo().getDataDir());
        // SanClemente must be the selected area once the original data is back.
        assertEquals("SanClemente", edt(() -> ((JComboBox<?>) field(view, "opArea")).getSelectedItem().toString()));
    }

    @Test
    void dataDirectoryReloadsTheAreasAndStartsANewScenario() throws Exception {
        String dataDir = new BasicInfo().getDataDir();
        Path copy = copyOfData();
        // The copy's area table is cut to a single row, so the combo box can show only OnslowBay
        // if the areas were reloaded from the copy.
        Files.writeString(copy.resolve("SimArea.csv"), "OnslowBay,33.80,-76.70,OpsArea\n");
        // The platform makes an emptied platform list proof that a new scenario was started.
        MammalViewTest.addPlatform(view);
        try {
            setDataDir(copy);
            assertEquals(copy.toFile().getAbsolutePath(), new BasicInfo().getDataDir());
            JComboBox<?> areas = (JComboBox<?>) field(view, "opArea");
            assertEquals(1, (int) edt(areas::getItemCount));
            assertEquals("OnslowBay", edt(() -> areas.getItemAt(0).toString()));
            assertEquals("Scenario Builder - New", title());
            assertTrue(scene().getPlatformsRaw().isEmpty(), "a new scenario started");
            // The new scenario takes the only area as its operational area.
            assertEquals(SimArea.get("OnslowBay"), scene().getOperationalArea());

            // A second change, to the folder holding only PSM.csv, is refused with a box; finally
            // then restores the original directory.
            later(view::setDataDirAction);
            choose(incompleteData().resolve("PSM.csv").toFile());
            assertEquals("Data Directory still invalid!", answer(JOptionPane.OK_OPTION));
        } finally {
            restoreDataDir(dataDir);
        }
    }

    @Test
    void dataDirectoryReloadsThePsmAndSpeciesTables() throws Exception {
        String dataDir = new BasicInfo().getDataDir();
        Path copy = copyOfData();
        // A one-row species table; code 99 is then looked up through the reloaded table.
        Files.writeString(copy.resolve("SpeciesTable.csv"), "# code,name\n99,Copy whale\n");
        try {
            setDataDir(copy);
            assertEquals("COPY TABLE", ModeTable.getClassification());
            // The label shows the classification read from the loaded PSM table.
            assertEquals("COPY TABLE", edt(() -> ((JLabel) field(view, "secLevelLabel")).getText()));
            assertEquals("99 Copy whale", String.valueOf(SpeciesTable.lookUpEntry(99)));
        } finally {
            restoreDataDir(dataDir);
        }
    }

    @Test
    void aRefusedDataDirectoryIsNotKept() throws Exception {
        String dataDir = new BasicInfo().getDataDir();
        try {
            // No other directory is set first, so the check is that the preference still names the
            // original directory after the refusal.
            later(view::setDataDirAction);
            choose(incompleteData().resolve("PSM.csv").toFile());
            assertEquals("Data Directory still invalid!", answer(JOptionPane.OK_OPTION));
            assertEquals(dataDir, new BasicInfo().getDataDir(), "the program still uses the valid data directory");
        } finally {
            restoreDataDir(dataDir);
        }
    }
}
