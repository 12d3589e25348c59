/*
 * Drives the main window of the one program that GuiTestSupport starts, on the event thread, as a
 * user would. Each test begins from fresh(), a new scenario with an event name, an analyst and a
 * duration typed in. Platforms come from addPlatform, which this class shares with other tests.
 * Modal windows are opened with later and then found with waitFor, because invokeAndWait would
 * block until they closed. Checks read the scenario and private fields through scene and field.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.answer;
import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.later;
import static msmt.nemo.view.GuiTestSupport.press;
import static msmt.nemo.view.GuiTestSupport.scene;
import static msmt.nemo.view.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Weather;
import msmt.utils.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The main window's platform jobs, Update event, Refresh modes and the area change, run as a
 * user runs them.
 */
@Timeout(60)
class MammalViewTest {
    /**
     * fresh returns the shared static view, so every test gets the same window object.
     */
    private MammalView view;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    /** Adds a platform through the Add button and the platform dialog's OK. */
    static Platform addPlatform(MammalView v) throws Exception {
        // Queued rather than run with edt, because the platform dialog is modal and would block
        // invokeAndWait.
        later(v::addPlatAction);
        PlatformDialog dlg = waitFor(PlatformDialog.class);
        press(dlg, "OK");
        // Polling until the dialog is hidden ensures OK has finished before the scenario is read.
        while (edt(dlg::isShowing)) {
            Thread.sleep(20);
        }
        // Relies on Add appending, so the new platform is the last one.
        List<Platform> list = scene().getPlatformsRaw();
        return list.get(list.size() - 1);
    }

    private String status() throws Exception {
        // Gives queued work 200 ms before the status label is read on the event thread.
        Thread.sleep(200);
        return edt(() -> ((JLabel) field(view, "statusMessageLabel")).getText());
    }

