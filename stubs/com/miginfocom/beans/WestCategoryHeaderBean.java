/*
 * Stand-in for the calendar component used by TimeLineChart: the category header left of the
 * rows.
 */
package com.miginfocom.beans;

import java.util.ArrayList;
import java.util.List;

import javax.swing.border.Border;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.header.DefaultSubRowLevel;

/**
 * The look of the category header left of the rows. Only kept: the date area draws the category
 * names itself, and no interaction is reported.
 */
public class WestCategoryHeaderBean {
    private DefaultSubRowLevel[] headerLevels;
    private Border cellBorder;
    private boolean folderOverlapChildren;
    private int forcedHeaderSize;
    private final List<InteractionListener> interactionListeners = new ArrayList<InteractionListener>();

    /**
     * @param headerLevels the look of each level of the header
     */
    public void setHeaderLevels(final DefaultSubRowLevel[] headerLevels) {
        this.headerLevels = headerLevels;
    }

    /**
     * @param cellBorder the border of each header cell
     */
    public void setCellBorder(final Border cellBorder) {
        this.cellBorder = cellBorder;
    }

    /**
     * @param folderOverlapChildren true to let a folder cell overlap its children
     */
    public void setFolderOverlapChildren(final boolean folderOverlapChildren) {
        this.folderOverlapChildren = folderOverlapChildren;
    }

    /**
     * @param forcedHeaderSize the width of the header in pixels
     */
    public void setForcedHeaderSize(final int forcedHeaderSize) {
        this.forcedHeaderSize = forcedHeaderSize;
    }

    /**
     * @param listener told of interactions with the header
     */
    public void addInteractionListener(final InteractionListener listener) {
        interactionListeners.add(listener);
    }
}
