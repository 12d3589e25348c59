/*
 * Drives the species jobs of the main window through their real buttons, dialogs and file
 * choosers, then checks the species tree and the scenario behind it. Each test clicks a control
 * with click(), whose action is queued so the dialog it opens can be found with waitFor() and
 * filled through its fields by name. Tree reads go through leaves(), which walks the tree on the
 * event thread. A new view is taken from fresh() before every test, and leaveAsFound() runs after
 * each one, even a failed one.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.answer;
import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.find;
import static msmt.nemo.view.GuiTestSupport.later;
import static msmt.nemo.view.GuiTestSupport.press;
import static msmt.nemo.view.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import msmt.model.Species;
import msmt.model.SpeciesTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The species jobs of the main window, run as a user runs them: add through the species dialog,
 * add many, delete, info (Tools > Species info, the Info button's action), the overlay export from
 * info, and the refusal of a file of an unknown version. Also holds the helpers that drive
 * buttons, actions and file choosers.
 */
@Timeout(60)
class SpeciesJobsTest {
    /**
     * Made absolute so that the paths compared with getSpeciesFile() and with the overlay header
     * are full paths rather than paths relative to the working directory.
     */
    private static final File SPECIES = new File("data/SanClemente/Species").getAbsoluteFile();
    private static final File DOLPHIN = new File(SPECIES, "BottlenoseDolphin.3mb");
    private static final File WHALE = new File(SPECIES, "FinWhale.smb");
    private MammalView view;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    @AfterEach
    void leaveANewScenario() throws Exception {
        leaveAsFound();
    }

    /** Clicks the button or menu item held in the owner's field, after the current events. */
    static void click(Object owner, String name) throws Exception {
        // The button is read on the event thread. Its doClick is then queued rather than waited
        // on, so a modal dialog opened by the click does not hold the test thread.
        AbstractButton b = edt(() -> (AbstractButton) field(owner, name));
        later(b::doClick);
    }

    /** Runs the named action of the view's action map, as a menu item bound to it does. */
    static void act(MammalView v, String name) {
        // The event carries the frame as its source and the action name as its command, as a menu
        // click bound to that action would.
        later(() -> MammalApp.getApplication().getContext().getActionMap(v).get(name)
                .actionPerformed(new java.awt.event.ActionEvent(v.getFrame(), 0, name)));
    }

    private List<DefaultMutableTreeNode> leaves() throws Exception {
        return edt(this::leavesNow);
    }

