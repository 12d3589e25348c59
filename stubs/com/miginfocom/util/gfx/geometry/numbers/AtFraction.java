/*
 * Stand-in for the calendar component used by TimeLineChart: a position as a fraction.
 */
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A position as a fraction of the reference size (0 start, 0.5 middle, 1 end). Only kept.
 */
public class AtFraction {
    private final float fraction;

    /**
     * @param fraction the fraction of the reference size
     */
    public AtFraction(final float fraction) {
        this.fraction = fraction;
    }
}
