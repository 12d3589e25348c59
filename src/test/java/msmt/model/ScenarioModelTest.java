/*
 * Builds small scenarios of Destroyer platforms from the PSM table and checks model rules
 * directly, without the event bus. It covers validation order, time spans cascading from platform
 * to sources and modes, and unique ids with PSM ids that follow a renamed platform. It also covers
 * random redraws inside track limits and the shape of a beam pattern. Areas and the table are
 * loaded once for the class.
 */
package msmt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import com.bbn.openmap.geo.Geo;

import msmt.utils.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the scenario model that the dialogs rest on: validation names the first fault,
 * children that use their parent's span follow it, ids stay unique, the PSM ids link the levels,
 * random tracks are redrawn inside their limits and a mode's beam pattern is its footprint.
 */
class ScenarioModelTest {
    private static final Date START = new Date(1700000000000L);
    private static final Duration HOUR = new Duration(3600000L);
    private static SimArea area;

    @BeforeAll
    static void loadTables() throws Exception {
        SimArea.loadSimAreas("data");
        ModeTable.loadDefaultTable("data/PSM.csv");
        area = SimArea.get("SanClemente");
    }

    /**
     * The id is set again after the table defaults are applied, then updatePSMID carries it into
     * the PSM ids of the sources and modes.
     */
    private static Platform destroyer(String id) {
        Platform p = new Platform(START, HOUR, area.getOpsLimits());
        p.setId(id);
        p.setType("Surface Ship");
        p.setName("Destroyer");
        ModeTable.setDefaultsForPlatformName(p);
        p.setId(id);
        p.updatePSMID();
        return p;
    }

    /**
     * Platforms go straight into the raw list, so nothing checks them until validate is called.
     */
    private static Scenario scenario(Platform... platforms) {
        Scenario s = new Scenario();
        s.setStartTime(START);
        s.setDuration(HOUR);
        s.setOperationalArea(area);
        for (Platform p : platforms) {
            s.getPlatformsRaw().add(p);
        }
        return s;
    }

    @Test
    void validateNamesTheFirstFault() throws Exception {
        // Faults are checked in order: no platforms, then a repeated id, then a platform starting
        // one minute late for a full hour, which ends past the scenario. Last comes a mode whose
        // own two-hour span exceeds its platform, named by its PSM id and platform id.
        assertEquals("Scenario has no platforms",
                assertThrows(Exception.class, () -> scenario().validate()).getMessage());
        assertTrue(assertThrows(Exception.class, () -> scenario(destroyer("A"), destroyer("A")).validate())
                .getMessage().contains("A is used more than once"));

        Platform late = destroyer("LATE");
        late.updateOpsTimes(new Date(START.getTime() + 60000L), HOUR);
        assertTrue(assertThrows(Exception.class, () -> scenario(destroyer("A"), late).validate())
                .getMessage().contains("LATE is outside the scenario"));

        Platform p = destroyer("B");
        Mode m = p.getSourcesRaw().get(0).getModesRaw().get(0);
        m.setUsesParentTimeSpan(false);
        m.setDuration(new Duration(2 * HOUR.getDuration()));
        String msg = assertThrows(Exception.class, () -> scenario(p).validate()).getMessage();
        assertTrue(msg.contains(m.getPSMid()) && msg.contains("platform B"), msg);

        m.setDuration(HOUR);
        scenario(p, destroyer("C")).validate();
    }

    @Test
    void childrenThatUseTheParentSpanFollowIt() {
        // follows keeps the parent span and own has its own. fixed is a copy of follows that, as
        // asserted below, moves with the source's start but keeps its one-second duration.
        Platform p = destroyer("A");
        Source src = p.getSourcesRaw().get(0);
        Mode follows = src.getModesRaw().get(0);
        Mode own = src.getModesRaw().get(1);
        own.setUsesParentTimeSpan(false);
        Mode fixed = follows.copy();
        fixed.setActiveTime(1.0);
        fixed.setDuration(new Duration(1000L));
        src.getModesRaw().add(fixed);

        Date later = new Date(START.getTime() + 600000L);
        // The platform moves ten minutes later for twenty minutes, taking the source and following
        // modes with it. own keeps the old start, so checkModeTimes throws, and its message after
        // the first five characters is own's PSM id.
        p.updateOpsTimes(later, new Duration(1200000L));
        assertEquals(later, src.getStartTime());
        assertEquals(1200000L, follows.getDuration().getDuration());
        assertEquals(later, fixed.getStartTime());
        assertEquals(1000L, fixed.getDuration().getDuration());
        assertEquals(START, own.getStartTime());
        assertEquals(own.getPSMid(), assertThrows(Exception.class, p::checkModeTimes).getMessage().substring(5));
    }

