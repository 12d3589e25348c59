package msmt.simulator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import msmt.model.Scenario;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * The application task that runs a simulation of a scenario: for a Monte Carlo run it first
 * randomizes the platforms; it preloads the species from {@code <data>/<area>/Species} and the
 * propagation, validates, runs the engine and writes the report to {@code <event>.log} and the
 * rows to {@code <event>.csv} in the project directory. With date output (the default) the task's
 * creation time is in the names, {@code <event>_yyyyMMdd_HHmmssSSS.log}; tasks made in the same
 * millisecond get successive milliseconds, so their names differ. It posts messages and progress,
 * and stops when cancelled, closing its files.
 * <p>
 * The task works on its own copy of the scenario, taken when it is made, so the run neither sees
 * nor makes changes to the scenario the caller passed.
 */
public class Starbuck extends Task<Object, Void> {
    private static final Logger logger = LogManager.getLogger(Starbuck.class);
    /** The last creation stamp handed out, so that no two tasks share one. */
    private static final AtomicLong lastStamp = new AtomicLong();

    private final String projectDir;
    private final String dataDir;
    private final Scenario scene;
    private final boolean monteCarlo;
    private final long created;
    private boolean logOutput = true;
    private boolean csvOutput = true;
    private boolean dateOutput = true;

    /**
     * @param app the application
     * @param projectDir the folder the log and CSV are written to
     * @param dataDir the data directory, which holds the area's species folder
     * @param scene the scenario to run (the task copies it)
     * @param monteCarlo true to randomize the platforms before the run
     */
    public Starbuck(Application app, String projectDir, String dataDir, Scenario scene, boolean monteCarlo) {
        super(app);
        assert projectDir != null && dataDir != null && scene != null : "Starbuck: null argument";
        this.projectDir = projectDir;
        this.dataDir = dataDir;
        this.scene = scene.deepCopy();
        this.monteCarlo = monteCarlo;
        long now = System.currentTimeMillis();
        this.created = lastStamp.updateAndGet(last -> Math.max(last + 1, now));
    }

    /** @param flag true to write the report to the log file (on by default) */
    public void doLogOutput(boolean flag) {
        logOutput = flag;
    }

    /** @param flag true to write the CSV file (on by default) */
    public void doCSVOutput(boolean flag) {
        csvOutput = flag;
    }

    /** @param flag true to put the task's creation time in the file names (on by default) */
    public void doDateOutput(boolean flag) {
        dateOutput = flag;
    }

    /** @return the scenario's event name */
    public String getEventName() {
        return scene.getEventName();
    }

    @Override
    protected Object doInBackground() throws Exception {
        String event = getEventName();
        if (event == null || event.trim().isEmpty()) {
            throw new Exception("The scenario has no event name to name its output files");
        }
        String label = (monteCarlo ? "Monte Carlo run " : "Run ") + event;
        setMessage(label + " starting");
        setProgress(0f);

        PrintStream log = null;
        PrintStream csv = null;
        File csvFile = fileFor(".csv");
        try {
            log = logOutput ? open(fileFor(".log")) : new PrintStream(OutputStream.nullOutputStream());
            Ishmael report = new Ishmael(log);
            report.info("Event " + event + (monteCarlo ? ", Monte Carlo run" : "") + ", task created "
                    + new Date(created));
            report.info("Scenario start " + scene.getStartTime() + ", duration " + scene.getDuration() + ", area "
                    + scene.getOpAreaNameFromXML());

            if (monteCarlo) {
                setMessage(label + ": randomizing platforms");
                scene.randomizePlatforms();
                report.info("Platforms randomized");
            }
            preload(report);
            setProgress(0.1f);

            Moby moby = new Moby(scene, report);
            setMessage(label + ": validating");
            if (!moby.validateOnly()) {
                throw new Exception("Validation of " + event + " failed: " + report.getFirstError());
            }

            setMessage(label + ": running");
            csv = csvOutput ? open(csvFile) : new PrintStream(OutputStream.nullOutputStream());
            boolean done = moby.run(csv, f -> setProgress(0.1f + 0.9f * (float) Math.min(1.0, f)), this::isCancelled);
            if (csv.checkError()) {
                throw new IOException("Error writing " + csvFile.getPath());
            }
            if (!done) {
                setMessage(label + " cancelled");
                return null;
            }
            if (csvOutput) {
                report.info("Rows written to " + csvFile.getPath());
            }
            setMessage(label + " complete");
            return null;
        } finally {
            if (csv != null) {
                csv.close();
            }
            if (log != null) {
                log.close();
            }
        }
    }

    /** Preloads the species and the propagation, reporting a failure and throwing it with its cause. */
    private void preload(Ishmael report) throws Exception {
        String folder = dataDir + File.separator + scene.getOpAreaNameFromXML() + File.separator + "Species";
        setMessage("Loading species of " + getEventName());
        try {
            scene.preloadSpecies(folder);
        } catch (Exception ex) {
            String msg = "Cannot load the species of " + getEventName() + " from " + folder + ": " + ex.getMessage();
            report.error(msg);
            throw new Exception(msg, ex);
        }
        report.info("Species loaded from " + folder);
        setProgress(0.05f);
        try {
            scene.preloadPropagation(new File(projectDir));
        } catch (Exception ex) {
            String msg = "Cannot set up the propagation of " + getEventName() + ": " + ex.getMessage();
            report.error(msg);
            throw new Exception(msg, ex);
        }
        report.info("Propagation set up");
    }

    /** @return the output file of the extension, named after the event (and the creation time) */
    private File fileFor(String extension) {
        String name = getEventName().trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        if (dateOutput) {
            name += "_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date(created));
        }
        return new File(projectDir, name + extension);
    }

    private static PrintStream open(File f) throws IOException {
        try {
            logger.info("Writing " + f.getPath());
            return new PrintStream(new BufferedOutputStream(new FileOutputStream(f)), false, StandardCharsets.UTF_8);
        } catch (FileNotFoundException ex) {
            throw new IOException("Cannot write " + f.getPath() + ": " + ex.getMessage(), ex);
        }
    }
}
