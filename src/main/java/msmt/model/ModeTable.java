package msmt.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import msmt.utils.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The platform-source-mode (PSM) table of the data directory, held statically, and the defaults it
 * gives platforms, sources and modes.
 * <p>
 * File format (PSM.csv), comma separated, {@code #} lines are comments except
 * {@code #classification,TEXT} and {@code #version,MAJOR,MINOR}; each other line is a mode row of
 * 18 fields: platformType, platformName, sourceType, sourceName, modeType, modeName, activeTime,
 * depthOffset, sourceLevel, lowFrequency, highFrequency, pulseInterval (seconds), pulseLength,
 * horizontalBeamWidth, verticalBeamWidth, depthElAngle, relativeBeamAngle, radius. A row is found
 * by its platform, source and mode names, which must be unique together.
 */
public final class ModeTable {
    private static final Logger logger = LogManager.getLogger(ModeTable.class);
    private static final int FIELD_COUNT = 18;
    private static final int FIRST_VALUE = 6;

    private static volatile Table table = new Table();

    private ModeTable() {
    }

    /**
     * The lookup key of a mode row: its platform, source and mode names.
     */
    public static class ModeKey {
        private final String platformName;
        private final String sourceName;
        private final String modeName;

        ModeKey(String platformName, String sourceName, String modeName) {
            this.platformName = platformName;
            this.sourceName = sourceName;
            this.modeName = modeName;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ModeKey)) {
                return false;
            }
            ModeKey k = (ModeKey) obj;
            return platformName.equals(k.platformName) && sourceName.equals(k.sourceName)
                    && modeName.equals(k.modeName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(platformName, sourceName, modeName);
        }

        /** @return the mode name, as the mode dialog's combo shows it */
        @Override
        public String toString() {
            return modeName;
        }
    }

    /** One mode row of the file. */
    private static class Row {
        String platformType;
        String platformName;
        String sourceType;
        String sourceName;
        String modeType;
        ModeKey key;
        double[] values = new double[FIELD_COUNT - FIRST_VALUE];
    }

    /** A loaded table; replaced whole, so readers never see a half-loaded one. */
    private static class Table {
        String classification = "";
        int major;
        int minor;
        final Map<ModeKey, Row> rows = new LinkedHashMap<>();
    }

    /**
     * Loads the table. On any failure the table is left empty (no rows, empty classification,
     * version 0.0), so the dialogs still work.
     *
     * @param path the PSM file
     * @throws Exception when the file is missing or unreadable, or a line is malformed (the
     *         message names the line number)
     */
    public static void loadDefaultTable(String path) throws Exception {
        assert path != null : "ModeTable.loadDefaultTable: null path";
        table = new Table();
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("PSM file not found: " + file.getPath());
        }
        Table t = new Table();
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    parseLine(t, line);
                } catch (IllegalArgumentException ex) {
                    throw new Exception(file.getName() + " line " + number + ": " + ex.getMessage(), ex);
                }
            }
        }
        table = t;
        logger.info("Loaded " + t.rows.size() + " PSM rows, version " + getPSMVersion() + ", from " + path);
    }

    private static void parseLine(Table t, String line) {
        String[] f = line.split(",", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        if (f[0].equalsIgnoreCase("#classification")) {
            if (f.length < 2) {
                throw new IllegalArgumentException("classification has no text");
            }
            t.classification = f[1];
        } else if (f[0].equalsIgnoreCase("#version")) {
            if (f.length != 3) {
                throw new IllegalArgumentException("expected #version,MAJOR,MINOR");
            }
            t.major = Integer.parseInt(f[1]);
            t.minor = Integer.parseInt(f[2]);
        } else if (!f[0].startsWith("#")) {
            if (f.length != FIELD_COUNT) {
                throw new IllegalArgumentException("expected " + FIELD_COUNT + " fields, found " + f.length);
            }
            for (int i = 0; i < FIRST_VALUE; i++) {
                if (f[i].isEmpty()) {
                    throw new IllegalArgumentException("empty name in field " + (i + 1));
                }
            }
            Row r = new Row();
            r.platformType = f[0];
            r.platformName = f[1];
            r.sourceType = f[2];
            r.sourceName = f[3];
            r.modeType = f[4];
            r.key = new ModeKey(f[1], f[3], f[5]);
            for (int i = FIRST_VALUE; i < FIELD_COUNT; i++) {
                r.values[i - FIRST_VALUE] = Double.parseDouble(f[i]);
            }
            if (t.rows.put(r.key, r) != null) {
                throw new IllegalArgumentException("repeated row " + f[1] + "|" + f[3] + "|" + f[5]);
            }
        }
    }

    /** @return the classification text of the table (empty when none was loaded) */
    public static String getClassification() {
        return table.classification;
    }

    /** @return the table's major version */
    public static int getPSMMajorVersion() {
        return table.major;
    }

    /** @return the table's minor version */
    public static int getPSMMinorVersion() {
        return table.minor;
    }

    /** @return the table's version, "major.minor" */
    public static String getPSMVersion() {
        Table t = table;
        return t.major + "." + t.minor;
    }

    /** @return the platform types, in table order */
    public static List<String> getPlatformTypeList() {
        Set<String> s = new LinkedHashSet<>();
        for (Row r : table.rows.values()) {
            s.add(r.platformType);
        }
        return new ArrayList<>(s);
    }

    /**
     * @param type a platform type
     * @return the platform names of that type, in table order
     */
    public static List<String> getPlatformNameList(String type) {
        Set<String> s = new LinkedHashSet<>();
        for (Row r : table.rows.values()) {
            if (r.platformType.equals(type)) {
                s.add(r.platformName);
            }
        }
        return new ArrayList<>(s);
    }

    /**
     * @param platformName a platform name
     * @return the source types of that platform, in table order
     */
    public static List<String> getSourceTypeList(String platformName) {
        Set<String> s = new LinkedHashSet<>();
        for (Row r : table.rows.values()) {
            if (r.platformName.equals(platformName)) {
                s.add(r.sourceType);
            }
        }
        return new ArrayList<>(s);
    }

    /**
     * @param platformName a platform name
     * @param sourceType a source type
     * @return the names of that platform's sources of that type, in table order
     */
    public static List<String> getSourceNameList(String platformName, String sourceType) {
        Set<String> s = new LinkedHashSet<>();
        for (Row r : table.rows.values()) {
            if (r.platformName.equals(platformName) && r.sourceType.equals(sourceType)) {
                s.add(r.sourceName);
            }
        }
        return new ArrayList<>(s);
    }

    /**
     * @param platformName a platform name
     * @param sourceName a source name
     * @return the keys of that source's modes on that platform, in table order
     */
    public static Set<ModeKey> getModesTypeList(String platformName, String sourceName) {
        Set<ModeKey> s = new LinkedHashSet<>();
        for (Row r : table.rows.values()) {
            if (r.platformName.equals(platformName) && r.sourceName.equals(sourceName)) {
                s.add(r.key);
            }
        }
        return s;
    }

    /**
     * @param key a mode key (null gives "")
     * @return its mode name
     */
    public static String getModeName(ModeKey key) {
        return (key == null) ? "" : key.modeName;
    }

    /**
     * @param key a mode key
     * @return the mode type of its row, or "" when the key is null or not in the table
     */
    public static String getModeType(ModeKey key) {
        Row r = (key == null) ? null : table.rows.get(key);
        return (r == null) ? "" : r.modeType;
    }

    /**
     * Copies a row into a mode: name, type, every value (the pulse interval from seconds) and the
     * PSM name "platformName|sourceName|modeName". The mode's times are not changed. A null key or
     * one not in the table leaves the mode as it is.
     *
     * @param key the row's key
     * @param mode the mode to fill
     */
    public static void setDefaultsForMode(ModeKey key, Mode mode) {
        assert mode != null : "ModeTable.setDefaultsForMode: null mode";
        Row r = (key == null) ? null : table.rows.get(key);
        if (r == null) {
            logger.warn("No PSM row for mode key " + key);
            return;
        }
        double[] v = r.values;
        mode.setName(key.modeName);
        mode.setType(r.modeType);
        mode.setPSMName(key.platformName + "|" + key.sourceName + "|" + key.modeName);
        mode.setActiveTime(v[0]);
        mode.setDepthOffset(v[1]);
        mode.setSourceLevel(v[2]);
        mode.setLowFrequency(v[3]);
        mode.setHighFrequency(v[4]);
        mode.setPulseInterval(new Duration(Math.round(v[5] * 1000.0)));
        mode.setPulseLength(v[6]);
        mode.setHorizontalBeamWidth(v[7]);
        mode.setVerticalBeamWidth(v[8]);
        mode.setDepthElAngle(v[9]);
        mode.setRelativeBeamAngle(v[10]);
        mode.setRadius(v[11]);
    }

    /**
     * Replaces a source's modes with one defaulted mode per row of that source name on that
     * platform name (over the platform's span), and sets the source's type from the table. A
     * source not in the table is left with no modes.
     *
     * @param source the source (its name chooses the rows)
     * @param platform its platform (its name chooses the rows; its span times the modes)
     */
    public static void setDefaultsForSourceName(Source source, Platform platform) {
        assert source != null && platform != null : "ModeTable.setDefaultsForSourceName: null argument";
        List<Mode> modes = source.getModesRaw();
        modes.clear();
        for (Row r : table.rows.values()) {
            if (r.platformName.equals(platform.getName()) && r.sourceName.equals(source.getName())) {
                source.setType(r.sourceType);
                Mode m = new Mode(platform.getStartTime(), platform.getDuration());
                setDefaultsForMode(r.key, m);
                m.setPSMid(platform.getId() + "|" + source.getId() + "|" + m.getName());
                modes.add(m);
            }
        }
        if (modes.isEmpty()) {
            logger.debug("No PSM rows for source " + source.getName() + " on " + platform.getName());
        }
    }

    /**
     * Replaces a platform's sources with one source per source name of that platform name in the
     * table (in table order, each with a new id and its defaulted modes), then renews the PSM ids
     * and names. A platform not in the table is left with no sources.
     *
     * @param platform the platform (its name chooses the rows)
     */
    public static void setDefaultsForPlatformName(Platform platform) {
        assert platform != null : "ModeTable.setDefaultsForPlatformName: null platform";
        List<Source> sources = platform.getSourcesRaw();
        sources.clear();
        Set<String> names = new LinkedHashSet<>();
        for (Row r : table.rows.values()) {
            if (r.platformName.equals(platform.getName())) {
                names.add(r.sourceName);
            }
        }
        for (String name : names) {
            Source s = new Source();
            s.setName(name);
            platform.checkAndUpdateSourceID(s);
            setDefaultsForSourceName(s, platform);
            sources.add(s);
        }
        platform.updatePSMID();
    }

    /**
     * Finds a mode's row by its PSM name ("platformName|sourceName|modeName").
     *
     * @param mode a mode
     * @return a copy of the mode holding its row's values (its times kept), or the mode itself
     *         when its row is not in the table
     */
    public static Mode getDefaultsForMode(Mode mode) {
        assert mode != null : "ModeTable.getDefaultsForMode: null mode";
        String[] names = mode.getPSMName().split("\\|", -1);
        ModeKey key = (names.length == 3) ? new ModeKey(names[0], names[1], names[2]) : null;
        if (key == null || !table.rows.containsKey(key)) {
            return mode;
        }
        Mode copy = mode.copy();
        setDefaultsForMode(key, copy);
        return copy;
    }
}
