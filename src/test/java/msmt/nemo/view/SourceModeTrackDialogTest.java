/*
 * Works through the source, mode and track dialogs reached from the platform dialog, driving their
 * widgets on the event thread. It checks both the rules they enforce on OK and the values they
 * write back into the platform. Dialogs are handled with helpers from PlatformDialogTest: open
 * runs an action and waits for the dialog of the given class, part fetches a named widget, and
 * press clicks a button by its text. ok presses OK and returns the refusal message, or null when
 * the dialog accepts. Tests that leave dialogs open cancel them innermost first; the test that
 * loads its own mode table reloads data/PSM.csv in finally.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.press;
import static msmt.nemo.view.GuiTestSupport.scene;
import static msmt.nemo.view.GuiTestSupport.waitFor;
import static msmt.nemo.view.PlatformDialogTest.close;
import static msmt.nemo.view.PlatformDialogTest.doubleClick;
import static msmt.nemo.view.PlatformDialogTest.items;
import static msmt.nemo.view.PlatformDialogTest.lastPlatform;
import static msmt.nemo.view.PlatformDialogTest.ok;
import static msmt.nemo.view.PlatformDialogTest.open;
import static msmt.nemo.view.PlatformDialogTest.part;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.bbn.openmap.geo.Geo;

import msmt.model.Limits;
import msmt.model.Mode;
import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackDefinition;
import msmt.utils.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The source dialog (job 25), mode dialog (job 26) and track dialog (job 27), each opened from the
 * platform dialog of the main window's Add button as the program opens them; then the faults found
 * in the rules these rest on.
 */
@Timeout(60)
class SourceModeTrackDialogTest {
    /**
     * One minute in milliseconds, used for start times and Duration values.
     */
    private static final long MINUTE = 60000L;
    private MammalView view;
    /**
     * Kept by tests that leave the platform dialog open, so they can cancel it after the dialogs
     * above it.
     */
    private PlatformDialog platformDialog;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    @AfterEach
    void leaveAsFound() throws Exception {
        GuiTestSupport.leaveAsFound();
    }

    /** Opens a new platform (a Destroyer) and the source dialog of its first source. */
    private SourcesDialog editFirstSource() throws Exception {
        // The platform dialog stays open under the source dialog and is kept in the field so the
        // test can cancel it last.
        platformDialog = open(view::addPlatAction, PlatformDialog.class);
        return open(platformDialog::editSrcAction, SourcesDialog.class);
    }

    @Test
    void sourceTypeAndNameComeFromTheTableAndItsModesAreEdited() throws Exception {
        PlatformDialog dlg = open(view::addPlatAction, PlatformDialog.class);
        SourcesDialog sd = open(() -> press(dlg, "Add"), SourcesDialog.class);
        JComboBox<?> type = part(sd, "typeChooser");
        JComboBox<?> name = part(sd, "sourceName");
        JList<?> modes = part(sd, "modeList");
        assertEquals(List.of("Hull Mounted", "Echo Sounder"), items(type.getModel()));
        // Choosing a type refills the source-name and mode lists from the table.
        edt(() -> {
            type.setSelectedItem("Echo Sounder");
            return null;
        });
        assertEquals(List.of("Fathometer"), items(name.getModel()));
        assertEquals(List.of("Depth Sounding"), items(modes.getModel()));
        edt(() -> {
            type.setSelectedItem("Hull Mounted");
            // Selects Search at index 0, so the down arrow moves it below Close Search and the up
            // arrow brings it back.
            modes.setSelectedIndex(0);
            return null;
        });
        press(sd, "\u2193");
        assertEquals(List.of("Close Search", "Search"), items(modes.getModel()));
        press(sd, "\u2191");
        assertEquals(List.of("Search", "Close Search"), items(modes.getModel()));

        // The list goes from [Search, Close Search] to a third entry shown as Search after Add;
        // the edit sets index 1, Close Search, to radius 9000; Del on index 0 then leaves [Close
        // Search, Search], so the saved radii read 9000 then 20000.
        ModeDialog md = open(() -> press(sd, "Add"), ModeDialog.class);
        assertNull(ok(md));
        edt(() -> {
            modes.setSelectedIndex(1);
            return null;
        });
        // A double-click on the list opens the mode dialog for the selected mode.
        doubleClick(modes);
        md = waitFor(ModeDialog.class);
        // An existing mode's name cannot be changed in its edit dialog.
        assertFalse(edt(PlatformDialogTest.<JComboBox<?>>part(md, "modeName")::isEnabled));
        JFormattedTextField radius = part(md, "modeRadius");
        edt(() -> {
            radius.setValue(9000.0);
            return null;
        });
        assertNull(ok(md));
        edt(() -> {
            modes.setSelectedIndex(0);
            return null;
        });
        press(sd, "Del");
        assertEquals(List.of("Close Search", "Search"), items(modes.getModel()));
        assertNull(ok(sd));
        assertNull(ok(dlg));

        // The new source comes third, after the two the platform starts with, and is named SRC3.
        Source s = lastPlatform().getSourcesRaw().get(2);
        assertEquals("SRC3 MF Hull Sonar", s.toString());
        assertEquals(9000.0, s.getModesRaw().get(0).getRadius(), 1e-9);
        // 20000 is the radius the added Search mode took from the table.
        assertEquals(20000.0, s.getModesRaw().get(1).getRadius(), 1e-9);
    }

