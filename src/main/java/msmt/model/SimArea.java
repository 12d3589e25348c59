package msmt.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.bbn.openmap.geo.Geo;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import rangeware.util.point.ITangentialPoint;
import rangeware.util.point.Origin;
import rangeware.util.point.SettableRangePointSupport;

/**
 * An operational area of the data directory: its name, the origin of its tangent plane and its
 * limits. The areas are listed in SimArea.csv, one {@code name,originLatitude,originLongitude,opsLimit}
 * line each ({@code #} lines are comments); an area's limits are the files in
 * {@code <data>/<name>/Limits/}, each a polygon of {@code latitude,longitude} lines, named by the
 * file name without extension. {@code opsLimit} names the area's operational limit.
 */
public class SimArea {
    private static final Logger logger = LogManager.getLogger(SimArea.class);
    private static final String SIMAREA_FILE = "SimArea.csv";
    private static final String LIMITS_FOLDER = "Limits";

    private static volatile List<SimArea> simAreas = Collections.emptyList();

    private final String areaName;
    private final double originLatitude;
    private final double originLongitude;
    private final String opsLimitName;
    private final List<Limits> limitsList = new ArrayList<>();

    /**
     * A blank area (empty name, no limits), held by a new scenario until an area is chosen.
     */
    public SimArea() {
        this("", 0d, 0d, "");
    }

    private SimArea(String name, double originLat, double originLon, String opsLimit) {
        this.areaName = name;
        this.originLatitude = originLat;
        this.originLongitude = originLon;
        this.opsLimitName = opsLimit;
    }