    @Test
    void theWindowStartsWithTheAreasTheirLimitsAndTheClassification() throws Exception {
        assertEquals("Scenario Builder - New", edt(() -> view.getFrame().getTitle()));
        JComboBox<?> areas = (JComboBox<?>) field(view, "opArea");
        JComboBox<?> limits = (JComboBox<?>) field(view, "defaultLimitComboBox");
        List<String> names = new ArrayList<>();
        edt(() -> {
            for (int i = 0; i < areas.getItemCount(); i++) {
                names.add(areas.getItemAt(i).toString());
            }
            return null;
        });
        // The areas come from the data directory that start sets, and OpsArea is the limit
        // selected by default.
        assertEquals(List.of("SanClemente", "OnslowBay"), names);
        assertEquals(List.of("OpsArea", "TrainingBox", "WayPoints"), edt(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < limits.getItemCount(); i++) {
                l.add(limits.getItemAt(i).toString());
            }
            return l;
        }));
        assertEquals("OpsArea", edt(() -> limits.getSelectedItem().toString()));
        assertEquals("UNCLASSIFIED", edt(() -> ((JLabel) field(view, "secLevelLabel")).getText()));
    }

    @Test
    void platformsAreAddedCopiedMovedAndDeleted() throws Exception {
        // Two adds through the default dialog give distinct ids; the name and the sources come
        // from the default row of the PSM table.
        Platform first = addPlatform(view);
        Platform second = addPlatform(view);
        assertNotEquals(first.getId(), second.getId());
        assertEquals("Destroyer", first.getName());
        assertTrue(first.getSourcesRaw().size() > 0, "sources from the PSM table");

        JList<?> list = (JList<?>) field(view, "platformList");
        edt(() -> {
            list.setSelectedIndex(0);
            // Both copies are of index 0 and are appended, so they land at indexes 2 and 3.
            view.copySelectedPlatform();
            list.setSelectedIndex(0);
            view.copySelectedPlatform();
            return null;
        });
        Scenario s = scene();
        assertEquals(4, s.getPlatformsRaw().size());
        Platform copy = s.getPlatformsRaw().get(2);
        Platform copy2 = s.getPlatformsRaw().get(3);
        assertTrue(new java.util.HashSet<>(List.of(first.getId(), second.getId(), copy.getId())).size() == 3);
        assertEquals(first.getSourcesRaw().size(), copy.getSourcesRaw().size());
        // A copy's source ids are prefixed again with the copy's own id and a bar.
        assertTrue(copy.getSourcesRaw().get(0).getPSMid().startsWith(copy.getId() + "|"));

        edt(() -> {
            // Up on index 3 swaps the last two. Down on first then swaps indexes 0 and 1, and
            // delete removes first.
            list.setSelectedIndex(3);
            view.upPlatformAction();
            return null;
        });
        assertEquals(List.of(first, second, copy2, copy), new ArrayList<>(s.getPlatformsRaw()));
        edt(() -> {
            list.setSelectedValue(first, false);
            view.downPlatformAction();
            return null;
        });
        assertEquals(List.of(second, first, copy2, copy), new ArrayList<>(s.getPlatformsRaw()));

        edt(() -> {
            list.setSelectedValue(first, false);
            view.delPlatAction();
            return null;
        });
        assertEquals(List.of(second, copy2, copy), new ArrayList<>(s.getPlatformsRaw()));
    }

    @Test
    void editingAPlatformReplacesItOnlyOnOk() throws Exception {
        Platform p = addPlatform(view);
        JList<?> list = (JList<?>) field(view, "platformList");
        edt(() -> {
            list.setSelectedIndex(0);
            return null;
        });
        later(view::editPlatAction);
        PlatformDialog dlg = waitFor(PlatformDialog.class);
        press(dlg, "Cancel");
        while (edt(dlg::isShowing)) {
            Thread.sleep(20);
        }
        // Cancel leaves the very same object in place, checked by identity.
        assertTrue(scene().getPlatformsRaw().get(0) == p);
        later(view::editPlatAction);
        dlg = waitFor(PlatformDialog.class);
        press(dlg, "OK");
        while (edt(dlg::isShowing)) {
            Thread.sleep(20);
        }
        // OK puts an unequal platform object in place that keeps the old id.
        assertNotEquals(p, scene().getPlatformsRaw().get(0));
        assertEquals(p.getId(), scene().getPlatformsRaw().get(0).getId());
    }

    @Test
    void updateEventReportsTheFaultThenSuccess() throws Exception {
        edt(() -> {
            view.updateEventAction();
            return null;
        });
        // With no platforms the status names the validation fault, and one default platform is
        // enough to pass.
        assertEquals("Scenario validation error: Scenario has no platforms", status());
        addPlatform(view);
        edt(() -> {
            view.updateEventAction();
            return null;
        });
        assertEquals("Scenario validation complete OK!", status());
    }

    @Test
    void refreshModesPutsTheTableValuesBack() throws Exception {
        Platform p = addPlatform(view);
        Mode m = p.getSourcesRaw().get(0).getModesRaw().get(0);
        double level = m.getSourceLevel();
        // The test lowers the level by 20 dB and gives the mode its own one-minute span. Refresh
        // restores the table level but keeps that own duration of 60000 ms.
        m.setSourceLevel(level - 20.0);
        m.setUsesParentTimeSpan(false);
        m.setDuration(new Duration(60000L));
        edt(() -> {
            view.refreshModesAction();
            return null;
        });
        // The mode is read again from the platform rather than through m.
        Mode fresh = p.getSourcesRaw().get(0).getModesRaw().get(0);
        assertEquals(level, fresh.getSourceLevel(), 1e-9);
        assertEquals(60000L, fresh.getDuration().getDuration());
    }

    @Test
    void changingTheAreaResetsTheLimitsAndTracks() throws Exception {
        Platform p = addPlatform(view);
        SpeciesJobsTest.click(view, "manySpeciesButton");
        // Loads one species file of the first area through the file chooser. It then waits until
        // deleting a species is enabled.
        choose(new java.io.File("data/SanClemente/Species/FinWhale.smb").getAbsoluteFile());
        until(() -> view.isDelSpeciesEnabled());
        JComboBox<?> areas = (JComboBox<?>) field(view, "opArea");
        SimArea other = SimArea.getSimAreaList().get(1);
        // Queued, since the area change asks through a modal option pane; answer confirms it with
        // Yes and returns its message.
        later(() -> areas.setSelectedItem(other));
        assertTrue(answer(JOptionPane.YES_OPTION).contains("reset platform limits"));
        edt(() -> null);
        Scenario s = scene();
        assertEquals(other, s.getOperationalArea());
        // After the reset, the platform's track uses the new area's ops limits and its start lies
        // inside them.
        assertEquals(other.getOpsLimits().getName(), p.getTrackDef().getLimitFileName());
        assertTrue(other.getOpsLimits().contains(
                new com.bbn.openmap.geo.Geo(p.getTrackDef().getInitialLatitude(), p.getTrackDef().getInitialLongitude())));
        edt(() -> {
            view.updateEventAction();
            return null;
        });
        // Once Update event has run, the species of the old area are gone from the scenario.
        assertTrue(s.getAnimalsRaw().isEmpty(), "the species of the old area are dropped");
        // Switching back to the first area and confirming leaves the shared view in the area the
        // window test expects.
        later(() -> areas.setSelectedIndex(0));
        answer(JOptionPane.YES_OPTION);
    }

    @Test
    void eachMonthBelongsToTheSeasonThatHoldsIt() {
        // Each month listed for a season must map back to that same season.
        for (String season : Weather.SEASONS) {
            for (String month : MammalView.getMonthsForSeason(season)) {
                assertEquals(season, MammalView.getSeasonForMonth(month), month);
            }
        }
    }
}
