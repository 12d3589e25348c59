/*
 * Stand-in for the calendar component used by TimeLineChart: a level of a category header.
 */
package com.miginfocom.calendar.header;

import java.awt.Font;
import java.awt.Paint;

import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;

/**
 * The look of one level of a category header. Only kept.
 */
public class DefaultSubRowLevel {
    private final String textTemplate;
    private final AtFixed size;
    private final AbsRect placeRect;
    private final Paint[] backgroundPaints;
    private final Paint[] labelPaints;
    private final Paint gridPaint;
    private final int textRotation;
    private final Font[] fonts;
    private final Integer[] fontIndexes;
    private final AtFraction alignX;
    private final AtFraction alignY;
    private final int minRowLevel;
    private final int maxRowLevel;

    /**
     * @param textTemplate the template of the label text
     * @param size the width of the level
     * @param placeRect where the decoration lies inside a cell
     * @param backgroundPaints the paints of the cell backgrounds
     * @param labelPaints the paints of the labels
     * @param gridPaint the paint of the grid lines, or null
     * @param textRotation the rotation of the labels
     * @param fonts the fonts of the labels
     * @param fontIndexes which font each state uses, or null
     * @param alignX the horizontal alignment of the labels
     * @param alignY the vertical alignment of the labels
     * @param minRowLevel the first row level this applies to
     * @param maxRowLevel the last row level this applies to
     */
    public DefaultSubRowLevel(final String textTemplate, final AtFixed size, final AbsRect placeRect, final Paint[] backgroundPaints,
            final Paint[] labelPaints, final Paint gridPaint, final int textRotation, final Font[] fonts, final Integer[] fontIndexes,
            final AtFraction alignX, final AtFraction alignY, final int minRowLevel, final int maxRowLevel) {
        this.textTemplate = textTemplate;
        this.size = size;
        this.placeRect = placeRect;
        this.backgroundPaints = backgroundPaints;
        this.labelPaints = labelPaints;
        this.gridPaint = gridPaint;
        this.textRotation = textRotation;
        this.fonts = fonts;
        this.fontIndexes = fontIndexes;
        this.alignX = alignX;
        this.alignY = alignY;
        this.minRowLevel = minRowLevel;
        this.maxRowLevel = maxRowLevel;
    }
}