    /** @return the species leaves of the tree; on the event thread */
    private List<DefaultMutableTreeNode> leavesNow() throws Exception {
        // depthFirstEnumeration visits every node under the root, so leaves at any depth are
        // found; folder nodes are skipped because their user object is not a Species.
        List<DefaultMutableTreeNode> out = new ArrayList<>();
        JTree tree = (JTree) field(view, "speciesTree");
        for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration())) {
            if (((DefaultMutableTreeNode) n).getUserObject() instanceof Species) {
                out.add((DefaultMutableTreeNode) n);
            }
        }
        return out;
    }

    private void select(DefaultMutableTreeNode node) throws Exception {
        // The path runs from the root down to the node; the Info and delete clicks that follow act
        // on the node selected here.
        edt(() -> {
            ((JTree) field(view, "speciesTree")).setSelectionPath(new TreePath(node.getPath()));
            return null;
        });
    }

    private static String text(JDialog dlg, String name) throws Exception {
        return edt(() -> ((JTextField) field(dlg, name)).getText());
    }

    @Test
    void aSpeciesFileIsAddedWithACodeFromTheTable() throws Exception {
        click(view, "addSpeciesButton");
        SpeciesDialog dlg = waitFor(SpeciesDialog.class);
        press(dlg, "Browse...");
        choose(DOLPHIN);
        // Waits for the name read from the file to appear before choosing a code, so the OK below
        // is not pressed on a half-filled dialog.
        until(() -> "Bottlenose dolphin".equals(((JTextField) field(dlg, "speciesTextField")).getText()));
        // The first table entry is chosen by hand, so the code asserted below comes from the table
        // and not from the file.
        SpeciesTable.SpeciesEntry entry = SpeciesTable.getValues().iterator().next();
        edt(() -> {
            ((JComboBox<?>) field(dlg, "speciesComboBox")).setSelectedItem(entry);
            return null;
        });
        press(dlg, "OK");
        until(() -> !dlg.isShowing());
        List<DefaultMutableTreeNode> leaves = leaves();
        assertEquals(1, leaves.size());
        Species s = (Species) leaves.get(0).getUserObject();
        assertEquals(DOLPHIN.getPath(), s.getSpeciesFile());
        assertEquals(entry.getKey(), s.getSpeciesCode());
        // Info and Delete are expected to become enabled once the tree holds a species.
        assertTrue(edt(view::isInfoSpeciesEnabled) && edt(view::isDelSpeciesEnabled));
    }

    @Test
    void manySpeciesShowTheirInfoExportTheirPositionsAndAreDeleted(@TempDir Path dir) throws Exception {
        click(view, "manySpeciesButton");
        choose(DOLPHIN, WHALE);
        // The many-species add reports nothing to wait on, so the test polls until both leaves are
        // in the tree.
        until(() -> leavesNow().size() == 2);
        DefaultMutableTreeNode dolphin = leaves().get(0);
        select(dolphin);
        click(view, "speciesMenuItem");
        SpeciesDialog dlg = waitFor(SpeciesDialog.class);
        assertEquals(DOLPHIN.getPath(), text(dlg, "dorianTextField"));
        assertEquals("5", text(dlg, "numAniTextField"));
        assertEquals("1200", text(dlg, "popTextField"));
        assertEquals("60", text(dlg, "iterationsTextField"));
        // Opened from the info menu item, the dialog shows the file's values, and its browse
        // button is disabled so the file cannot be swapped.
        assertFalse(edt(() -> ((AbstractButton) field(dlg, "dorianBrowseButton")).isEnabled()));

        File ovr = dir.resolve("dolphin.ovr").toFile();
        press(dlg, "Export...");
        choose(ovr);
        // Waits until the export button is enabled again and the file has content, so the file is
        // not read while it is still being written.
        until(() -> ((AbstractButton) field(dlg, "exportButton")).isEnabled() && ovr.length() > 0);
        press(dlg, "Cancel");
        until(() -> !dlg.isShowing());
        List<String> lines = Files.readAllLines(ovr.toPath());
        assertTrue(lines.get(0).startsWith("#NEMO Species overlay: file=" + DOLPHIN.getPath()), lines.get(0));
        assertEquals(List.of("navigation", "cyan", "solid", "point 1"), lines.subList(2, 6));
        // 60 iterations, sampled every 600 s: one block, each of the 5 animats labelled
        assertEquals(1, lines.stream().filter(l -> l.startsWith("# sim time")).count());
        // Each animat takes a label line and a position line: a1 at at+1 and at+2, and a5 at at+9
        // and at+10, so the file ends with exactly at+11 lines.
        int at = lines.indexOf("# sim time 0");
        assertEquals("label a1", lines.get(at + 1));
        assertEquals("32.65829 -118.10475", lines.get(at + 2).trim());
        assertEquals("label a5", lines.get(at + 9));
        assertEquals(at + 11, lines.size());

        select(leaves().get(1));
        click(view, "delSpeciesButton");
        until(() -> leavesNow().size() == 1);
        // The dolphin leaf is the same node object as before, so deleting the other leaf left it
        // in place rather than rebuilding it.
        assertEquals(dolphin, leaves().get(0));
        select(dolphin);
        click(view, "delSpeciesButton");
        until(() -> leavesNow().isEmpty());
        edt(() -> {
            // Refreshes the view's state after the deletions, before the scenario's animals are
            // checked.
            view.updateEventAction();
            return null;
        });
        assertTrue(scene().getAnimalsRaw().isEmpty(), "the emptied folders hold no species");
    }

    @Test
    void aFileOfAnUnknownVersionIsRefused(@TempDir Path dir) throws Exception {
        Path newer = dir.resolve("Newer.3mb");
        // A one-animat, one-iteration file whose only unsupported part is its version line.
        Files.writeString(newer, "version=2.0\nspeciesName=Newer\nanimatCount=1\niterationCount=1\n32.7,-118.5\n");
        click(view, "addSpeciesButton");
        SpeciesDialog dlg = waitFor(SpeciesDialog.class);
        press(dlg, "Browse...");
        choose(newer.toFile());
        // The message shown is answered with OK; after the refusal the name field stays empty and
        // OK stays disabled.
        assertEquals("Species file version not acceptable 2.0", answer(JOptionPane.OK_OPTION));
        assertEquals("", text(dlg, "speciesTextField"));
        assertFalse(edt(() -> ((AbstractButton) field(dlg, "okButton")).isEnabled()));
        press(dlg, "Cancel");
        until(() -> !dlg.isShowing());
        assertTrue(leaves().isEmpty());
    }

    /** A fixed-position file added among many must stay fixed, as the single add keeps it. */
    @Test
    void aFixedFileAddedAmongManyKeepsItsFixedPositions() throws Exception {
        click(view, "manySpeciesButton");
        choose(WHALE);
        until(() -> leavesNow().size() == 1);
        // The .smb whale file must be read as fixed even when it arrives through the many-species
        // path.
        assertTrue(((Species) leaves().get(0).getUserObject()).isFixed(), "FinWhale.smb read as moving");
    }

    /** The tree's folders are the parts of the file's path; none is a blank row, even after a duplicate. */
    @Test
    void theSpeciesTreeHasNoBlankFolder() throws Exception {
        click(view, "manySpeciesButton");
        choose(DOLPHIN);
        until(() -> leavesNow().size() == 1);
        // getPath lists every node from the root to the leaf, so an empty folder name anywhere
        // along the path fails the test.
        for (Object node : leaves().get(0).getPath()) {
            assertFalse(node.toString().isEmpty(), "blank folder in " + List.of(leaves().get(0).getPath()));
        }
        JTree tree = (JTree) field(view, "speciesTree");
        int rows = edt(tree::getRowCount);
        click(view, "manySpeciesButton");
        choose(DOLPHIN);
        // Choosing the same file a second time must leave the row count unchanged.
        assertEquals(rows, edt(tree::getRowCount), "the file already in the tree adds no row");
    }
}
