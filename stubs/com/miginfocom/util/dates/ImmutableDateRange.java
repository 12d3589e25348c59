/*
 * Stand-in for the calendar component used by TimeLineChart: a range of time that cannot change.
 */
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A range of time in milliseconds that cannot change, with an inclusive end as in
 * {@link DateRange}.
 */
public class ImmutableDateRange {
    private final long startMillis;
    private final long endMillis;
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
    public ImmutableDateRange(final Date start, final Date end, final boolean endExclusive, final TimeZone timeZone, final Locale locale) {
        assert start != null && end != null : "ImmutableDateRange: null start or end";
        this.startMillis = start.getTime();
        this.endMillis = endExclusive ? end.getTime() - 1L : end.getTime();
        this.timeZone = timeZone;
        this.locale = locale;
    }

    /**
     * Copies a changeable range.
     *
     * @param range the range to copy
     */
    public ImmutableDateRange(final DateRange range) {
        assert range != null : "ImmutableDateRange: null range";
        this.startMillis = range.getStartMillis();
        this.endMillis = range.getEndMillis();
        this.timeZone = null;
        this.locale = null;
    }

    /**
     * @return the first millisecond of the range
     */
    public long getStartMillis() {
        return startMillis;
    }

    /**
     * @return the last millisecond of the range (inclusive end)
     */
    public long getEndMillis() {
        return endMillis;
    }
}