    /**
     * Replaces the list of areas with those of the data directory's SimArea.csv. A malformed line
     * is skipped, as is a limit file that cannot be read (both logged).
     *
     * @param dataDir the data directory
     * @return false when SimArea.csv is missing or unreadable (the list is then empty)
     */
    public static boolean loadSimAreas(String dataDir) {
        assert dataDir != null : "SimArea.loadSimAreas: null data directory";
        simAreas = Collections.emptyList();
        File file = new File(dataDir, SIMAREA_FILE);
        if (!file.isFile()) {
            logger.warn("SimArea file not found: " + file.getPath());
            return false;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            logger.warn("Cannot read " + file.getPath(), ex);
            return false;
        }
        List<SimArea> areas = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            try {
                if (f.length != 4 || f[0].trim().isEmpty()) {
                    throw new NumberFormatException("expected name,originLatitude,originLongitude,opsLimit");
                }
                SimArea area = new SimArea(f[0].trim(), Double.parseDouble(f[1].trim()),
                        Double.parseDouble(f[2].trim()), f[3].trim());
                area.loadLimits(new File(new File(dataDir, area.areaName), LIMITS_FOLDER));
                areas.add(area);
            } catch (NumberFormatException ex) {
                logger.warn(file.getPath() + " line " + (i + 1) + " skipped: " + ex.getMessage());
            }
        }
        simAreas = Collections.unmodifiableList(areas);
        logger.info("Loaded " + areas.size() + " areas from " + file.getPath());
        return true;
    }

    private void loadLimits(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            logger.warn("No limits folder " + folder.getPath());
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isFile() || f.getName().startsWith(".")) {
                continue;
            }
            try {
                limitsList.add(readLimits(f));
            } catch (IOException ex) {
                logger.warn("Limit file skipped: " + ex.getMessage());
            }
        }
        if (!checkOpsLimitsFound()) {
            logger.warn("Area " + areaName + ": ops limit " + opsLimitName + " not found in " + folder.getPath());
        }
    }

    private static Limits readLimits(File f) throws IOException {
        List<Geo> points = new ArrayList<>();
        try (BufferedReader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] ll = line.split(",");
                try {
                    if (ll.length != 2) {
                        throw new NumberFormatException("expected latitude,longitude");
                    }
                    points.add(new Geo(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
                } catch (NumberFormatException ex) {
                    throw new IOException(f.getPath() + " line " + number + ": " + ex.getMessage(), ex);
                }
            }
        }
        if (points.size() < 3) {
            throw new IOException(f.getPath() + ": a polygon needs three points");
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return new Limits(dot > 0 ? name.substring(0, dot) : name, points);
    }

    /** @return the areas loaded last, in file order (read only) */
    public static List<SimArea> getSimAreaList() {
        return simAreas;
    }

    /**
     * @param name an area name
     * @return the loaded area of that name, or null when there is none
     */
    public static SimArea get(String name) {
        for (SimArea a : simAreas) {
            if (a.areaName.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** @return the area's name (empty for a blank area) */
    public String getAreaName() {
        return areaName;
    }

    /** @return the area's limits, sorted by file name (read only) */
    public List<Limits> getLimitsList() {
        return Collections.unmodifiableList(limitsList);
    }

    /**
     * @return the operational limit named in SimArea.csv, or {@link Limits#root} when its file was
     *         not loaded (see {@link #checkOpsLimitsFound()})
     */
    public Limits getOpsLimits() {
        return getLimitByName(opsLimitName);
    }

    /** @return true when the operational limit's file was loaded, or the area names none (blank area) */
    public boolean checkOpsLimitsFound() {
        if (opsLimitName.isEmpty()) {
            return true;
        }
        for (Limits l : limitsList) {
            if (l.getName().equals(opsLimitName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param name a limit name
     * @return the area's limit of that name, else {@link Limits#root}
     */
    public Limits getLimitByName(String name) {
        for (Limits l : limitsList) {
            if (l.getName().equals(name)) {
                return l;
            }
        }
        return Limits.root;
    }

    /**
     * @param g a point
     * @return its position in metres east (x) and north (y) of the area's origin
     */
    public ITangentialPoint getXYZ(Geo g) {
        assert g != null : "SimArea.getXYZ: null point";
        SettableRangePointSupport p = new SettableRangePointSupport();
        p.setOrigin(new Origin(originLatitude, originLongitude, 0d));
        p.setLatLonAltitudePoint(g.getLatitude(), g.getLongitude(), 0d);
        return p;
    }

    /**
     * @param points polygon points
     * @return their x values (metres east of the origin) as a space-separated MATLAB list
     */
    public String getBoundsXList(List<Geo> points) {
        return boundsList(points, true);
    }

    /**
     * @param limitName a limit name ({@link Limits#root} when the area lacks it)
     * @return the limit's x values as a space-separated MATLAB list
     */
    public String getBoundsXList(String limitName) {
        return boundsList(getLimitByName(limitName).getGeoList(), true);
    }

    /**
     * @param points polygon points
     * @return their y values (metres north of the origin) as a space-separated MATLAB list
     */
    public String getBoundsYList(List<Geo> points) {
        return boundsList(points, false);
    }

    /**
     * @param limitName a limit name ({@link Limits#root} when the area lacks it)
     * @return the limit's y values as a space-separated MATLAB list
     */
    public String getBoundsYList(String limitName) {
        return boundsList(getLimitByName(limitName).getGeoList(), false);
    }

    private String boundsList(List<Geo> points, boolean x) {
        assert points != null : "SimArea: null bounds list";
        StringBuilder buf = new StringBuilder();
        for (Geo g : points) {
            ITangentialPoint p = getXYZ(g);
            if (buf.length() > 0) {
                buf.append(' ');
            }
            buf.append(String.format(Locale.ROOT, "%.0f", x ? p.getX() : p.getY()));
        }
        return buf.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof SimArea) && ((SimArea) obj).areaName.equals(areaName);
    }

    @Override
    public int hashCode() {
        return areaName.hashCode();
    }

    /** @return the area's name (folder paths are built with it) */
    @Override
    public String toString() {
        return areaName;
    }
}
