/*
 * Stand-in for the calendar component used by TimeLineChart: a row of a date header.
 */
package com.miginfocom.calendar.header;

import java.awt.Font;
import java.awt.Paint;

import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.repetition.DefaultRepetition;

/**
 * A row of a date header, one cell per time unit, with the look of its cells. Only kept.
 */
public class CellDecorationRow {
    private final int cellType;
    private final DateFormatList format;
    private final AtFixed height;
    private final AbsRect placeRect;
    private final Paint[] backgroundPaints;
    private final Paint[] labelPaints;
    private final DefaultRepetition repetition;
    private final Font[] fonts;
    private final Integer[] textRotations;
    private final AtFraction alignX;
    private final AtFraction alignY;

    /**
     * @param cellType the type of the cells (the time unit)
     * @param format the format of the cell labels
     * @param height the height of the row
     * @param placeRect where a cell's decoration lies inside the cell
     * @param backgroundPaints the paints of the cell backgrounds
     * @param labelPaints the paints of the cell labels
     * @param repetition which cells are decorated
     * @param fonts the fonts of the cell labels
     * @param textRotations the rotations of the cell labels, null entries for none
     * @param alignX the horizontal alignment of the labels
     * @param alignY the vertical alignment of the labels
     */
    public CellDecorationRow(final int cellType, final DateFormatList format, final AtFixed height, final AbsRect placeRect,
            final Paint[] backgroundPaints, final Paint[] labelPaints, final DefaultRepetition repetition, final Font[] fonts,
            final Integer[] textRotations, final AtFraction alignX, final AtFraction alignY) {
        this.cellType = cellType;
        this.format = format;
        this.height = height;
        this.placeRect = placeRect;
        this.backgroundPaints = backgroundPaints;
        this.labelPaints = labelPaints;
        this.repetition = repetition;
        this.fonts = fonts;
        this.textRotations = textRotations;
        this.alignX = alignX;
        this.alignY = alignY;
    }
}
