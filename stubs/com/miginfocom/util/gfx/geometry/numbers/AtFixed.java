/*
 * Stand-in for the calendar component used by TimeLineChart: a position or size in pixels.
 */
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A number of pixels that is a fixed size. Only kept.
 */
public class AtFixed {
    private final int pixels;

    /**
     * @param pixels the number of pixels
     */
    public AtFixed(final int pixels) {
        this.pixels = pixels;
    }
}
