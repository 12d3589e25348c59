package msmt.simulator;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;

import com.bbn.openmap.geo.Geo;

import msmt.model.Animat;
import msmt.model.Limits;
import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Propagation;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.Species;
import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackPointGenerator;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The simulation engine. It checks a preloaded scenario ({@link #validateOnly()}) and runs it
 * ({@link #run(PrintStream, DoubleConsumer, BooleanSupplier)}): the run steps through the
 * scenario in one-second steps; a mode pings at its start and every pulse interval after it
 * while its span covers the time (once, at its start, when the interval is zero); at each ping
 * the platform's position and the animats' positions of that second are taken, and every animat
 * within the mode's radius gets one CSV row (see {@link #CSV_HEADER}).
 */
public class Moby {
    private static final Logger logger = LogManager.getLogger(Moby.class);

    /**
     * The CSV header line: seconds from the scenario start, platform PSM id, mode PSM name,
     * species name, animat number (1-based), range in metres, received level in dB (source level
     * less the transmission loss at that range).
     */
    public static final String CSV_HEADER = "time_s,platform,mode,species,animat,range_m,received_level_dB";

    private static final long STEP_MILLIS = 1000L;

    private final Scenario scene;
    private final Ishmael report;

    /** A mode with the platform that carries it. */
    private static class Emitter {
        final Platform platform;
        final Mode mode;
        final Propagation propagation;

        Emitter(Platform platform, Mode mode, Propagation propagation) {
            this.platform = platform;
            this.mode = mode;
            this.propagation = propagation;
        }
    }

    /**
     * @param scene the scenario, its species and propagation preloaded
     * @param report where the checks and the run summary are reported
     * @throws Exception when the species or the propagation of the scenario are not preloaded
     */
    public Moby(Scenario scene, Ishmael report) throws Exception {
        assert scene != null && report != null : "Moby: null argument";
        if (!scene.isSpeciesPreloaded()) {
            throw new Exception("The species of scenario " + scene.getEventName() + " are not preloaded");
        }
        if (!scene.isPropagationPreloaded()) {
            throw new Exception("The propagation of scenario " + scene.getEventName() + " is not preloaded");
        }
        for (Emitter e : emitters(scene)) {
            if (e.propagation == null) {
                throw new Exception("No propagation is preloaded for mode " + e.mode.getPSMid());
            }
        }
        this.scene = scene;
        this.report = report;
    }

    private static List<Emitter> emitters(Scenario scene) {
        List<Emitter> list = new ArrayList<>();
        for (Platform p : scene.getPlatformsRaw()) {
            for (Source s : p.getSourcesRaw()) {
                for (Mode m : s.getModesRaw()) {
                    list.add(new Emitter(p, m, scene.getPropagation(m)));
                }
            }
        }
        return list;
    }

    /**
     * Reports each check: the scenario validates, each platform's start point lies inside its
     * limit (way-point tracks are not checked), each species' positions cover the scenario
     * duration (a shortfall is a warning).
     *
     * @return false when a check found an error
     */
    public boolean validateOnly() {
        int errorsBefore = report.getErrorCount();
        report.info("Validating scenario " + scene.getEventName());
        try {
            scene.validate();
            report.info("Scenario platforms and time spans are valid");
        } catch (Exception ex) {
            report.error(ex.getMessage());
        }

        SimArea area = scene.getOperationalArea();
        for (Platform p : scene.getPlatformsRaw()) {
            if (p.getTrackDef().getTrackType() == TRACKTYPE.WAY_POINT) {
                report.info("Platform " + p.getPSMid() + " follows way points; start point not checked");
                continue;
            }
            Limits limit = p.getLimit(area);
            Geo start = p.getPositionAtTime(p.getStartTime(), area);
            String where = String.format(Locale.ROOT, "(%.5f, %.5f)", start.getLatitude(), start.getLongitude());
            if (limit.contains(start)) {
                report.info("Platform " + p.getPSMid() + " starts at " + where + " inside limit " + limit.getName());
            } else {
                report.error("Platform " + p.getPSMid() + " starts at " + where + " outside its limit " + limit.getName());
            }
        }

        int seconds = stepCount();
        for (Species s : scene.getAnimalsRaw()) {
            if (s.isFixed()) {
                report.info("Species " + s.getSpeciesName() + " (" + s + ") has fixed positions");
            } else if (s.getIterationCount() >= seconds) {
                report.info("Species " + s.getSpeciesName() + " (" + s + ") covers the " + seconds + " s of the scenario");
            } else {
                report.warning("Species " + s.getSpeciesName() + " (" + s + ") covers " + s.getIterationCount()
                        + " s of the " + seconds + " s of the scenario; its last positions stand for the rest");
            }
        }

        int errors = report.getErrorCount() - errorsBefore;
        report.info((errors == 0) ? "Validation passed" : "Validation failed with " + errors + " error(s)");
        return errors == 0;
    }

    /** @return the number of one-second steps in the scenario (a part second counts as a step) */
    private int stepCount() {
        return (int) ((scene.getDuration().getDuration() + STEP_MILLIS - 1) / STEP_MILLIS);
    }

    /**
     * Runs the scenario, writing the CSV header and one row per animat within a mode's radius at
     * each ping. Checks for cancellation before each step.
     *
     * @param csv where the rows go
     * @param progress told the done fraction (0 to 1) after each step
     * @param cancelled true when the run must stop; the thread's interruption stops it too
     * @return true when the run reached the scenario's end, false when it was cancelled
     */
    public boolean run(PrintStream csv, DoubleConsumer progress, BooleanSupplier cancelled) {
        assert csv != null && progress != null && cancelled != null : "Moby.run: null argument";
        List<Emitter> emitters = emitters(scene);
        List<Species> animals = scene.getAnimalsRaw();
        SimArea area = scene.getOperationalArea();
        long start = scene.getStartTime().getTime();
        long end = start + scene.getDuration().getDuration();
        int steps = stepCount();
        long pings = 0;
        long rows = 0;

        report.info("Run of " + scene.getEventName() + ": " + steps + " s, " + emitters.size() + " mode(s), "
                + animals.size() + " species");
        csv.println(CSV_HEADER);
        for (int step = 0; step < steps; step++) {
            if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
                report.warning("Run cancelled at " + step + " s after " + pings + " ping(s) and " + rows + " row(s)");
                return false;
            }
            long from = start + step * STEP_MILLIS;
            long to = Math.min(from + STEP_MILLIS, end);
            for (Emitter e : emitters) {
                for (long t = firstPing(e.mode, from); t < to && e.mode.isInsideDuration(t);
                        t = nextPing(e.mode, t)) {
                    pings++;
                    rows += ping(csv, e, area, animals, step, t, (t - start) / 1000.0);
                }
            }
            progress.accept((step + 1) / (double) steps);
        }
        report.info("Run complete: " + pings + " ping(s), " + rows + " row(s)");
        return true;
    }

    /** @return the first ping of the mode at or after the time, Long.MAX_VALUE when there is none */
    private static long firstPing(Mode m, long from) {
        long begin = m.getStartTime().getTime();
        long interval = m.getPulseInterval().getDuration();
        if (begin >= from) {
            return begin;
        }
        if (interval <= 0) {
            return Long.MAX_VALUE;
        }
        long k = (from - begin + interval - 1) / interval;
        return begin + k * interval;
    }

    /** @return the ping after the one at the time, Long.MAX_VALUE when the mode pings only once */
    private static long nextPing(Mode m, long t) {
        long interval = m.getPulseInterval().getDuration();
        return (interval <= 0) ? Long.MAX_VALUE : t + interval;
    }

    /**
     * Writes the rows of one ping.
     *
     * @param step the second of the scenario, which picks the animats' positions
     * @param t the ping's time
     * @param seconds the ping's time in seconds from the scenario start
     * @return the number of rows written
     */
    private static long ping(PrintStream csv, Emitter e, SimArea area, List<Species> animals, int step, long t,
            double seconds) {
        Geo source = e.platform.getPositionAtTime(new Date(t), area);
        double radius = e.mode.getRadius();
        double level = e.mode.getSourceLevel();
        String prefix = String.format(Locale.ROOT, "%.3f,%s,%s,", seconds, csvText(e.platform.getPSMid()),
                csvText(e.mode.getPSMName()));
        long rows = 0;
        for (Species s : animals) {
            String name = csvText(s.getSpeciesName());
            List<Animat> positions = s.getAnimats(step);
            for (int i = 0; i < positions.size(); i++) {
                Animat a = positions.get(i);
                double range = TrackPointGenerator.range(source, new Geo(a.getLat(), a.getLong()));
                if (range <= radius) {
                    csv.println(prefix + name + String.format(Locale.ROOT, ",%d,%.1f,%.2f", i + 1, range,
                            level - e.propagation.getTransmissionLoss(range)));
                    rows++;
                }
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace(e.mode.getPSMid() + " ping at " + seconds + " s: " + rows + " row(s)");
        }
        return rows;
    }

    /** @return the text as a CSV field, quoted when it holds a comma, a quote or a line break */
    private static String csvText(String text) {
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
