/*
 * Stand-in for the calendar component used by TimeLineChart: a position or size in pixels.
 */
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A number of pixels from the end (right or bottom) of the reference. Only kept.
 */
public class AtEnd {
    private final int pixels;

    /**
     * @param pixels the number of pixels
     */
    public AtEnd(final int pixels) {
        this.pixels = pixels;
    }
}
