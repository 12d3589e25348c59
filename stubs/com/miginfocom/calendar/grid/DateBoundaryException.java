/*
 * Stand-in for the calendar component used by TimeLineChart: a grid line rule for date
 * boundaries.
 */
package com.miginfocom.calendar.grid;

/**
 * Marks the grid lines that fall on date boundaries. Only kept.
 */
public class DateBoundaryException implements GridLineException {
}
