package msmt.utils;

import java.util.Date;
import java.util.Random;

/**
 * Random draws used to place and time platforms.
 */
public final class ModelUtils {
    private static final Random RANDOM = new Random();

    private ModelUtils() {
    }

    /**
     * @return a value from lo (inclusive) up to hi
     */
    public static double getRandomBetween(double lo, double hi) {
        return lo + RANDOM.nextDouble() * (hi - lo);
    }

    /**
     * @return a time inside the span that begins at start, in whole seconds from it as the time
     *         fields show them
     */
    public static Date getRandomTime(Date start, Duration span) {
        assert start != null && span != null : "ModelUtils.getRandomTime: null argument";
        long secs = Math.max(1L, span.getDuration() / 1000L);
        return new Date(start.getTime() + 1000L * (long) (RANDOM.nextDouble() * secs));
    }

    /**
     * @return a duration from 1 ms up to the limit
     */
    public static Duration getRandomDuration(Date start, Duration limit) {
        assert start != null && limit != null : "ModelUtils.getRandomDuration: null argument";
        long ms = Math.max(1L, limit.getDuration());
        return new Duration(1L + (long) (RANDOM.nextDouble() * (ms - 1L)));
    }
}
