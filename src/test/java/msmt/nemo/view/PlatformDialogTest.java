/*
 * Exercises the platform dialog, and the source and track dialogs it opens, through the running
 * program of GuiTestSupport. Modal windows are opened with open, and their buttons are pressed
 * with press. ok then waits either for the window to close or for a refusing option pane, which it
 * answers. Because press only queues a click, later reads through edt or items run behind it on
 * the event queue, and so see its result. Each test starts a new scenario. Afterwards,
 * leaveAsFound disposes any dialogs left showing and starts another, because all tests share one
 * window.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.answer;
import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.find;
import static msmt.nemo.view.GuiTestSupport.later;
import static msmt.nemo.view.GuiTestSupport.press;
import static msmt.nemo.view.GuiTestSupport.scene;
import static msmt.nemo.view.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import com.bbn.openmap.geo.Geo;

import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.Source;
import msmt.utils.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The platform dialog as the main window's Add button opens it: type and name from the PSM table,
 * the required id, launch and tow platforms, repeat count and description (job 22), its source list
 * (job 23) and its track button (job 24); then the faults found in the rules these rest on. Also
 * holds the helpers that {@link SourceModeTrackDialogTest} shares.
 */
@Timeout(60)
class PlatformDialogTest {
    /**
     * fresh returns the one shared main view.
     */
    private MammalView view;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    /**
     * Without this step, a dialog left open by a failing test would block the tests after it.
     */
    @AfterEach
    void leaveAsFound() throws Exception {
        GuiTestSupport.leaveAsFound();
    }

    /** Runs an action that opens a modal window and returns the window. */
    static <T extends Window> T open(Runnable action, Class<T> type) throws Exception {
        // Queued rather than run through edt, since a modal window would block invokeAndWait until
        // it closed.
        later(action);
        return waitFor(type);
    }

    /** Presses the button and waits until the window has closed. */
    static void close(Window w, String button) throws Exception {
        press(w, button);
        // Polls every 20 ms; a window that never closes runs into the class's 60-second timeout.
        while (edt(w::isShowing)) {
            Thread.sleep(20);
        }
    }

    /**
     * Presses OK.
     *
     * @return the message of the option pane that refused it (the pane is answered), or null when
     *         the window closed
     */
    static String ok(Window w) throws Exception {
        press(w, "OK");
        // Polls for up to ten seconds for one of two outcomes. If the window is no longer showing,
        // it returns null. If a JDialog holding an option pane is showing, the pane is answered
        // with OK and its message is returned.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (!edt(w::isShowing)) {
                return null;
            }
            boolean pane = edt(() -> {
                // All windows are searched, because the refusing pane is a dialog of its own.
                for (Window x : Window.getWindows()) {
                    if (x instanceof JDialog && x.isShowing()
                            && find((JDialog) x, JOptionPane.class, p -> true) != null) {
                        return true;
                    }
                }
                return false;
            });
            if (pane) {
                return answer(JOptionPane.OK_OPTION);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("OK neither closed the window nor was refused");
    }