    @Test
    void modeNameFillsTheFieldsAndItsOwnSpanAndRadiusAreChecked() throws Exception {
        SourcesDialog sd = editFirstSource();
        ModeDialog md = open(sd::addModeAction, ModeDialog.class);
        JComboBox<?> name = part(md, "modeName");
        JCheckBox usePlatform = part(md, "usePlatCheckBox");
        JFormattedTextField start = part(md, "modeStartTime");
        JFormattedTextField duration = part(md, "modeDuration");
        JFormattedTextField radius = part(md, "modeRadius");
        edt(() -> {
            // Index 1 of the name list is Close Search; choosing it loads source level, cycle time
            // and radius from the table.
            name.setSelectedIndex(1);
            return null;
        });
        assertEquals("Close Search", edt(() -> String.valueOf(name.getSelectedItem())));
        assertEquals(215.0, edt(PlatformDialogTest.<JFormattedTextField>part(md, "modeSourceLevel")::getValue));
        JFormattedTextField interval = part(md, "modeCycleTime");
        assertEquals(new Duration(4000L), edt(interval::getValue));
        assertEquals(8000.0, edt(radius::getValue));
        // The start field stays disabled while the mode uses the platform's time span.
        assertFalse(edt(start::isEnabled));

        Date platformStart = scene().getStartTime();
        // Ten minutes after the scenario start, used below as the mode's own start.
        Date later = new Date(platformStart.getTime() + 10 * MINUTE);
        edt(() -> {
            // Clearing use-platform enables the start field.
            usePlatform.doClick();
            start.setValue(later);
            duration.setValue(new Duration(20 * MINUTE));
            // 0.5 is refused for its radius before the time span is checked.
            radius.setValue(0.5);
            return null;
        });
        assertTrue(edt(start::isEnabled));
        assertEquals("Foot print radius is awfully small.  Put in a reasonable value", ok(md));
        edt(() -> {
            radius.setValue(5000.0);
            duration.setValue(new Duration(60 * MINUTE));
            return null;
        });
        // Starting at 10 minutes with a 60-minute duration ends at 70 minutes, past the platform's
        // span; the 20-minute duration below ends at 30 minutes and is accepted.
        assertEquals("Mode time span is outside platform time", ok(md));
        edt(() -> {
            duration.setValue(new Duration(20 * MINUTE));
            return null;
        });
        assertNull(ok(md));

        // The accepted mode comes third, after the source's two table modes.
        Mode m = sd.getSource().getModesRaw().get(2);
        assertEquals("Close Search", m.getName());
        // The mode keeps its own start and duration because use-platform was cleared.
        assertFalse(m.usesParentTimeSpan());
        assertEquals(later, m.getStartTime());
        assertEquals(new Duration(20 * MINUTE), m.getDuration());
        assertEquals(5000.0, m.getRadius(), 1e-9);
        close(sd, "Cancel");
        close(platformDialog, "Cancel");
    }

