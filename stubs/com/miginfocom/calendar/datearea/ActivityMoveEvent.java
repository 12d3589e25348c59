/*
 * Stand-in for the calendar component used by TimeLineChart: the move of an activity.
 */
package com.miginfocom.calendar.datearea;

import java.util.EventObject;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.DateRange;

/**
 * The move of an activity by the user, with the range it is about to get.
 */
public class ActivityMoveEvent extends EventObject {
    private static final long serialVersionUID = 3817240977415532090L;
    private final transient Activity activity;
    private final transient DateRange newRange;

    /**
     * @param source the component where the move happened
     * @param activity the activity moved
     * @param newRange the range the activity is about to get
     */
    public ActivityMoveEvent(final Object source, final Activity activity, final DateRange newRange) {
        super(source);
        this.activity = activity;
        this.newRange = newRange;
    }

    /**
     * @return the activity moved, still at its old range
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * @return the range the activity is about to get; listeners may change it
     */
    public DateRange getNewRange() {
        return newRange;
    }
}
