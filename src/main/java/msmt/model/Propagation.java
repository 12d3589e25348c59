package msmt.model;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The propagation model of one mode: spherical spreading, whose transmission loss depends on the
 * range only.
 */
public class Propagation {
    private static final Logger logger = LogManager.getLogger(Propagation.class);
    private static final double MIN_RANGE = 1.0;

    private final Mode mode;

    /**
     * @param mode the mode this model serves
     */
    public Propagation(Mode mode) {
        assert mode != null : "Propagation: null mode";
        this.mode = mode;
    }

    /**
     * @param mode a mode
     * @return the mean of its low and high frequencies
     */
    public static double getMeanFrequency(Mode mode) {
        assert mode != null : "Propagation.getMeanFrequency: null mode";
        return (mode.getLowFrequency() + mode.getHighFrequency()) / 2.0;
    }

    /**
     * @param range the range from the source in metres; ranges under 1 m count as 1 m
     * @return the transmission loss in dB, 20 log10(range)
     */
    public double getTransmissionLoss(double range) {
        double loss = 20.0 * Math.log10(Math.max(range, MIN_RANGE));
        if (logger.isTraceEnabled()) {
            logger.trace(mode.getPSMName() + ": loss " + loss + " dB at " + range + " m");
        }
        return loss;
    }
}
