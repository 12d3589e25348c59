/*
 * Stand-in for the calendar component used by TimeLineChart: an exception to the drawing of grid
 * lines (not a Java exception).
 */
package com.miginfocom.calendar.grid;

/**
 * A rule that changes how some grid lines of a header are drawn.
 */
public interface GridLineException {
}