    @Test
    void fieldsThatDifferFromTheTableArePinkAndRefreshPutsItBack() throws Exception {
        platformDialog = open(view::addPlatAction, PlatformDialog.class);
        // The dialog's working copy of the platform is read by field name, and its first mode's
        // level is set to 200 before the mode dialog opens.
        Platform p = (Platform) field(platformDialog, "localPlatform");
        edt(() -> {
            p.getSourcesRaw().get(0).getModesRaw().get(0).setSourceLevel(200.0);
            return null;
        });
        SourcesDialog sd = open(platformDialog::editSrcAction, SourcesDialog.class);
        ModeDialog md = open(sd::editModeAction, ModeDialog.class);
        JFormattedTextField level = part(md, "modeSourceLevel");
        // Only the field that differs from the table turns pink; an unchanged field such as low
        // frequency keeps its colour.
        assertEquals(Color.PINK, edt(level::getBackground));
        JFormattedTextField low = part(md, "lowFrequency");
        assertNotEquals(Color.PINK, edt(low::getBackground));
        assertTrue(edt(PlatformDialogTest.<JButton>part(md, "refreshButton")::isEnabled));
        // Refresh puts back the table value, 235, and OK writes it into the source being edited.
        press(md, "Refresh");
        assertEquals(235.0, edt(level::getValue));
        assertNull(ok(md));
        assertEquals(235.0, sd.getSource().getModesRaw().get(0).getSourceLevel(), 1e-9);
        close(sd, "Cancel");
        close(platformDialog, "Cancel");
    }

