/*
 * Opens the timeline dialog of a scenario built by the tests, drags bars on its date area with
 * synthetic mouse events, and checks the scenario that results after OK. The helpers x() and y()
 * turn a time and a tree level into pixel coordinates of the date area. pink() paints the area
 * into an image to look for the colour of a bar moved out of its parent's span. The tests first
 * shape the scenario's spans, then open the dialog, drag a bar, and press OK through ok(), which
 * waits until the dialog has closed. Only after that do they read the scenario again.
 */
package msmt.nemo.view;

import static msmt.nemo.view.GuiTestSupport.*;

import static msmt.nemo.view.GuiTestSupport.edt;
import static msmt.nemo.view.GuiTestSupport.field;
import static msmt.nemo.view.GuiTestSupport.later;
import static msmt.nemo.view.GuiTestSupport.press;
import static msmt.nemo.view.GuiTestSupport.scene;
import static msmt.nemo.view.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;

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
 * Tools > Timeline run as a user runs it: the chart of a two-platform scenario, a bar dragged with
 * the mouse, and OK putting the new times into the scenario.
 */
@Timeout(60)
class TimeLineTest {
    /**
     * Milliseconds in a minute; start times and durations are compared in milliseconds.
     */
    private static final long MINUTE = 60000L;
    private MammalView view;

    @BeforeEach
    void newScenario() throws Exception {
        view = fresh();
    }

    @AfterEach
    void leaveANewScenario() throws Exception {
        leaveAsFound();
    }

