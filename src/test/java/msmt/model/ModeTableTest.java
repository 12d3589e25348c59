/*
 * Checks the static PSM table loaded from data/PSM.csv. It covers what the table reports, how a
 * platform name fills in sources and modes with derived ids and times, and how mode defaults are
 * fetched. It also checks that failed loads leave the table empty and that Propagation gives
 * spherical spreading loss. The table is reloaded before each test because a failed load empties
 * it.
 */
package msmt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import msmt.utils.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PSM table: loading, the defaults it gives platforms, sources and modes, and the
 * propagation values of its modes.
 */
class ModeTableTest {
    private static final Date START = new Date(1000000L);
    private static final Duration SPAN = new Duration(3600000L);

    @BeforeEach
    void load() throws Exception {
        ModeTable.loadDefaultTable("data/PSM.csv");
    }

    /**
     * Areas are loaded only here, since only tests that build a Platform need an ops limit.
     */
    private static Limits opsLimit() {
        assertTrue(SimArea.loadSimAreas("data"));
        return SimArea.get("SanClemente").getOpsLimits();
    }

    @Test
    void sampleTableLoads() {
        assertEquals("UNCLASSIFIED", ModeTable.getClassification());
        assertEquals("1.0", ModeTable.getPSMVersion());
        assertTrue(ModeTable.getPlatformTypeList().contains("Explosive"));
        assertTrue(ModeTable.getPlatformNameList("Surface Ship").contains("Destroyer"));
        assertEquals(2, ModeTable.getModesTypeList("Destroyer", "MF Hull Sonar").size());
    }

    @Test
    void platformNameFillsSourcesAndModes() {
        Platform p = new Platform(START, SPAN, opsLimit());
        p.setName("Destroyer");
        ModeTable.setDefaultsForPlatformName(p);
        assertEquals(2, p.getSourcesRaw().size());
        Source hull = p.getSourcesRaw().get(0);
        assertEquals("Hull Mounted", hull.getType());
        assertTrue(!hull.getId().equals(p.getSourcesRaw().get(1).getId()));
        Mode search = hull.getModesRaw().get(0);
        // PSMName joins the table's platform, source and mode names with |, while PSMid joins the
        // platform id, the source id and the mode name. The mode also takes the platform's start
        // time.
        assertEquals("Destroyer|MF Hull Sonar|Search", search.getPSMName());
        assertEquals(p.getId() + "|" + hull.getId() + "|Search", search.getPSMid());
        assertEquals(30000L, search.getPulseInterval().getDuration());
        assertEquals(20000.0, search.getRadius(), 0.0);
        assertEquals(START, search.getStartTime());
        assertEquals(3500.0, Propagation.getMeanFrequency(search), 1e-9);
    }

    @Test
    void defaultsForModeKeepTimesOrReturnTheModeItself() {
        // Defaults of the first Attack Sub sonar mode are copied onto a mode with its own times,
        // then its source level is changed by hand.
        Mode m = new Mode(new Date(5000L), new Duration(10000L));
        ModeTable.setDefaultsForMode(ModeTable.getModesTypeList("Attack Sub", "Sub Sonar").iterator().next(), m);
        m.setSourceLevel(100.0);
        // getDefaultsForMode returns a new Mode with the table's values, putting the source level
        // back to 220, but keeps the times of the mode it was given.
        Mode d = ModeTable.getDefaultsForMode(m);
        assertNotSame(m, d);
        assertEquals(220.0, d.getSourceLevel(), 0.0);
        assertEquals(new Date(5000L), d.getStartTime());
        assertEquals(new Duration(10000L), d.getDuration());

        // A PSM name the table lacks gives back the same object, neither a copy nor null.
        Mode unknown = new Mode(START, SPAN);
        unknown.setPSMName("Nobody|Nothing|None");
        assertSame(unknown, ModeTable.getDefaultsForMode(unknown));
    }

    @Test
    void badFilesLeaveAnEmptyTable(@TempDir Path dir) throws Exception {
        Exception missing = assertThrows(Exception.class,
                () -> ModeTable.loadDefaultTable(dir.resolve("PSM.csv").toString()));
        assertTrue(missing.getMessage().contains("PSM.csv"));
        assertTrue(ModeTable.getPlatformTypeList().isEmpty());

        Path bad = dir.resolve("bad.csv");
        Files.writeString(bad, "#classification,SECRET\n#version,2,1\n"
                + "Helo,H,Dip,D,Active,M,0,1,2,3,4,5,6,7,8,9,10,11\nHelo,H,Dip,D,Active,N,0,1,2\n");
        Exception malformed = assertThrows(Exception.class, () -> ModeTable.loadDefaultTable(bad.toString()));
        assertTrue(malformed.getMessage().contains("line 4"), malformed.getMessage());
        assertTrue(ModeTable.getPlatformTypeList().isEmpty());
        assertEquals("", ModeTable.getClassification());
        assertTrue(ModeTable.getModesTypeList("H", "D").isEmpty());
    }

    @Test
    void transmissionLossIsSphericalFromOneMetre() {
        // Loss is 20·log10 of the range in metres, floored at zero below one metre. 1000 m gives
        // 20·3 = 60, and 1, 0.25 and 0 m all give 0, so zero range yields no infinite value.
        Propagation p = new Propagation(new Mode(START, SPAN));
        assertEquals(60.0, p.getTransmissionLoss(1000.0), 1e-9);
        assertEquals(0.0, p.getTransmissionLoss(1.0), 1e-9);
        assertEquals(0.0, p.getTransmissionLoss(0.25), 1e-9);
        assertEquals(0.0, p.getTransmissionLoss(0.0), 1e-9);
    }
}
