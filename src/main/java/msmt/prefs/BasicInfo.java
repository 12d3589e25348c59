package msmt.prefs;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import msmt.utils.PSMFileFilter;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The data directory (PSM table, species table, areas) and the project directory (scenarios and
 * outputs), kept in the user's preferences for this package. Each instance reads the preferences
 * when asked, so every instance sees the last value set by any of them.
 * <p>
 * A directory set to its default is not stored, so the default keeps following the working
 * directory (data) or the user's home (project); a caller that points a directory elsewhere and
 * then sets the previous value back leaves the preferences as they were.
 */
public class BasicInfo {
    private static final Logger logger = LogManager.getLogger(BasicInfo.class);

    /** Preference key of the data directory. */
    static final String DATA_DIR_KEY = "dataDir";
    /** Preference key of the project directory. */
    static final String PROJECT_DIR_KEY = "projectDir";
    /** Name of the species table file in the data directory. */
    static final String SPECIES_FILE_NAME = "SpeciesTable.csv";
    /** Name of the area list file in the data directory. */
    static final String SIMAREA_FILE_NAME = "SimArea.csv";

    private final Preferences prefs = Preferences.userNodeForPackage(BasicInfo.class);

    /**
     * @return the data directory: the stored one, else "data" under the working directory
     */
    public String getDataDir() {
        return prefs.get(DATA_DIR_KEY, defaultDataDir());
    }

    /**
     * @param dir the new data directory (stored as an absolute path)
     */
    public void setDataDir(String dir) {
        assert dir != null : "BasicInfo.setDataDir: null directory";
        store(DATA_DIR_KEY, new File(dir).getAbsolutePath(), defaultDataDir());
    }

    /**
     * @return the project directory: the stored one, else the user's home
     */
    public String getProjectDir() {
        return prefs.get(PROJECT_DIR_KEY, defaultProjectDir());
    }

    /**
     * Creates the folder when it is missing, then keeps it as the project directory.
     *
     * @param dir the new project directory
     * @throws IOException when the folder does not exist and cannot be created
     */
    public void setProjectDir(File dir) throws IOException {
        assert dir != null : "BasicInfo.setProjectDir: null directory";
        File abs = dir.getAbsoluteFile();
        if (!abs.isDirectory() && !abs.mkdirs()) {
            throw new IOException("Cannot create project directory " + abs.getPath());
        }
        store(PROJECT_DIR_KEY, abs.getPath(), defaultProjectDir());
    }

    /**
     * @return true when the data directory holds the PSM table, the species table and SimArea.csv
     */
    public boolean validateDataDir() {
        File dir = new File(getDataDir());
        boolean valid = new File(dir, PSMFileFilter.PSM_FILE_NAME).isFile()
                && new File(dir, SPECIES_FILE_NAME).isFile()
                && new File(dir, SIMAREA_FILE_NAME).isFile();
        if (!valid) {
            logger.warn("Data directory " + dir.getPath() + " lacks " + PSMFileFilter.PSM_FILE_NAME
                    + ", " + SPECIES_FILE_NAME + " or " + SIMAREA_FILE_NAME);
        }
        return valid;
    }

    /** @return the path of the PSM table in the data directory */
    public String getPSMFilePath() {
        return new File(getDataDir(), PSMFileFilter.PSM_FILE_NAME).getPath();
    }

    /** @return the path of the species table in the data directory */
    public String getSpeciesFilePath() {
        return new File(getDataDir(), SPECIES_FILE_NAME).getPath();
    }

    /**
     * @param name a file name
     * @return that file in the project directory
     */
    public File makeFileProjectAbsolute(String name) {
        assert name != null : "BasicInfo.makeFileProjectAbsolute: null name";
        return new File(getProjectDir(), name);
    }

    private void store(String key, String value, String defaultValue) {
        if (value.equals(defaultValue)) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
        logger.debug(key + " set to " + value);
    }

    private static String defaultDataDir() {
        return new File(System.getProperty("user.dir"), "data").getAbsolutePath();
    }

    private static String defaultProjectDir() {
        return new File(System.getProperty("user.home")).getAbsolutePath();
    }
}