    /** Presses the mouse at x, y on the component, drags it to x + dx and releases it there. */
    private static void drag(DateAreaBean area, int x, int y, int dx) throws Exception {
        // The press, the drag to the halfway point, the drag to the end and the release are sent
        // 10 ms apart as one gesture. The release carries no button mask because no button is held
        // after it.
        edt(() -> {
            long now = System.currentTimeMillis();
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                    false, MouseEvent.BUTTON1));
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, now + 10, InputEvent.BUTTON1_DOWN_MASK,
                    x + dx / 2, y, 1, false, MouseEvent.BUTTON1));
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, now + 20, InputEvent.BUTTON1_DOWN_MASK,
                    x + dx, y, 1, false, MouseEvent.BUTTON1));
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, now + 30, 0, x + dx, y, 1, false,
                    MouseEvent.BUTTON1));
            return null;
        });
    }

    /** @return the date area drawn into an image */
    private static BufferedImage paint(DateAreaBean area) throws Exception {
        return edt(() -> {
            // The image is sized from the area's current width and height, so the area must
            // already be laid out for the pixel checks to mean anything.
            BufferedImage img = new BufferedImage(area.getWidth(), area.getHeight(), BufferedImage.TYPE_INT_RGB);
            area.paint(img.getGraphics());
            return img;
        });
    }

    /** @return true when the date area shows pink in the row around y between the two x */
    private static boolean pink(DateAreaBean area, int y, int fromX, int toX) throws Exception {
        BufferedImage img = paint(area);
        // Scans every x in the range over one row height centred on y. It stops at the first pixel
        // that exactly equals Color.PINK, so shades near pink do not count.
        for (int x = fromX; x < toX; x++) {
            for (int dy = -DateAreaBean.ROW_HEIGHT / 2; dy < DateAreaBean.ROW_HEIGHT / 2; dy++) {
                if (img.getRGB(x, y + dy) == Color.PINK.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs Tools > Timeline and returns its dialog. */
    private TimeLineDialog openTimeLine() throws Exception {
        later(view::timeLineAction);
        return waitFor(TimeLineDialog.class);
    }

    private static DateAreaBean dateArea(TimeLineDialog dlg) throws Exception {
        return (DateAreaBean) field(field(dlg, "chart"), "dateArea");
    }

    /** @return the x of a time on the date area, from its visible range */
    private static int x(DateAreaBean area, Scenario s, long millis) throws Exception {
        // x is linear in time across the width left after the insets and the header. For example,
        // with 600 px of width and a one-hour span, a time 30 minutes in gives round(1,800,000 ×
        // 600 / 3,600,001) = 300, so it lands at left + 300.
        int left = area.getInsets().left + DateAreaBean.HEADER_WIDTH;
        int width = edt(area::getWidth) - area.getInsets().right - left;
        long span = s.getDuration().getDuration() + 1L;
        return left + (int) Math.round((double) (millis - s.getStartTime().getTime()) * width / span);
    }

    /** @return the y of the middle of the row of level n (row 0 is the root, row 1 the scenario) */
    private static int y(DateAreaBean area, int level) {
        // One row height is skipped before level 0, and the half row puts y in the middle of the
        // level's row. For level 3 this gives top + 4.5 rows.
        return area.getInsets().top + (level + 1) * DateAreaBean.ROW_HEIGHT + DateAreaBean.ROW_HEIGHT / 2;
    }

    private static void ok(TimeLineDialog dlg) throws Exception {
        press(dlg, "OK");
        // Polls on the event thread every 20 ms, so the scenario is read only after the dialog has
        // closed.
        while (edt(dlg::isShowing)) {
            Thread.sleep(20);
        }
    }

    @Test
    void draggingAModeMovesItInsideItsSourceAndOkPutsItIntoTheScenario() throws Exception {
        MammalViewTest.addPlatform(view);
        MammalViewTest.addPlatform(view);
        Scenario s = scene();
        long start = s.getStartTime().getTime();
        Source sonar = s.getPlatformsRaw().get(0).getSourcesRaw().get(0);
        // The sonar is given its own 40-minute span and its first mode 20 minutes, so a mode moved
        // 30 minutes later would run past the end of its source.
        sonar.setUsesParentTimeSpan(false);
        sonar.setDuration(new Duration(40 * MINUTE));
        Mode search = sonar.getModesRaw().get(0);
        search.setUsesParentTimeSpan(false);
        search.setDuration(new Duration(20 * MINUTE));

        TimeLineDialog dlg = openTimeLine();
        DateAreaBean area = dateArea(dlg);
        List<String> expected = new ArrayList<>(List.of("Scenario:Scenario"));
        for (Platform p : s.getPlatformsRaw()) {
            expected.add("Platform:" + p.getPSMid());
            for (Source src : p.getSourcesRaw()) {
                expected.add("Source:" + src.getPSMid());
                for (Mode m : src.getModesRaw()) {
                    expected.add("Mode:" + m.getPSMid());
                }
            }
        }
        List<String> shown = new ArrayList<>();
        // Each activity is matched to the category of its first category id, which gives one
        // "kind:summary" entry per bar in depository order to compare with the platform, source
        // and mode order of the scenario.
        for (Activity a : ActivityDepository.getInstance().getActivities()) {
            for (Category c : CategoryDepository.getCategories()) {
                if (c.getId().equals(a.getCategoryIDs().get(0))) {
                    shown.add(c.getName() + ":" + a.getSummary());
                }
            }
        }
        assertEquals(expected, shown, "a row and a bar per platform, source and mode");
        // Before the drag, no part of the mode row in the first hour is pink, and OK is disabled
        // while nothing has changed.
        assertFalse(pink(area, y(area, 3), x(area, s, start), x(area, s, start + 60 * MINUTE)));
        JButton okButton = (JButton) field(dlg, "okButton");
        assertFalse(edt(okButton::isEnabled));

        // the Search bar (level 3) is dragged by 30 minutes: it would end at 50 min, past its source
        int from = x(area, s, start + 10 * MINUTE);
        drag(area, from, y(area, 3), x(area, s, start + 40 * MINUTE) - from);
        assertTrue(pink(area, y(area, 3), x(area, s, start + 30 * MINUTE), x(area, s, start + 40 * MINUTE)),
                "the moved bar is pink");
        assertTrue(edt(okButton::isEnabled));
        ok(dlg);

        Mode moved = scene().getPlatformsRaw().get(0).getSourcesRaw().get(0).getModesRaw().get(0);
        // OK puts new mode objects into the scenario rather than changing the old ones, so the old
        // reference no longer matches.
        assertNotSame(search, moved);
        // The start may be off by 10 s from pixel rounding. The end must equal the source's end at
        // 40 minutes, so the mode is cut to about 10 minutes (30 to 40) instead of running to 50.
        assertEquals(30 * MINUTE, moved.getStartTime().getTime() - start, 10000.0);
        assertEquals(start + 40 * MINUTE, moved.getStartTime().getTime() + moved.getDuration().getDuration(),
                "kept inside its source");
        assertFalse(moved.usesParentTimeSpan());
        JList<?> list = (JList<?>) field(view, "platformList");
        // The platform list must show the platform objects the dialog put into the scenario.
        assertSame(scene().getPlatformsRaw().get(0), edt(() -> list.getModel().getElementAt(0)),
                "the list shows the new platforms");
    }

    @Test
    void draggingAPlatformTakesTheSourcesAndModesThatFollowIt() throws Exception {
        MammalViewTest.addPlatform(view);
        Scenario s = scene();
        long start = s.getStartTime().getTime();
        Platform plat = s.getPlatformsRaw().get(0);
        // Only the platform gets its own 20-minute span; its source and mode are left as they are
        // and are expected to follow it.
        plat.setUsesParentTimeSpan(false);
        plat.setDuration(new Duration(20 * MINUTE));

        TimeLineDialog dlg = openTimeLine();
        DateAreaBean area = dateArea(dlg);
        int from = x(area, s, start + 10 * MINUTE);
        // The grab at 10 minutes falls inside the 0 to 20 minute bar, and the drag moves the bar
        // 30 minutes, to 30 to 50 minutes.
        drag(area, from, y(area, 1), x(area, s, start + 40 * MINUTE) - from);
        ok(dlg);

        Platform moved = scene().getPlatformsRaw().get(0);
        assertEquals(30 * MINUTE, moved.getStartTime().getTime() - start, 10000.0);
        Source src = moved.getSourcesRaw().get(0);
        // The source and its mode must match the moved platform's start and duration exactly, so
        // they moved with their parent.
        for (msmt.model.ISchedulable child : List.of(src, src.getModesRaw().get(0))) {
            assertEquals(moved.getStartTime(), child.getStartTime());
            assertEquals(moved.getDuration().getDuration(), child.getDuration().getDuration());
        }
    }
}
