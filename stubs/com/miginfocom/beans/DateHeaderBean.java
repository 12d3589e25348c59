/*
 * Stand-in for the calendar component used by TimeLineChart: the date header above the rows.
 */
package com.miginfocom.beans;

import java.awt.Color;
import java.awt.Paint;

import javax.swing.border.Border;

import com.miginfocom.calendar.grid.GridLineException;
import com.miginfocom.calendar.header.CellDecorationRow;

/**
 * The date header above the rows. Only kept: this stand-in draws no date header.
 */
public class DateHeaderBean {
    private CellDecorationRow[] headerRows;
    private GridLineException[] gridLineExceptions;
    private Paint backgroundPaint;
    private Color gridColor;
    private Border outerBorder;

    /**
     * @param headerRows the rows of the header, top first
     */
    public void setHeaderRows(final CellDecorationRow[] headerRows) {
        this.headerRows = headerRows;
    }

    /**
     * @param gridLineExceptions the rules that change how some grid lines are drawn
     */
    public void setGridLineExceptions(final GridLineException[] gridLineExceptions) {
        this.gridLineExceptions = gridLineExceptions;
    }

    /**
     * @param backgroundPaint the paint of the header background
     */
    public void setBackgroundPaint(final Paint backgroundPaint) {
        this.backgroundPaint = backgroundPaint;
    }

    /**
     * @param gridColor the colour of the grid lines
     */
    public void setGridColor(final Color gridColor) {
        this.gridColor = gridColor;
    }

    /**
     * @param outerBorder the border around the header
     */
    public void setOuterBorder(final Border outerBorder) {
        this.outerBorder = outerBorder;
    }
}
