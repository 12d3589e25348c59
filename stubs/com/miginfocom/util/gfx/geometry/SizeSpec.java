/*
 * Stand-in for the calendar component used by TimeLineChart: the size bounds of a row.
 */
package com.miginfocom.util.gfx.geometry;

/**
 * The least, greatest and preferred size of a row, in pixels. Only kept.
 */
public class SizeSpec {
    private final int min;
    private final int max;
    private final int preferred;

    /**
     * @param min least size
     * @param max greatest size
     * @param preferred preferred size
     */
    public SizeSpec(final int min, final int max, final int preferred) {
        this.min = min;
        this.max = max;
        this.preferred = preferred;
    }
}
