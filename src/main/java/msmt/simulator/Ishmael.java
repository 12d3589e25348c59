package msmt.simulator;

import java.io.PrintStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The report of a simulation: one line per check or event, prefixed {@code INFO: },
 * {@code WARNING: } or {@code ERROR: }, and the count of errors. Each line is flushed as it is
 * written, so the report is complete even when the stream is never closed.
 */
public class Ishmael {
    private static final Logger logger = LogManager.getLogger(Ishmael.class);

    private final PrintStream out;
    private int errorCount;
    private String firstError;

    /**
     * @param out where the report lines go
     */
    public Ishmael(PrintStream out) {
        assert out != null : "Ishmael: null stream";
        this.out = out;
    }

    /** @param message an information line */
    public synchronized void info(String message) {
        write("INFO: ", message);
    }

    /** @param message a warning line: worth reading, but it does not fail the check */
    public synchronized void warning(String message) {
        write("WARNING: ", message);
    }

    /** @param message an error line; it is counted */
    public synchronized void error(String message) {
        errorCount++;
        if (firstError == null) {
            firstError = message;
        }
        write("ERROR: ", message);
    }

    /** @return the number of error lines written */
    public synchronized int getErrorCount() {
        return errorCount;
    }

    /** @return the text of the first error line, or null when there was none */
    public synchronized String getFirstError() {
        return firstError;
    }

    /** Closes the stream. */
    public synchronized void close() {
        out.close();
    }

    private void write(String prefix, String message) {
        logger.debug(prefix + message);
        out.println(prefix + message);
        out.flush();
    }
}