    @Test
    void theTrackDialogSetsEveryFieldAndChecksSpeedAndSpan() throws Exception {
        PlatformDialog dlg = open(view::addPlatAction, PlatformDialog.class);
        TrackDefinitionDialog td = open(dlg::trackAction, TrackDefinitionDialog.class);
        JComboBox<?> type = part(td, "trackTypeCombo");
        JCheckBox opsTimes = part(td, "useOpTimeCheckBox");
        JCheckBox random = part(td, "randomStartCheckBox");
        JCheckBox opsBounds = part(td, "useOpBounds");
        JComboBox<?> limits = part(td, "limitsComboBox");
        JFormattedTextField start = part(td, "startTimeTextField");
        JFormattedTextField duration = part(td, "duration");
        JFormattedTextField lat = part(td, "latitudeTextField");
        JFormattedTextField lon = part(td, "longitudeTextField");
        JFormattedTextField speed = part(td, "speedTextField");
        // The area and its TrainingBox limit are read now so the drawn points can be checked
        // against them.
        SimArea area = scene().getOperationalArea();
        Limits box = area.getLimitByName("TrainingBox");

        Object before = edt(lat::getValue);
        // Two clicks leave the box as it was, but a new start point is drawn along the way and
        // must lie inside the ops limits.
        edt(() -> {
            random.doClick();
            random.doClick();
            return null;
        });
        assertNotEquals(before, edt(lat::getValue), "random start draws a new point");
        assertTrue(area.getOpsLimits().contains(new Geo((Double) edt(lat::getValue), (Double) edt(lon::getValue))));
        edt(() -> {
            // Switching to the chosen limits and picking TrainingBox moves the point into that
            // box.
            opsBounds.doClick();
            limits.setSelectedItem(box);
            return null;
        });
        assertTrue(box.contains(new Geo((Double) edt(lat::getValue), (Double) edt(lon::getValue))));
        edt(() -> {
            // WAY_POINT relabels the limits list and clears random start.
            type.setSelectedItem("WAY_POINT");
            return null;
        });
        assertEquals("Way Points:", edt(PlatformDialogTest.<JLabel>part(td, "limitsLabel")::getText));
        assertFalse(edt(random::isSelected));
        Date later = new Date(scene().getStartTime().getTime() + 10 * MINUTE);
        edt(() -> {
            // Back to STRAIGHT, with ops times toggled so that the start and duration typed here
            // are used.
            type.setSelectedItem("STRAIGHT");
            opsTimes.doClick();
            start.setValue(later);
            duration.setValue(new Duration(60 * MINUTE));
            lat.setValue(32.7);
            lon.setValue(-118.0);
            PlatformDialogTest.<JFormattedTextField>part(td, "depthTextField").setValue(30.0);
            PlatformDialogTest.<JFormattedTextField>part(td, "courseTextField").setValue(45.0);
            // Half of MINSPEED is below the allowed minimum, so OK refuses the speed first.
            speed.setValue(TrackDefinition.MINSPEED / 2);
            return null;
        });
        assertEquals("Invalid Speed for non-stationary track", ok(td));
        edt(() -> {
            speed.setValue(12.0);
            return null;
        });
        // A start 10 minutes in plus 60 minutes runs past the scenario span; 30 minutes fits.
        assertEquals("The Starttime and Duration for this platform do not fall within the scenario time span", ok(td));
        edt(() -> {
            duration.setValue(new Duration(30 * MINUTE));
            return null;
        });
        assertNull(ok(td));
        assertNull(ok(dlg));

        Platform p = lastPlatform();
        TrackDefinition t = p.getTrackDef();
        assertEquals(TRACKTYPE.STRAIGHT, t.getTrackType());
        assertFalse(t.isOpsTimes() || t.isRandom() || t.isOpsBounds());
        assertEquals("TrainingBox", t.getLimitFileName());
        // Each typed value reaches the track definition, in the order latitude, longitude, depth,
        // course, speed.
        assertEquals(List.of(32.7, -118.0, 30.0, 45.0, 12.0), List.of(t.getInitialLatitude(),
                t.getInitialLongitude(), t.getInitialDepth(), t.getInitialCourse(), t.getInitialSpeed()));
        assertEquals(later, p.getStartTime());
        assertEquals(new Duration(30 * MINUTE), p.getDuration());
        // The first mode of the first source also takes the platform's new start.
        assertEquals(later, p.getSourcesRaw().get(0).getModesRaw().get(0).getStartTime());
    }

    @Test
    void anAddedModeMovesOnePlaceOnly() throws Exception {
        SourcesDialog sd = editFirstSource();
        JList<?> modes = part(sd, "modeList");
        // Adds a Close Search (name index 1) after the two table modes, giving [Search, Close
        // Search, Close Search].
        ModeDialog md = open(() -> press(sd, "Add"), ModeDialog.class);
        JComboBox<?> name = part(md, "modeName");
        edt(() -> {
            name.setSelectedIndex(1);
            return null;
        });
        assertNull(ok(md));
        edt(() -> {
            modes.setSelectedIndex(1);
            return null;
        });
        // Moving index 1 down swaps the two Close Search entries, so the list reads the same; only
        // the selection shows that the mode moved one step, to index 2.
        press(sd, "\u2193");
        assertEquals(List.of("Search", "Close Search", "Close Search"), items(modes.getModel()));
        assertEquals(2, edt(modes::getSelectedIndex), "the moved mode is last");
        close(sd, "Cancel");
        close(platformDialog, "Cancel");
    }

    @Test
    void aLaunchedPlatformsModeMayTakeThePlatformSpanAsItsOwn() throws Exception {
        platformDialog = PlatformDialogTest.openLaunched(view);
        SourcesDialog sd = open(platformDialog::editSrcAction, SourcesDialog.class);
        ModeDialog md = open(sd::editModeAction, ModeDialog.class);
        JCheckBox usePlatform = part(md, "usePlatCheckBox");
        edt(() -> {
            // Toggles use-platform on the launched platform's existing mode, which OK must accept.
            usePlatform.doClick();
            return null;
        });
        assertNull(ok(md), "the platform's own start and duration are inside the platform");
        close(sd, "Cancel");
        close(platformDialog, "Cancel");
    }