    /** Double clicks a list the way the mouse does. */
    static void doubleClick(JList<?> list) {
        // A MOUSE_CLICKED event with click count 2 and button 1, queued with later, because here
        // the double click opens a modal dialog.
        later(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                0, 5, 5, 2, false, MouseEvent.BUTTON1)));
    }

    /** @return the texts of a list's or combo's items */
    static List<String> items(ListModel<?> model) throws Exception {
        // Reads on the event thread; String.valueOf turns a null item into "null" instead of
        // throwing.
        return edt(() -> {
            List<String> s = new ArrayList<>();
            for (int i = 0; i < model.getSize(); i++) {
                s.add(String.valueOf(model.getElementAt(i)));
            }
            return s;
        });
    }

    /** @return a private component of a window */
    @SuppressWarnings("unchecked")
    static <T extends JComponent> T part(Object owner, String name) throws Exception {
        // The cast is unchecked, so a wrong type fails only where the caller uses the result, with
        // ClassCastException.
        return (T) field(owner, name);
    }

    /** @return the platform the main window added last */
    static Platform lastPlatform() throws Exception {
        // Relies on the dialog's OK appending the platform at the end of the list.
        List<Platform> list = scene().getPlatformsRaw();
        return list.get(list.size() - 1);
    }

    /** Adds a launcher platform, then opens the Add dialog of a second one launched by it. */
    static PlatformDialog openLaunched(MammalView v) throws Exception {
        // The first platform becomes the only launcher the second can choose. The launched box is
        // clicked on the event thread so that the dialog has applied it before the caller
        // continues.
        MammalViewTest.addPlatform(v);
        PlatformDialog dlg = open(v::addPlatAction, PlatformDialog.class);
        JCheckBox launched = part(dlg, "platformLaunchableFlag");
        edt(() -> {
            launched.doClick();
            return null;
        });
        return dlg;
    }

    @Test
    void typeAndNameFillTheSourcesTheIdIsRequiredAndABadRepeatIsRefused() throws Exception {
        PlatformDialog dlg = open(view::addPlatAction, PlatformDialog.class);
        JComboBox<?> type = part(dlg, "platformType");
        JComboBox<?> name = part(dlg, "platformName");
        JList<?> sources = part(dlg, "sourcesList");
        JTextField id = part(dlg, "platformID");
        JFormattedTextField repeat = part(dlg, "repeatTextField");
        JTextArea desc = part(dlg, "platformDesc");
        // The default type and name give these two sources. Choosing Frigate swaps the second
        // source, and choosing Helo narrows the names to one with a single source.
        assertEquals(List.of("SRC1 MF Hull Sonar", "SRC2 Fathometer"), items(sources.getModel()));
        edt(() -> {
            name.setSelectedItem("Frigate");
            return null;
        });
        assertEquals(List.of("SRC1 MF Hull Sonar", "SRC2 Active Towed Array"), items(sources.getModel()));
        edt(() -> {
            type.setSelectedItem("Helo");
            return null;
        });
        assertEquals(List.of("Dipping Helo"), items(name.getModel()));
        assertEquals(List.of("SRC1 Helo Dipper"), items(sources.getModel()));

        edt(() -> {
            // An empty id is refused with this message, and the dialog stays open.
            id.setText("");
            return null;
        });
        assertEquals("Platform ID is required", ok(dlg));
        edt(() -> {
            id.setText("HELO1");
            repeat.setText("2x");
            desc.setText("Dipping at dawn");
            return null;
        });
        // A repeat that does not parse is refused with the parse error's message, and the field is
        // reset to 1. A repeat of 3 then passes and the dialog closes.
        assertEquals("For input string: \"2x\"", ok(dlg));
        assertEquals("1", edt(repeat::getText));
        edt(() -> {
            repeat.setText("3");
            return null;
        });
        assertNull(ok(dlg));

        Platform p = lastPlatform();
        assertEquals(List.of("HELO1", "Dipping Helo", "Helo", "Dipping at dawn"),
                List.of(p.getId(), p.getName(), p.getType(), p.getDescription()));
        assertEquals(3, p.getRepeatCount());
        // This is the second mode of SRC1. Its id joins platform id, source and mode name with
        // bars, and its name joins platform name, source name and mode name.
        Mode m = p.getSourcesRaw().get(0).getModesRaw().get(1);
        assertEquals("HELO1|SRC1|Dip Localize", m.getPSMid());
        assertEquals("Dipping Helo|Helo Dipper|Dip Localize", m.getPSMName());
        assertEquals(6000.0, m.getRadius(), 1e-9);
    }

    @Test
    void aLaunchedAndTowedPlatformStartsAtItsLauncher() throws Exception {
        Platform launcher = MammalViewTest.addPlatform(view);
        PlatformDialog dlg = open(view::addPlatAction, PlatformDialog.class);
        JComboBox<?> launchers = part(dlg, "launchPlatCombo");
        JComboBox<?> towers = part(dlg, "towPlatCombo");
        // The one existing platform is offered both as launcher and as tower.
        assertEquals(List.of(launcher.getId()), items(launchers.getModel()));
        assertEquals(List.of(launcher.getId()), items(towers.getModel()));
        JCheckBox launched = part(dlg, "platformLaunchableFlag");
        JCheckBox towed = part(dlg, "platformTowableFlag");
        edt(() -> {
            launched.doClick();
            towed.doClick();
            return null;
        });
        assertNull(ok(dlg));

        Platform p = lastPlatform();
        assertEquals(launcher.getId(), p.getLauncher());
        assertEquals(launcher.getId(), p.getTowwer());
        // The start time lies in the launcher's span. The start position is the launcher's
        // position at that time in the scenario's area, and mode times follow the new span.
        assertTrue(launcher.isInsideDuration(p.getStartTime().getTime()));
        Geo at = launcher.getPositionAtTime(p.getStartTime(), scene().getOperationalArea());
        assertEquals(at.getLatitude(), p.getTrackDef().getInitialLatitude(), 1e-9);
        assertEquals(at.getLongitude(), p.getTrackDef().getInitialLongitude(), 1e-9);
        assertDoesNotThrow(p::checkModeTimes, "the modes follow the launched platform's new time span");
    }

    @Test
    void sourcesAreMovedCopiedEditedAddedAndDeleted() throws Exception {
        PlatformDialog dlg = open(view::addPlatAction, PlatformDialog.class);
        JList<?> list = part(dlg, "sourcesList");
        edt(() -> {
            list.setSelectedIndex(0);
            return null;
        });
        // Copy appends SRC3 and leaves SRC1 selected, so the down arrow moves SRC1 to index 1 and
        // the up arrow moves it back.
        press(dlg, "Copy");
        assertEquals("SRC3 MF Hull Sonar", items(list.getModel()).get(2));
        press(dlg, "\u2193");
        assertEquals(List.of("SRC2 Fathometer", "SRC1 MF Hull Sonar", "SRC3 MF Hull Sonar"), items(list.getModel()));
        press(dlg, "\u2191");
        assertEquals(List.of("SRC1 MF Hull Sonar", "SRC2 Fathometer", "SRC3 MF Hull Sonar"), items(list.getModel()));

        edt(() -> {
            list.setSelectedIndex(2);
            return null;
        });
        // A double click opens the selected source, SRC3, for editing, and while editing, its type
        // chooser is disabled.
        doubleClick(list);
        SourcesDialog edited = waitFor(SourcesDialog.class);
        assertFalse(edt(PlatformDialogTest.<JComboBox<?>>part(edited, "typeChooser")::isEnabled));
        JTextArea desc = part(edited, "description");
        edt(() -> {
            desc.setText("Second hull sonar");
            return null;
        });
        assertNull(ok(edited));

        // press already queues the click, and open queues that again; the Add dialog is modal.
        SourcesDialog added = open(() -> press(dlg, "Add"), SourcesDialog.class);
        JComboBox<?> type = part(added, "typeChooser");
        edt(() -> {
            // A source of type Echo Sounder is listed as SRC4 Fathometer and gets a Depth Sounding
            // mode.
            type.setSelectedItem("Echo Sounder");
            return null;
        });
        assertNull(ok(added));
        edt(() -> {
            list.setSelectedIndex(1);
            return null;
        });
        // Deleting index 1 removes SRC2, and the other sources keep their numbers.
        press(dlg, "Delete");
        assertEquals(List.of("SRC1 MF Hull Sonar", "SRC3 MF Hull Sonar", "SRC4 Fathometer"), items(list.getModel()));
        assertNull(ok(dlg));

        Platform p = lastPlatform();
        // The copy of SRC1 now sits at index 1 with the edited description and SRC1's two modes.
        Source copy = p.getSourcesRaw().get(1);
        assertEquals(p.getId() + "|SRC3", copy.getPSMid());
        assertEquals("Second hull sonar", copy.getDescription());
        assertEquals(2, copy.getModesRaw().size());
        assertEquals("Depth Sounding", p.getSourcesRaw().get(2).getModesRaw().get(0).getName());
    }

    @Test
    void theTrackButtonOpensTheTrackConstrainedByTheLauncher() throws Exception {
        PlatformDialog dlg = openLaunched(view);
        Platform launcher = scene().getPlatformsRaw().get(0);
        TrackDefinitionDialog td = open(dlg::trackAction, TrackDefinitionDialog.class);
        JFormattedTextField start = part(td, "startTimeTextField");
        JCheckBox random = part(td, "randomStartCheckBox");
        // Random start is turned on and then off. The start and position fields must then match
        // the launcher at that start.
        edt(() -> {
            random.doClick();
            random.doClick();
            return null;
        });
        Date at = edt(() -> (Date) start.getValue());
        assertTrue(launcher.isInsideDuration(at.getTime()), "starts while the launcher runs");
        Geo there = launcher.getPositionAtTime(at, scene().getOperationalArea());
        assertEquals(there.getLatitude(), edt(() -> (Double) PlatformDialogTest.<JFormattedTextField>part(td,
                "latitudeTextField").getValue()), 1e-9);
        assertEquals(there.getLongitude(), edt(() -> (Double) PlatformDialogTest.<JFormattedTextField>part(td,
                "longitudeTextField").getValue()), 1e-9);
        close(td, "Cancel");
        close(dlg, "Cancel");
    }

    @Test
    void theLaunchedTrackOpsTimesStayInsideTheScenario() throws Exception {
        PlatformDialog dlg = openLaunched(view);
        TrackDefinitionDialog td = open(dlg::trackAction, TrackDefinitionDialog.class);
        JCheckBox opsTimes = part(td, "useOpTimeCheckBox");
        JFormattedTextField start = part(td, "startTimeTextField");
        JFormattedTextField duration = part(td, "duration");
        Scenario s = scene();
        // The scenario's end in ms is its start plus its duration.
        long end = s.getStartTime().getTime() + s.getDuration().getDuration();
        // Ops times are toggled twenty times, and each result must end by the scenario's end; the
        // message gives any overrun in ms.
        for (int i = 0; i < 20; i++) {
            long last = edt(() -> {
                opsTimes.doClick();
                opsTimes.doClick();
                return ((Date) start.getValue()).getTime() + ((Duration) duration.getValue()).getDuration();
            });
            assertTrue(last <= end, "draw " + i + " ends " + (last - end) + " ms after the scenario");
        }
        close(td, "Cancel");
        close(dlg, "Cancel");
    }

    @Test
    void anAddedSourceMovesOnePlaceOnly() throws Exception {
        PlatformDialog dlg = open(view::addPlatAction, PlatformDialog.class);
        JList<?> list = part(dlg, "sourcesList");
        // Add with the dialog's defaults appends SRC3 MF Hull Sonar at index 2.
        SourcesDialog sd = open(() -> press(dlg, "Add"), SourcesDialog.class);
        assertNull(ok(sd));
        edt(() -> {
            list.setSelectedIndex(1);
            return null;
        });
        // Down on SRC2 at index 1 moves it to index 2 and no further.
        press(dlg, "\u2193");
        assertEquals(List.of("SRC1 MF Hull Sonar", "SRC3 MF Hull Sonar", "SRC2 Fathometer"), items(list.getModel()));
        close(dlg, "Cancel");
    }
}
