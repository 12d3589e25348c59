/*
 * Reads sample species files and hand-written ones in a temporary folder. It checks header values,
 * cached iterations, times past the last iteration, a fixed species with one iteration and
 * reloading by file name from another folder. It also checks the errors for missing, newer,
 * malformed and short files. The species code table is checked too, including that a bad line
 * empties it.
 */
package msmt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.bbn.openmap.geo.Geo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Species files and the species table: reading, the version check, positions past the last
 * iteration, and the failures that must be reported.
 */
class SpeciesTest {
    private static final File SPECIES = new File("data/SanClemente/Species");

    @Test
    void movingSpeciesReadsWithinItsArea() throws Exception {
        Species s = new Species(new File(SPECIES, "BottlenoseDolphin.3mb"), false);
        assertTrue(s.isAcceptableVersion());
        assertEquals("Bottlenose dolphin", s.getSpeciesName());
        assertEquals(5, s.getTotalAnimats());
        s.cacheAnimats();
        assertEquals(60, s.getIterationCount());
        // Times 59 and 3600 give the same cached list, so a time past the last iteration maps to
        // the last one; the first animat does move between iterations 0 and 59.
        assertSame(s.getAnimats(59), s.getAnimats(3600));
        assertFalse(s.getAnimats(0).get(0).getLat() == s.getAnimats(59).get(0).getLat());
        assertTrue(SimArea.loadSimAreas("data"));
        Limits ops = SimArea.get("SanClemente").getOpsLimits();
        for (Animat a : s.getAnimats(30)) {
            assertTrue(ops.contains(new Geo(a.getLat(), a.getLong())));
        }

        // rebuilt from its stored path and code only, as a scenario file does
        s.setSpeciesCode(1);
        // The dumps match, so the file path and species code are all a scenario needs to rebuild a
        // species; toString shows the file name without its folder.
        Species back = new Species(new File(s.getSpeciesFile()), false);
        back.setSpeciesCode(s.getSpeciesCode());
        assertEquals(s.dump(), back.dump());
        assertEquals("BottlenoseDolphin.3mb", back.toString());
    }

    @Test
    void fixedSpeciesHasOneIterationForAll() throws Exception {
        // One iteration serves every time: 0 and 86400 give the same list, holding every animat.
        Species s = new Species(new File(SPECIES, "FinWhale.smb"), true);
        List<Animat> first = s.getAnimats(0);
        assertEquals(1, s.getIterationCount());
        assertEquals(s.getTotalAnimats(), first.size());
        assertSame(first, s.getAnimats(86400));
    }

    @Test
    void loadFromFileReadsTheSameNameElsewhere(@TempDir Path dir) throws Exception {
        Species s = new Species(new File(SPECIES, "FinWhale.smb"), true);
        // The header is key=value lines for version, speciesName, animatCount and iterationCount,
        // followed by lat,lon lines.
        Files.writeString(dir.resolve("FinWhale.smb"), "version=1.0\nspeciesName=Other\nanimatCount=1\n"
                + "iterationCount=1\n10.5,20.5\n");
        // The file of the same name is read from the given folder. A failed reload throws and
        // keeps the values already read.
        s.loadFromFile(dir.toString());
        assertEquals("Other", s.getSpeciesName());
        assertEquals(10.5, s.getAnimats(7).get(0).getLat(), 0.0);
        assertThrows(Exception.class, () -> s.loadFromFile(dir.resolve("none").toString()));
        assertEquals("Other", s.getSpeciesName());
    }

    @Test
    void badFilesAreRefused(@TempDir Path dir) throws Exception {
        assertThrows(Exception.class, () -> new Species(dir.resolve("none.3mb").toFile(), false));

        Path newer = dir.resolve("newer.3mb");
        Files.writeString(newer, "version=2.0\nspeciesName=X\nanimatCount=1\niterationCount=1\n1,2\n");
        Species s = new Species(newer.toFile(), false);
        assertFalse(s.isAcceptableVersion());
        assertThrows(Exception.class, s::cacheAnimats);

        Path bad = dir.resolve("bad.3mb");
        Files.writeString(bad, "version=1.0\nanimatCount=2\niterationCount=2\n1,2\n1,2\n1;2\n1,2\n");
        Exception ex = assertThrows(Exception.class, () -> new Species(bad.toFile(), false).cacheAnimats());
        assertTrue(ex.getMessage().contains("line 6"), ex.getMessage());

        Path shortFile = dir.resolve("short.3mb");
        Files.writeString(shortFile, "version=1.0\nanimatCount=2\niterationCount=2\n1,2\n1,2\n1,2\n");
        assertThrows(Exception.class, () -> new Species(shortFile.toFile(), false).cacheAnimats());

        Path badHeader = dir.resolve("header.3mb");
        Files.writeString(badHeader, "version=1.0\nanimatCount=two\n");
        assertThrows(Exception.class, () -> new Species(badHeader.toFile(), false));
    }

    @Test
    void speciesTableLoadsAndReportsBadLines(@TempDir Path dir) throws Exception {
        // An entry prints as code then name, and an unknown code gives null.
        SpeciesTable.loadDefaultTable("data/SpeciesTable.csv");
        assertTrue(SpeciesTable.getValues().size() >= 10);
        assertEquals("1 Bottlenose dolphin", SpeciesTable.lookUpEntry(1).toString());
        assertNull(SpeciesTable.lookUpEntry(9999));

        Path bad = dir.resolve("SpeciesTable.csv");
        Files.writeString(bad, "# code,name\n1,Whale\nx,Dolphin\n");
        Exception ex = assertThrows(Exception.class, () -> SpeciesTable.loadDefaultTable(bad.toString()));
        assertTrue(ex.getMessage().contains("line 3"), ex.getMessage());
        assertTrue(SpeciesTable.getValues().isEmpty());
        assertThrows(Exception.class, () -> SpeciesTable.loadDefaultTable(dir.resolve("none.csv").toString()));
    }
}
