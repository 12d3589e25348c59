/*
 * Checks BasicInfo's data and project directories against the real user preferences node of its
 * package. Each test saves the two stored keys first and puts them back afterwards, removing a key
 * that was absent. A data directory counts as valid only with PSM.csv, SpeciesTable.csv and
 * SimArea.csv. A project directory is created when missing and refused when it cannot be created.
 */
package msmt.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data and project directories; the user's stored preferences are put back after each test.
 */
class BasicInfoTest {
    /**
     * The same user node that BasicInfo reads, so a value set through one BasicInfo is seen by a
     * new one.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(BasicInfo.class);
    private String savedData;
    private String savedProject;

    @BeforeEach
    void save() {
        savedData = prefs.get(BasicInfo.DATA_DIR_KEY, null);
        savedProject = prefs.get(BasicInfo.PROJECT_DIR_KEY, null);
    }

    @AfterEach
    void restore() {
        put(BasicInfo.DATA_DIR_KEY, savedData);
        put(BasicInfo.PROJECT_DIR_KEY, savedProject);
    }

    private void put(String key, String value) {
        // A null saved value means the key was absent, so it is removed rather than stored.
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
    }

    @Test
    void dataDirIsValidOnlyWithItsThreeFiles(@TempDir Path dir) throws Exception {
        BasicInfo info = new BasicInfo();
        info.setDataDir(dir.toString());
        // A new instance reads the stored directory back.
        assertEquals(dir.toString(), new BasicInfo().getDataDir());
        Files.writeString(dir.resolve("PSM.csv"), "");
        Files.writeString(dir.resolve("SpeciesTable.csv"), "");
        // Two of the three files are not enough.
        assertFalse(info.validateDataDir());
        Files.writeString(dir.resolve("SimArea.csv"), "");
        assertTrue(info.validateDataDir());
        assertEquals(dir.resolve("PSM.csv").toString(), info.getPSMFilePath());
        assertEquals(dir.resolve("SpeciesTable.csv").toString(), info.getSpeciesFilePath());

        // the shipped data directory is the default, and setting it back stores nothing
        String defaultDir = new File(System.getProperty("user.dir"), "data").getAbsolutePath();
        info.setDataDir(defaultDir);
        assertNull(prefs.get(BasicInfo.DATA_DIR_KEY, null));
        assertTrue(info.validateDataDir());
    }

    @Test
    void projectDirIsCreatedOrRefused(@TempDir Path dir) throws Exception {
        BasicInfo info = new BasicInfo();
        // Two missing levels, both created by setProjectDir.
        File project = dir.resolve("a").resolve("b").toFile();
        info.setProjectDir(project);
        assertTrue(project.isDirectory());
        assertEquals(project.getPath(), info.getProjectDir());
        assertEquals(new File(project, "validation.txt"), info.makeFileProjectAbsolute("validation.txt"));

        File plain = Files.writeString(dir.resolve("plain"), "x").toFile();
        // A plain file cannot be a parent directory, so the call throws and the previous project
        // directory stays.
        assertThrows(IOException.class, () -> info.setProjectDir(new File(plain, "sub")));
        assertEquals(project.getPath(), info.getProjectDir());
    }
}
