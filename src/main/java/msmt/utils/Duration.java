package msmt.utils;

/**
 * A time span in milliseconds. Its text form is HH:mm:ss, with a leading day count ("2d 01:00:00")
 * when the span is one day or longer; DurationFormatter reads the same form back.
 */
public class Duration implements Comparable<Duration> {
    private static final long MS_PER_DAY = 86400000L;
    private final long duration;

    /**
     * @param millis the span in milliseconds
     */
    public Duration(long millis) {
        this.duration = millis;
    }

    /**
     * @return the span in milliseconds
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the span in seconds
     */
    public double getAsSeconds() {
        return duration / 1000.0;
    }

    @Override
    public int compareTo(Duration other) {
        return Long.compare(duration, other.duration);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Duration) && ((Duration) obj).duration == duration;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(duration);
    }

    /**
     * @return HH:mm:ss, with "Nd " in front when the span is a day or more
     */
    @Override
    public String toString() {
        long secs = duration / 1000L;
        long days = duration / MS_PER_DAY;
        String time = String.format("%02d:%02d:%02d", (secs / 3600) % 24, (secs / 60) % 60, secs % 60);
        return (days > 0) ? days + "d " + time : time;
    }
}
