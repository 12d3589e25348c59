/*
 * Stand-in for the calendar component used by TimeLineChart: a two-colour gradient paint.
 */
package com.miginfocom.util.gfx;

import java.awt.Color;
import java.awt.GradientPaint;

/**
 * A two-colour gradient at an angle. Painted as a plain gradient over a unit length in that
 * direction; the other settings are only kept.
 */
public class ShapeGradientPaint extends GradientPaint {
    private final int repeats;
    private final float middle;

    /**
     * @param startColor colour at the start of the gradient
     * @param endColor colour at the end of the gradient
     * @param angle direction of the gradient in degrees
     * @param repeats how many times the gradient repeats over a shape (kept)
     * @param middle where the middle of the gradient lies, as a fraction of the shape (kept)
     * @param cyclic true to repeat the gradient past its end
     */
    public ShapeGradientPaint(final Color startColor, final Color endColor, final float angle, final int repeats, final float middle,
            final boolean cyclic) {
        super(0f, 0f, startColor, (float) Math.cos(Math.toRadians(angle)), (float) Math.sin(Math.toRadians(angle)), endColor, cyclic);
        this.repeats = repeats;
        this.middle = middle;
    }
}
