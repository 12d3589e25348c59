/*
 * Stand-in for the calendar component used by TimeLineChart: a position or size in pixels.
 */
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A number of pixels from the start (left or top) of the reference. Only kept.
 */
public class AtStart {
    private final int pixels;

    /**
     * @param pixels the number of pixels
     */
    public AtStart(final int pixels) {
        this.pixels = pixels;
    }
}
