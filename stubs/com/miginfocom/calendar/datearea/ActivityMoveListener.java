/*
 * Stand-in for the calendar component used by TimeLineChart: a listener for activity moves.
 */
package com.miginfocom.calendar.datearea;

import java.util.EventListener;

/**
 * Told when the user drags an activity to a new time, before the activity is moved.
 */
public interface ActivityMoveListener extends EventListener {
    /**
     * @param e the move; the listener may change its new range, and the activity is then moved to
     *        the range as the listeners left it
     */
    void activityMoved(ActivityMoveEvent e);
}
