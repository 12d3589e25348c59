package msmt.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A species file: animat positions of one species over time, moving (.3mb) or fixed (.smb).
 * <p>
 * File format, plain text, {@code #} lines and blank lines ignored. First the header, one
 * {@code key=value} line each, keys:
 * {@code version} (major.minor), {@code speciesName}, {@code animatCount}, {@code iterationCount},
 * {@code population}, {@code trackAreaTotal}, {@code trackAreaPopulation}, {@code simAreaTotal},
 * {@code simAreaPopulation}, {@code startClock} (HH:mm:ss), {@code outputType}. Then the positions,
 * one {@code latitude,longitude} line (degrees) per animat per iteration, iteration by iteration:
 * animatCount lines for iteration 0, then for iteration 1, and so on. Iteration n is n seconds after
 * the scenario start; a fixed file holds one iteration, which stands for all.
 * <p>
 * The constructor reads the header only; {@link #cacheAnimats()} reads the positions. Everything
 * but the species code comes from the file, so a species is rebuilt from its path, its fixed flag
 * and its code.
 */
public class Species {
    private static final Logger logger = LogManager.getLogger(Species.class);
    /** The format version this reader knows; files of the same major and no newer minor are read. */
    private static final int KNOWN_MAJOR = 1;
    private static final int KNOWN_MINOR = 0;

    private final boolean fixed;
    private String speciesFile;
    private int speciesCode;

    private volatile Header header;
    private volatile List<List<Animat>> animats;

    /**
     * Reads the file's header.
     *
     * @param f the species file
     * @param fixed true for a fixed-position file (.smb)
     * @throws Exception when the file is missing or unreadable, or a header value is malformed
     */
    public Species(File f, boolean fixed) throws Exception {
        assert f != null : "Species: null file";
        this.fixed = fixed;
        readHeader(f);
    }

    /** The header values; replaced whole, so a failed read leaves the previous ones. */
    private static class Header {
        String version = "";
        String speciesName = "";
        int animatCount;
        int iterationCount;
        int population;
        int trackAreaTotal;
        float trackAreaPopulation;
        int simAreaTotal;
        float simAreaPopulation;
        String startClock = "";
        String outputType = "";

        void set(String key, String value) {
            switch (key) {
                case "version": version = value; break;
                case "speciesName": speciesName = value; break;
                case "animatCount": animatCount = Integer.parseInt(value); break;
                case "iterationCount": iterationCount = Integer.parseInt(value); break;
                case "population": population = Integer.parseInt(value); break;
                case "trackAreaTotal": trackAreaTotal = Integer.parseInt(value); break;
                case "trackAreaPopulation": trackAreaPopulation = Float.parseFloat(value); break;
                case "simAreaTotal": simAreaTotal = Integer.parseInt(value); break;
                case "simAreaPopulation": simAreaPopulation = Float.parseFloat(value); break;
                case "startClock": startClock = value; break;
                case "outputType": outputType = value; break;
                default: logger.debug("Unknown species header key " + key);
            }
        }
    }

    private void readHeader(File f) throws Exception {
        if (!f.isFile()) {
            throw new IOException("Species file not found: " + f.getPath());
        }
        Header h = new Header();
        try (BufferedReader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) {
                    break;
                }
                try {
                    h.set(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                } catch (NumberFormatException ex) {
                    throw new Exception(f.getName() + " line " + number + ": bad number " + ex.getMessage(), ex);
                }
            }
        }
        header = h;
        speciesFile = f.getPath();
        animats = null;
    }

    /**
     * Reads the header again from the file of the same name in another folder (the positions are
     * read again when next needed); that file becomes the species file.
     *
     * @param folder the folder holding the file
     * @throws Exception as the constructor
     */
    public void loadFromFile(String folder) throws Exception {
        assert folder != null : "Species.loadFromFile: null folder";
        readHeader(new File(folder, new File(speciesFile).getName()));
    }

    /** @return true when the file's version is one this reader knows */
    public boolean isAcceptableVersion() {
        String[] parts = header.version.split("\\.");
        try {
            int major = Integer.parseInt(parts[0].trim());
            int minor = (parts.length > 1) ? Integer.parseInt(parts[1].trim()) : 0;
            return parts.length <= 2 && major == KNOWN_MAJOR && minor <= KNOWN_MINOR;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Reads the animat positions (once; again after {@link #loadFromFile(String)}).
     *
     * @throws Exception when the version is not acceptable, the file cannot be read, a line is
     *         malformed (named by number) or the position count is not animatCount times
     *         iterationCount
     */
    public void cacheAnimats() throws Exception {
        if (animats != null) {
            return;
        }
        Header h = header;
        File f = new File(speciesFile);
        if (!isAcceptableVersion()) {
            throw new Exception("Species file " + f.getPath() + " version not acceptable: " + h.version);
        }
        if (h.animatCount < 1 || h.iterationCount < 1) {
            throw new Exception("Species file " + f.getPath() + " has no animats or no iterations");
        }
        List<List<Animat>> all = new ArrayList<>(h.iterationCount);
        List<Animat> current = new ArrayList<>(h.animatCount);
        try (BufferedReader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.indexOf('=') >= 0) {
                    continue;
                }
                String[] ll = line.split(",");
                try {
                    if (all.size() == h.iterationCount) {
                        throw new NumberFormatException("more positions than animatCount x iterationCount");
                    }
                    if (ll.length != 2) {
                        throw new NumberFormatException("expected latitude,longitude");
                    }
                    current.add(new Animat(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
                } catch (NumberFormatException ex) {
                    throw new Exception(f.getName() + " line " + number + ": " + ex.getMessage(), ex);
                }
                if (current.size() == h.animatCount) {
                    all.add(Collections.unmodifiableList(current));
                    current = new ArrayList<>(h.animatCount);
                }
            }
        }
        if (all.size() != h.iterationCount || !current.isEmpty()) {
            throw new Exception(f.getName() + ": " + all.size() + " complete iterations, header says "
                    + h.iterationCount);
        }
        animats = all;
        logger.debug("Cached " + h.iterationCount + " iterations of " + h.animatCount + " animats from " + f.getPath());
    }

    /** @return the number of iterations (time steps of one second) in the file */
    public int getIterationCount() {
        List<List<Animat>> a = animats;
        return (a == null) ? header.iterationCount : a.size();
    }

    /**
     * Positions at an iteration, read first if not cached yet.
     *
     * @param iteration seconds after the scenario start; past the last iteration the last one
     *        stands (so a fixed file's single iteration stands for all)
     * @return the animats' positions (read only)
     * @throws IllegalStateException when the positions cannot be read
     */
    public List<Animat> getAnimats(int iteration) {
        assert iteration >= 0 : "Species.getAnimats: negative iteration";
        if (animats == null) {
            try {
                cacheAnimats();
            } catch (Exception ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }
        List<List<Animat>> a = animats;
        return a.get(Math.max(0, Math.min(iteration, a.size() - 1)));
    }

    /** @return the path of the file the species was read from */
    public String getSpeciesFile() {
        return speciesFile;
    }

    /** @return true for a fixed-position species */
    public boolean isFixed() {
        return fixed;
    }

    /** @return the code chosen from the species table (0 when none) */
    public int getSpeciesCode() {
        return speciesCode;
    }

    /** @param code the code chosen from the species table */
    public void setSpeciesCode(int code) {
        speciesCode = code;
    }

    /** @return the species name of the header */
    public String getSpeciesName() {
        return header.speciesName;
    }

    /** @return the file's format version, "major.minor" */
    public String getVersionString() {
        return header.version;
    }

    /** @return the number of animats in each iteration */
    public int getTotalAnimats() {
        return header.animatCount;
    }

    /** @return the population the animats stand for */
    public int getPopulation() {
        return header.population;
    }

    /** @return the animat total of the track area */
    public int getTrackAreaTotal() {
        return header.trackAreaTotal;
    }

    /** @return the population of the track area */
    public float getTrackAreaPopulation() {
        return header.trackAreaPopulation;
    }

    /** @return the animat total of the simulation area */
    public int getSimAreaTotal() {
        return header.simAreaTotal;
    }

    /** @return the population of the simulation area */
    public float getSimAreaPopulation() {
        return header.simAreaPopulation;
    }

    /** @return the clock time the positions start at, as the header gives it */
    public String getStartClockTimeString() {
        return header.startClock;
    }

    /** @return the iteration count for display, marked when the positions are fixed */
    public String getIterationsString() {
        return header.iterationCount + (fixed ? " (fixed)" : "");
    }

    /** @return the output type of the header */
    public String getOutputTypeString() {
        return header.outputType;
    }

    /** @return the header values on one line */
    public String dump() {
        Header h = header;
        return String.format("file=%s, species=%s, code=%d, version=%s, animats=%d, iterations=%d, "
                + "population=%d, trackAreaTotal=%d, trackAreaPopulation=%s, simAreaTotal=%d, "
                + "simAreaPopulation=%s, startClock=%s, outputType=%s, fixed=%b",
                speciesFile, h.speciesName, speciesCode, h.version, h.animatCount, h.iterationCount,
                h.population, h.trackAreaTotal, h.trackAreaPopulation, h.simAreaTotal, h.simAreaPopulation,
                h.startClock, h.outputType, fixed);
    }

    /** @return the file name, which ends the species' path in the species tree */
    @Override
    public String toString() {
        return new File(speciesFile).getName();
    }
}