    /**
     * A table whose passive type holds "Listen" (a fixed active time) and "SEARCH", the name of an
     * active mode in other case: the duration lock follows the mode shown, and an edited SEARCH
     * keeps its name.
     */
    @Test
    void theDurationLockFollowsTheModeShownAndAnEditedModeKeepsItsName(@TempDir Path dir) throws Exception {
        // A PSM table written only for this test, in the temp folder JUnit gives the method.
        Path psm = dir.resolve("PSM.csv");
        // Every row comes from one format, and only the type, the mode name and one number change:
        // 0 for both Search rows, 600 for Listen; %n ends each row with the platform's line
        // separator.
        String row = "Surface Ship,Tester,Hull Mounted,Test Sonar,%s,%s,%d,7,235,3000,4000,30,1000,240,10,0,0,20000%n";
        Files.writeString(psm, "#classification,UNCLASSIFIED\n#version,1,0\n" + String.format(row, "Active", "Search", 0)
                + String.format(row, "Passive", "Listen", 600) + String.format(row, "Passive", "SEARCH", 0));
        // Loads the test table in place of the default; finally reloads data/PSM.csv so later
        // tests see the usual table.
        ModeTable.loadDefaultTable(psm.toString());
        try {
            SourcesDialog sd = editFirstSource();
            ModeDialog md = open(sd::addModeAction, ModeDialog.class);
            JFormattedTextField duration = part(md, "modeDuration");
            edt(() -> {
                PlatformDialogTest.<JComboBox<?>>part(md, "modeType").setSelectedItem("Passive");
                PlatformDialogTest.<JCheckBox>part(md, "usePlatCheckBox").doClick();
                return null;
            });
            assertFalse(edt(duration::isEnabled), "Listen's active time fixes the duration");
            close(md, "Cancel");

            JList<?> modes = part(sd, "modeList");
            edt(() -> {
                // Index 2 is the passive SEARCH row; its edit dialog must show the upper-case
                // name, and after OK the list keeps it unchanged.
                modes.setSelectedIndex(2);
                return null;
            });
            ModeDialog edited = open(sd::editModeAction, ModeDialog.class);
            assertEquals("SEARCH", edt(PlatformDialogTest.<JComboBox<?>>part(edited, "modeName")::getSelectedItem).toString());
            assertNull(ok(edited));
            assertEquals(List.of("Search", "Listen", "SEARCH"), items(modes.getModel()));
        } finally {
            ModeTable.loadDefaultTable("data/PSM.csv");
        }
    }

    @Test
    void aRandomStartInAnAreaWithoutLimitsDrawsNoPoint() throws Exception {
        platformDialog = open(view::addPlatAction, PlatformDialog.class);
        var scene = scene();
        edt(() -> {
            // An empty SimArea replaces the scenario's area, so no OpsArea bounds are loaded.
            scene.setOperationalArea(new SimArea());
            return null;
        });
        // later, because the bounds message shows before the track dialog and must be answered
        // before the dialog appears.
        later(platformDialog::trackAction);
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Bounds file OpsArea not loaded"));
        TrackDefinitionDialog td = waitFor(TrackDefinitionDialog.class);
        JCheckBox random = part(td, "randomStartCheckBox");
        JFormattedTextField lat = part(td, "latitudeTextField");
        Object before = edt(lat::getValue);
        edt(() -> {
            random.doClick();
            random.doClick();
            return null;
        });
        // With no bounds, random start leaves the latitude as it was.
        assertEquals(before, edt(lat::getValue));
        // OK is refused for the same missing bounds.
        assertTrue(ok(td).startsWith("Bounds file OpsArea"));
        close(td, "Cancel");
    }
}
