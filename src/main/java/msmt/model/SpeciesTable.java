package msmt.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The species table of the data directory (SpeciesTable.csv), held statically: one
 * {@code code,name} line per species, {@code #} lines are comments.
 */
public final class SpeciesTable {
    private static final Logger logger = LogManager.getLogger(SpeciesTable.class);

    private static volatile Map<Integer, SpeciesEntry> entries = Collections.emptyMap();

    private SpeciesTable() {
    }

    /**
     * A species code and its name.
     */
    public static class SpeciesEntry {
        private final int key;
        private final String name;

        /** A blank entry (code 0, no name), the "no species chosen" choice. */
        public SpeciesEntry() {
            this(0, "");
        }

        SpeciesEntry(int key, String name) {
            this.key = key;
            this.name = name;
        }

        /** @return the species code */
        public int getKey() {
            return key;
        }

        /** @return "code name", or "" for the blank entry */
        @Override
        public String toString() {
            return name.isEmpty() ? "" : key + " " + name;
        }
    }

    /**
     * Loads the table. On any failure the table is left empty.
     *
     * @param path the species table file
     * @throws Exception when the file is missing or unreadable, or a line is malformed or repeats
     *         a code (the message names the line number)
     */
    public static void loadDefaultTable(String path) throws Exception {
        assert path != null : "SpeciesTable.loadDefaultTable: null path";
        entries = Collections.emptyMap();
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("Species table not found: " + file.getPath());
        }
        Map<Integer, SpeciesEntry> map = new TreeMap<>();
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",", 2);
                try {
                    if (f.length != 2 || f[1].trim().isEmpty()) {
                        throw new IllegalArgumentException("expected code,name");
                    }
                    int code = Integer.parseInt(f[0].trim());
                    if (map.put(code, new SpeciesEntry(code, f[1].trim())) != null) {
                        throw new IllegalArgumentException("repeated code " + code);
                    }
                } catch (IllegalArgumentException ex) {
                    throw new Exception(file.getName() + " line " + number + ": " + ex.getMessage(), ex);
                }
            }
        }
        entries = Collections.unmodifiableMap(map);
        logger.info("Loaded " + map.size() + " species from " + path);
    }

    /** @return the entries, in code order (read only) */
    public static Collection<SpeciesEntry> getValues() {
        return entries.values();
    }

    /**
     * @param code a species code
     * @return its entry, or null when the table lacks it
     */
    public static SpeciesEntry lookUpEntry(int code) {
        return entries.get(code);
    }
}
