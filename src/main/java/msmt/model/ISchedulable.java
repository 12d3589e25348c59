package msmt.model;

import java.util.Date;

import msmt.utils.Duration;

/**
 * An element of the scenario that runs over a span of time: the scenario itself, its platforms,
 * their sources and their modes.
 */
public interface ISchedulable {

    /** @return the PSM id that names this element in the timeline and the launch lists */
    String getPSMid();

    /** @return the start of the span */
    Date getStartTime();

    /** @param start the start of the span */
    void setStartTime(Date start);

    /** @return the length of the span */
    Duration getDuration();

    /** @param duration the length of the span */
    void setDuration(Duration duration);

    /** @return true when the span follows the parent's */
    boolean usesParentTimeSpan();

    /** @param flag true to make the span follow the parent's */
    void setUsesParentTimeSpan(boolean flag);

    /**
     * @param millis a time in milliseconds
     * @return true when the time lies in [start, start + duration)
     */
    boolean isInsideDuration(long millis);
}
