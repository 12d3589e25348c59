/*
 * Stand-in for the calendar component used by TimeLineChart: what configures the tooltips.
 */
package com.miginfocom.util.states;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

/**
 * Configures the tooltip shown over a part of a component.
 */
public interface ToolTipProvider {
    /**
     * @param toolTip the tooltip to configure
     * @param e the mouse event that asks for the tooltip
     * @param source the thing under the mouse (an activity view over an activity bar)
     * @return 1 to show the tooltip, 0 to show none
     */
    int configureToolTip(JToolTip toolTip, MouseEvent e, Object source);

    /**
     * @return how many pixels the tooltip is moved down from the mouse
     */
    int getPositionAdjustY();
}
