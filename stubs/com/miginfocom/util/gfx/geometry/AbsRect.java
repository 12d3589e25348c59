/*
 * Stand-in for the calendar component used by TimeLineChart: a rectangle placed inside another.
 */
package com.miginfocom.util.gfx.geometry;

import java.awt.Insets;

import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;

/**
 * A rectangle whose sides are placed relative to those of a reference rectangle. Only kept.
 */
public class AbsRect {
    /** A rectangle that fills the reference rectangle. */
    public static final AbsRect FILL_INSIDE = new AbsRect(new AtStart(0), new AtStart(0), new AtEnd(0), new AtEnd(0), null, null, null);

    private final AtStart left;
    private final AtStart top;
    private final AtEnd right;
    private final AtEnd bottom;
    private final Integer minWidth;
    private final Integer minHeight;
    private final Insets insets;

    /**
     * @param left the left side, from the reference's left side
     * @param top the top side, from the reference's top side
     * @param right the right side, from the reference's right side
     * @param bottom the bottom side, from the reference's bottom side
     * @param minWidth the least width, or null
     * @param minHeight the least height, or null
     * @param insets insets added to the result, or null
     */
    public AbsRect(final AtStart left, final AtStart top, final AtEnd right, final AtEnd bottom, final Integer minWidth,
            final Integer minHeight, final Insets insets) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.insets = insets;
    }
}
