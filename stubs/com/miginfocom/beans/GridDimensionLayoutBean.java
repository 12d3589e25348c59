/*
 * Stand-in for the calendar component used by TimeLineChart: the layout of one dimension of the
 * date area.
 */
package com.miginfocom.beans;

import com.miginfocom.util.gfx.geometry.SizeSpec;

/**
 * The layout of the rows or columns of the date area. Only kept.
 */
public class GridDimensionLayoutBean {
    private boolean expandRowsToFit;
    private SizeSpec subRowSizeLeaf;

    /**
     * @param expandRowsToFit true to stretch the rows to fill the area
     */
    public void setExpandRowsToFit(final boolean expandRowsToFit) {
        this.expandRowsToFit = expandRowsToFit;
    }

    /**
     * @param subRowSizeLeaf the size of the leaf rows
     */
    public void setSubRowSizeLeaf(final SizeSpec subRowSizeLeaf) {
        this.subRowSizeLeaf = subRowSizeLeaf;
    }
}
