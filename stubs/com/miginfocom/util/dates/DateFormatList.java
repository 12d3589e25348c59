/*
 * Stand-in for the calendar component used by TimeLineChart: the date format of a header row.
 */
package com.miginfocom.util.dates;

import java.util.Locale;

/**
 * The date format of a header row. Only kept.
 */
public class DateFormatList {
    private final String pattern;
    private final Locale locale;

    /**
     * @param pattern the date format pattern
     * @param locale the locale of the format, or null for the default one
     */
    public DateFormatList(final String pattern, final Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
    }
}
