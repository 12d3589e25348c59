/*
 * Stand-in for the calendar component used by TimeLineChart: a changeable range of time.
 */
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A changeable range of time in milliseconds. The end is kept inclusive: it is the last
 * millisecond inside the range. Wherever an end is given, a flag tells whether that end is
 * exclusive (the first millisecond after the range), in which case one millisecond is taken off.
 */
public class DateRange {
    private long startMillis;
    private long endMillis;
    private final TimeZone timeZone;
    private final Locale locale;

    /**
     * @param start first millisecond of the range
     * @param end end of the range
     * @param endExclusive true when end is the first millisecond after the range, false when it is
     *        the last millisecond inside it
     * @param timeZone time zone of the range (kept)
     * @param locale locale of the range (kept)
     */
    public DateRange(final Date start, final Date end, final boolean endExclusive, final TimeZone timeZone, final Locale locale) {
        assert start != null && end != null : "DateRange: null start or end";
        this.startMillis = start.getTime();
        this.endMillis = endExclusive ? end.getTime() - 1L : end.getTime();
        this.timeZone = timeZone;
        this.locale = locale;
    }

    /**
     * @return the first millisecond of the range
     */
    public long getStartMillis() {
        return startMillis;
    }

    /**
     * Moves the start; the end stays where it is.
     *
     * @param millis the new first millisecond of the range
     */
    public void setStartMillis(final long millis) {
        startMillis = millis;
    }

    /**
     * @return the last millisecond of the range (inclusive end)
     */
    public long getEndMillis() {
        return endMillis;
    }

    /**
     * Moves the end; the start stays where it is.
     *
     * @param millis the new end
     * @param endExclusive true when millis is the first millisecond after the range, false when it
     *        is the last millisecond inside it
     */
    public void setEndMillis(final long millis, final boolean endExclusive) {
        endMillis = endExclusive ? millis - 1L : millis;
    }

    /**
     * @param endExclusive true to count from the start up to the end millisecond, leaving the end
     *        millisecond out (end - start); false to count the end millisecond too (end - start + 1)
     * @param absolute true to return the size of the span even when the end lies before the start
     * @return the number of milliseconds the range spans
     */
    public long getMillisSpanned(final boolean endExclusive, final boolean absolute) {
        final long span = endMillis - startMillis + (endExclusive ? 0L : 1L);
        return absolute ? Math.abs(span) : span;
    }
}