    @Test
    void idsStayUniqueAndPsmIdsLinkTheLevels() {
        // checkAndUpdateSourceID gives the copied source an id unused by the two existing sources,
        // and its PSM id becomes platform id, |, source id.
        Platform p = destroyer("SHIP1");
        Source copy = p.getSourcesRaw().get(0).copy();
        p.getSourcesRaw().add(p.checkAndUpdateSourceID(copy));
        assertEquals(3, p.getSourcesRaw().stream().map(Source::getId).distinct().count());
        assertEquals("SHIP1|" + copy.getId(), copy.getPSMid());

        // After a rename, updatePSMID rebuilds mode PSM ids from the new platform id, while PSM
        // names still come from the table names.
        p.setId("SHIP2");
        p.updatePSMID();
        Mode m = p.getSourcesRaw().get(0).getModesRaw().get(0);
        assertEquals("SHIP2|" + p.getSourcesRaw().get(0).getId() + "|" + m.getName(), m.getPSMid());
        assertEquals("Destroyer|MF Hull Sonar|" + m.getName(), m.getPSMName());

        // The copy reaches down to the modes: renaming a mode in the twin leaves the original's
        // mode alone.
        Platform twin = p.copy();
        twin.getSourcesRaw().get(0).getModesRaw().get(0).setName("changed");
        assertNotEquals("changed", m.getName());
    }

    @Test
    void randomizePlatformsResetsLimitsAndDrawsInside() {
        Platform onBox = destroyer("A");
        onBox.getTrackDef().setOpsBounds(false);
        onBox.getTrackDef().setLimitFileName("TrainingBox");
        Platform lost = destroyer("B");
        lost.getTrackDef().setOpsBounds(false);
        lost.getTrackDef().setLimitFileName("NotInThisArea");
        Platform buoy = destroyer("C");
        buoy.setLauncher("A");
        Scenario s = scenario(onBox, lost, buoy);
        // The flag is cleared first, so the final check proves that randomising sets it.
        s.setModified(false);

        // A known limit is kept and an unknown one is reset to OpsArea, and start positions are
        // drawn inside the limit. The platform launched from A starts at A's position at its own
        // start time.
        s.randomizePlatforms();
        assertEquals("TrainingBox", onBox.getTrackDef().getLimitFileName());
        assertEquals("OpsArea", lost.getTrackDef().getLimitFileName());
        Limits box = area.getLimitByName("TrainingBox");
        assertTrue(box.contains(onBox.getPositionAtTime(START, area)));
        assertTrue(area.getOpsLimits().contains(lost.getPositionAtTime(START, area)));
        Geo launch = onBox.getPositionAtTime(buoy.getStartTime(), area);
        assertEquals(launch.getLatitude(), buoy.getTrackDef().getInitialLatitude(), 1e-9);
        assertTrue(s.isModified());
    }

    @Test
    void beamPatternIsTheModesFootprint() {
        // With a 360-degree width every point lies 1000 m from the origin. Degrees are turned into
        // metres on a 6371000 m sphere, good to 1 cm at such small angles.
        Mode m = new Mode(START, HOUR);
        m.setRadius(1000.0);
        m.setHorizontalBeamWidth(360.0);
        for (Geo g : m.getBeamPattern().getGeoList()) {
            double north = Math.toRadians(g.getLatitude()) * 6371000.0;
            double east = Math.toRadians(g.getLongitude()) * 6371000.0;
            assertEquals(1000.0, Math.hypot(north, east), 0.01);
        }
        // A 90-degree sector turned 90 degrees points east, so each point has non-negative
        // longitude and lies within 45 degrees either side of east, that is |lat| <= lon.
        m.setHorizontalBeamWidth(90.0);
        m.setRelativeBeamAngle(90.0);
        for (Geo g : m.getBeamPattern().getGeoList()) {
            assertTrue(g.getLongitude() >= 0.0, "a sector centred east stays east");
            assertTrue(Math.abs(g.getLatitude()) <= g.getLongitude() + 1e-12, "within 45 degrees of east");
        }
    }
}
