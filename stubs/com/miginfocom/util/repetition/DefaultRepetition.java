/*
 * Stand-in for the calendar component used by TimeLineChart: how a header decoration repeats.
 */
package com.miginfocom.util.repetition;

/**
 * How a decoration repeats over the cells of a header row. Only kept.
 */
public class DefaultRepetition {
    private final int offset;
    private final int interval;
    private final Integer count;
    private final Integer length;

    /**
     * @param offset index of the first cell decorated
     * @param interval number of cells from one decorated cell to the next
     * @param count number of repeats, or null for no limit
     * @param length number of cells each repeat covers, or null for one
     */
    public DefaultRepetition(final int offset, final int interval, final Integer count, final Integer length) {
        this.offset = offset;
        this.interval = interval;
        this.count = count;
        this.length = length;
    }
}
